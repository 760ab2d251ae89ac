package diagnostics;

/** The app's log under the name some files use. */
public final class Logger extends core.Log {
    private Logger() {
    }
}
