/*
 * Downloads a cover image for a landscape card item and reports it through two events. loading
 * turns true when start is called and false when finish runs, and onFinished carries the bitmap or
 * null. Built-in landscapes get a URL built from the landscape server address and their asset
 * name; other landscapes use the item's cover URL. Picasso delivers to a Target that the loader
 * holds, and dispose cancels it if a request was made.
 */
package cover;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import assets.LandscapeIds;
import landscape.LandscapeChangedEvent;
import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.event.ValueEvent;
import yo.lib.model.landscape.api.common.LandscapeWebClient;
import yo.lib.mp.gl.landscape.model.LandscapeInfo;

/**
 * Downloads the high-res cover of a landscape card item: built-in landscapes' covers come from the
 * landscape server, the others' from the item's cover URL. Picasso keeps them for offline use.
 */
public class CoverLoader {
    public static final Urls urls = new Urls();
    public final ValueEvent<Boolean> loading = new ValueEvent<>(false);
    /** Fires the cover, or null when it can't be had. */
    public final EventDispatcher<Bitmap> onFinished = new EventDispatcher<>();
    private boolean requested;

    /** Picasso holds its targets weakly, so the loader keeps this one. */
    private final Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            finish(bitmap);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            finish(null);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    public void start(LandscapeChangedEvent item) {
        String url = LandscapeInfo.isNative(item.landscapeId) ? urls.nativeUrl(item) : item.coverUrl;
        loading.set(true);
        if (url == null) {
            // With no URL nothing is downloaded. finish runs at once, so listeners still see
            // loading end and receive a null cover.
            finish(null);
            return;
        }
        // Records that Picasso holds a request, so dispose only cancels one that exists.
        requested = true;
        Picasso.get().load(url).into(target);
    }

    private void finish(Bitmap bitmap) {
        loading.set(false);
        onFinished.dispatch(bitmap);
    }

    public void dispose() {
        if (requested) {
            Picasso.get().cancelRequest(target);
        }
        loading.dispose();
        onFinished.dispose();
    }

    public static final class Urls {
        /** The cover of a built-in landscape on the landscape server. */
        public String nativeUrl(LandscapeChangedEvent item) {
            // The landscape id "org.example.ocean" gives the server address followed by
            // "/cover/ocean.jpg". Uri.encode escapes any special characters in the name.
            return LandscapeWebClient.getServerUrl() + "/cover/" + Uri.encode(LandscapeIds.assetName(item.landscapeId)) + ".jpg";
        }
    }
}
