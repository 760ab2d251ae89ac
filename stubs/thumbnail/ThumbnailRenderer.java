// Stand-in for the GL engine's thumbnail renderer: with no renderer to draw a landscape, each request reports a null thumbnail on the main looper.
package thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import landscape.LandscapeChangedEvent;
import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.pixi.Point;

public class ThumbnailRenderer {
    /** The rendered thumbnail, or null when none could be made. */
    public final EventDispatcher<Bitmap> thumbnailReady = new EventDispatcher<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable report = () -> thumbnailReady.dispatch(null);

    public ThumbnailRenderer(Context context) {
    }

    public void setSize(Point size) {
    }

    /** Renders a local or content-URL landscape's thumbnail. */
    public void loadLocal(LandscapeChangedEvent item) {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void cancel() {
        handler.removeCallbacks(report);
    }
}
