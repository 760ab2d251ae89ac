// Stand-in for the GL engine's UI manager: the stage's scale, theme fonts and (fixed) style values.
package uikit;

import java.util.HashMap;
import java.util.Map;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;

public class UiManager {
    /** Pixels per dp; scale and dpScale are the same value. */
    public final float scale;
    public final float dpScale;
    private final UiStyles styles;
    private final Map<String, Number> style = new HashMap<>();
    private final EventDispatcher<Event> onChange = new EventDispatcher<>();
    private final ContextMenuManager contextMenuManager = new ContextMenuManager();

    public UiManager(float dpScale) {
        this.scale = dpScale;
        this.dpScale = dpScale;
        styles = new UiStyles(dpScale);
        style.put("color", 0xffffff);
        style.put("alpha", 1f);
        style.put("backgroundColor", 0x000000);
        style.put("backgroundAlpha", 0.4f);
    }

    public float getDpScale() {
        return dpScale;
    }

    /** Spacing unit in whole pixels. */
    public int getSpacing() {
        return Math.max(1, Math.round(dpScale));
    }

    public UiStyles getStyles() {
        return styles;
    }

    public UiStyles getTheme() {
        return styles;
    }

    public UiStyles getFontStyles() {
        return styles;
    }

    public UiStyles getFontManager() {
        return styles;
    }

    /** A colour of the current style, e.g. "color" or "backgroundColor". */
    public int getColor(String key) {
        Number value = style.get(key);
        return value == null ? 0xffffff : value.intValue();
    }

    /** A number of the current style, e.g. "alpha" or "backgroundAlpha". */
    public float getFloat(String key) {
        Number value = style.get(key);
        return value == null ? 1 : value.floatValue();
    }

    public float getAlpha(String key) {
        return getFloat(key);
    }

    public EventDispatcher<Event> getOnChange() {
        return onChange;
    }

    public EventDispatcher<Event> getOnStyleChange() {
        return onChange;
    }

    public ContextMenuManager getContextMenuManager() {
        return contextMenuManager;
    }

    /** The stage's context menu; it keeps whether it was opened. */
    public static final class ContextMenuManager {
        private boolean open;

        public void open() {
            open = true;
        }
    }
}
