/*
 * Holds a global tablet flag, false until startup sets it.
 */
package base;

/** What the device is; set when the app starts. */
public final class DeviceInfo {
    public static boolean isTablet = false;

    private DeviceInfo() {
    }
}
