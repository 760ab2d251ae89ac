package state;

/** Load state of a list footer: DEFAULT shows no row, ERROR a retry row, PROGRESS a loading row. */
public enum LandscapeHost2 {
    DEFAULT,
    ERROR,
    PROGRESS;

    public static LandscapeHost2 fromOrdinal(int ordinal) {
        return values()[ordinal];
    }
}
