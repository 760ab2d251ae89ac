/*
 * Holds one moment's precipitation, where a NaN chance marks it as not given, which isProvided
 * checks.
 */
package weather;

/** Precipitation at a moment: chance is a fraction 0..1 (NaN when not given), mode "rain", "snow" or null. */
public class Precipitation {
    public float chance = Float.NaN;
    public String mode;

    public boolean isProvided() {
        return !Float.isNaN(chance);
    }
}
