/*
 * Launches the app once under Robolectric and reports the main screen it reaches, as text and as
 * an image. start() builds an Intent from system properties and hands it to AppStart. It then
 * advances the main looper, and only after that reads the activity, stage model, landscape and
 * current guide through the returned GuideHost. The recursive print() lists the HUD tree and the
 * recursive texts() collects dialog text. The window and every showing dialog are drawn onto one
 * shared canvas, which is then saved as PNG.
 */
package yo.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.guide.TutorialGuide;
import app.navigation.GuideHost;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import location.LocationInfo;
import locations.LocationRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Point;

import stage.StageController;

import testing.AppStart;

import yo.lib.mp.gl.landscape.core.Landscape;

/**
 * The README's start command: launches MainActivity with the intent given on the command line
 * (-Dstart.action, -Dstart.data, -Dstart.extras=key=value,...), runs the main looper for
 * -Dstart.seconds (10), prints what the main screen shows and writes its window to -Dstart.png (target/start.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent intent = new Intent();
        String action = System.getProperty("start.action", "");
        String data = System.getProperty("start.data", "");
        if (!action.isEmpty()) intent.setAction(action);
        if (!data.isEmpty()) intent.setData(Uri.parse(data));
        // Each comma-separated pair is split at its first '=', so "a=1,b=x=y" gives the string
        // extras a="1" and b="x=y". A pair with no '=' or an empty key (eq -1 or 0) is skipped,
        // and so is the one empty string that an unset property splits into.
        for (String pair : System.getProperty("start.extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        GuideHost host = new AppStart().launch(intent);
        // Runs the main-looper tasks that fall due within start.seconds (10 when unset) of
        // simulated time; everything read below shows the app as it is after that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.getLong("start.seconds", 10)));
        MainActivity activity = host.getMainActivity();
        StageController stage = host.getStage();
        LocationInfo location = stage.getModel().getLocation();
        Landscape landscape = stage.getView().model.landscape.getLandscape();
        TutorialGuide guide = host.getGuideController().getCurrent();
        System.out.println("Main screen" + (activity.isFinishing() ? " (finishing)" : ""));
        LocationRecord place = location.getSelectedInfo();
        System.out.println("  Location:  " + (place == null ? "none chosen yet" : place.getName() + " (id " + location.getSelectedId() + ")"));
        System.out.println("  Landscape: " + (landscape == null ? "loading" : landscape.getInfo().getManifest().getName()
                + " (" + landscape.getInfo().getId() + ")"));
        System.out.println("  Guide:     " + (guide == null ? "none" : guide.getClass().getSimpleName()));
        System.out.println("  HUD (x,y width x height on the " + size(stage.getView().getStage()) + " stage):");
        print(stage.getView().getStage(), "    ");
        View decor = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so a decor view that was never
        // measured (0x0) still gets a 1x1 bitmap instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        // Dialogs that Robolectric recorded as shown may have been dismissed since, so only those
        // still showing are printed and drawn over the window.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            View view = dialog.getWindow().getDecorView();
            StringBuilder texts = new StringBuilder();
            texts(view, texts);
            System.out.println("  Dialog:    " + texts.toString().trim());
            canvas.save();
            // Centres the dialog on the window: a 1080x1920 window and an 800x400 dialog give a
            // shift of 140, 760. The save/restore pair keeps one dialog's shift from adding to the
            // next.
            canvas.translate((bitmap.getWidth() - view.getWidth()) / 2f, (bitmap.getHeight() - view.getHeight()) / 2f);
            view.draw(canvas);
            canvas.restore();
        }
        if (ShadowToast.getLatestToast() != null) System.out.println("  Toast:     " + ShadowToast.getTextOfLatestToast());
        // start.png wins; otherwise the file goes to start.png inside the folder named by the out
        // property, or inside target when that is unset too.
        String png = System.getProperty("start.png", System.getProperty("out", "target") + "/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  Window:    " + png + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    /** A control a line: name, place on screen, size, state and its texts; skins, icons and hidden insides left out. */
    private static void print(DisplayObject o, String indent) {
        Point p = o.localToGlobal(new Point(), new Point());
        StringBuilder line = new StringBuilder(indent + (o.name != null ? o.name : o.getClass().getSimpleName())
                + "  " + (int) p.x + "," + (int) p.y + " " + size(o));
        // An object that is not shown still gets its line, marked hidden (isVisible false) or
        // transparent (visible with alpha 0), but its children are not walked below.
        boolean shown = o.isVisible() && o.getAlpha() > 0;
        if (!shown) line.append(o.isVisible() ? "  transparent" : "  hidden");
        List<DisplayObject> children = o instanceof Container ? ((Container) o).getChildren() : List.of();
        for (String text : AppStart.texts(o)) {
            if (!text.isEmpty()) line.append("  \"").append(text).append('"');
        }
        System.out.println(line);
        // Only container children are descended into, each printed two spaces deeper than its
        // parent.
        for (DisplayObject child : shown ? children : List.<DisplayObject>of()) {
            if (child instanceof Container) print(child, indent + "  ");
        }
    }

    private static String size(DisplayObject o) {
        return (int) o.getWidth() + "x" + (int) o.getHeight();
    }

    /**
     * Walks the view tree depth first, and a view that is not VISIBLE cuts off its whole subtree.
     * Each TextView with text, buttons included, appends " [text]", so a title and an OK button
     * give " [Title] [OK]" before the caller trims it.
     */
    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(" [").append(((TextView) view).getText()).append(']');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
