/*
 * Lists the footer states; fromOrdinal turns a saved ordinal back into a state, so 1 gives ERROR,
 * and any value outside 0 to 2 throws.
 */
package state;

/** Load state of a list footer: DEFAULT shows no row, ERROR a retry row, PROGRESS a loading row. */
public enum FooterState {
    DEFAULT,
    ERROR,
    PROGRESS;

    public static FooterState fromOrdinal(int ordinal) {
        return values()[ordinal];
    }
}
