package common;

/** The unit value that callbacks and task lambdas return (always null). */
public final class LookupResult {
    private LookupResult() {
    }
}
