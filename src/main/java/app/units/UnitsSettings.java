/*
 * Keeps the unit system in one static field, which holds "metric" until setUnits replaces it.
 * setUnits does not check the value it is given.
 */
package app.units;

/** The unit system values are shown in: "metric", "us" or "russia"; the locale sets it. */
public final class UnitsSettings {
    private static String units = "metric";

    private UnitsSettings() {
    }

    public static String getUnits() {
        return units;
    }

    public static void setUnits(String system) {
        units = system;
    }
}
