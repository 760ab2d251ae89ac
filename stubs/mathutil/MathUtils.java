// Stand-in for the GL engine's math helpers.
package mathutil;

public final class MathUtils {
    private MathUtils() {
    }

    /** Maps value from [inMin, inMax] onto [outMin, outMax], clamped to the output range. */
    public static float map(float value, float inMin, float inMax, float outMin, float outMax) {
        float t = Math.max(0, Math.min(1, (value - inMin) / (inMax - inMin)));
        return outMin + (outMax - outMin) * t;
    }
}
