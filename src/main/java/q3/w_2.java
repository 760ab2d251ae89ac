package q3;

/** The unit value that task lambdas return (always null). */
public final class w_2 {
    private w_2() {
    }
}
