/*
 * Stores the HUD panel's open state under one key through AppSettings, so the getter and the
 * setter always agree.
 */
package settings;

/** Whether the HUD panel was last left open; it starts open. */
public final class HudSettings {
    private HudSettings() {
    }

    public static boolean isHudOpen() {
        return AppSettings.getBoolean("hud_open", true);
    }

    public static void setHudOpen(boolean open) {
        AppSettings.setBoolean("hud_open", open);
    }
}
