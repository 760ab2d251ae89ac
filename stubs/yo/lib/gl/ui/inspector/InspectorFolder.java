// Stand-in for the GL engine's inspector folder: a tap opens or closes it and fires onAction.
package yo.lib.gl.ui.inspector;

import rs.lib.gl.ui.ButtonSkin;
import rs.lib.gl.ui.UiControl;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.pixi.RsMotionEvent;

public class InspectorFolder extends UiControl {
    public final ButtonSkin skin = new ButtonSkin();
    public final EventDispatcher<Event> onAction = new EventDispatcher<>();
    private boolean open;

    public InspectorFolder() {
        interactive = true;
        addChild(skin);
    }

    public boolean isOpen() {
        return open;
    }

    @Override
    protected void motion(RsMotionEvent e) {
        super.motion(e);
        skin.setPressed(e.isDown());
        if (e.isUp()) {
            open = !open;
            onAction.dispatch(new Event("action"));
        }
    }
}
