/*
 * Tests the landscape card: the dialog the header's landscape button opens, and then its parts one
 * at a time. Each test gets a LandscapeServer on a free port, serving files from a temporary
 * folder and reached through the LandscapeWebClient server property. Tests point that property at
 * port 1 when the server must be unreachable. Dialog tests launch MainActivity, select a
 * landscape, dispatch the button's action, then wait with AppStart.await for views that background
 * loads fill in. Later tests drive CoverViewModel, ServerInfoFragment and the header and footer
 * adapters directly.
 */
package image.loading;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.AppStart.await;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.navigation.GuideHost;
import app.navigation.LandscapeCatalog;
import core.AppServices;
import kotlin.Unit;
import landscape.LandscapeChangedEvent;
import rs.lib.mp.event.Event;
import server.LandscapeServer;
import state.FooterState;
import yo.activity.MainActivity;
import yo.app.R;
import yo.lib.gl.stage.landscape.photo.PhotoLandscapeView;
import yo.lib.model.landscape.api.common.LandscapeWebClient;
import yo.lib.mp.gl.landscape.model.LandscapeInfo;
import yo.lib.mp.gl.landscape.model.LandscapeInfoCollection;

@RunWith(RobolectricTestRunner.class)
public class LandscapeCardTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Started in startServer and stopped in stopServer, so each test has its own server over its
     * own folder.
     */
    private LandscapeServer server;
    private File files;

    @Before
    public void startServer() throws IOException {
        // Robolectric creates a manifest's provider on first use; Picasso.get() needs PicassoProvider's context.
        RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient("yo.app.com.squareup.picasso");
        // A fresh folder per test; the files written under cover/ and landscape/ here are what the
        // server serves.
        files = tmp.newFolder();
        server = new LandscapeServer(0, files);
        // Set before any activity starts, so the web client calls this server.
        System.setProperty(LandscapeWebClient.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared so the address does not carry over into other test classes.
        System.clearProperty(LandscapeWebClient.SERVER_PROPERTY);
    }

    /**
     * Writes a blank JPEG of the given size; the tests tell which image arrived by its width.
     */
    private static void jpeg(File file, int width, int height) throws IOException {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }

    /** Launches the app with the landscape on its stage and taps the landscape button. */
    private static Dialog openFromButton(String landscapeId) {
        // setup takes the activity through create, start and resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GuideHost host = (GuideHost) activity.getSupportFragmentManager().getFragments().get(0);
        // The landscape is selected before the tap, so the card that opens is for this id.
        host.getStage().selectLandscape(landscapeId, false);
        // Dispatching the button's onClick event takes the same path as a tap; idling the looper
        // lets the catalog fragment show its dialog.
        host.getStage().getHud().getHeaderController().getLandscapeButtonController().getButton().onClick.dispatch(new Event("action"));
        shadowOf(getMainLooper()).idle();
        // The catalog is found by its tag, and its dialog is the card the assertions read.
        return ((LandscapeCatalog) host.getChildFragmentManager().findFragmentByTag(LandscapeCatalog.TAG)).getDialog();
    }

    @Test
    public void buttonShowsTheServersCover() throws Exception {
        // The cover for org.test.ocean is served from cover/ocean.jpg, so a width of 40 proves the
        // image came from the server.
        jpeg(new File(files, "cover/ocean.jpg"), 40, 30);
        ImageView cover = openFromButton("org.test.ocean").findViewById(R.id.cover);
        // Picasso loads the cover off the main thread, so the test polls until a drawable is set.
        await(() -> cover.getDrawable() != null);
        assertEquals(40, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void buttonShowsLikesAndTogglesThem() throws Exception {
        Dialog dialog = openFromButton("org.test.lake");
        TextView likes = dialog.findViewById(R.id.like_count);
        // A landscape with no likes shows a visible "0", and the downloads view stays hidden on
        // this card.
        await(() -> "0".contentEquals(likes.getText()) && likes.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, dialog.findViewById(R.id.downloads).getVisibility());
        ToggleButton like = dialog.findViewById(R.id.like_button);
        // The like goes to the server: the count shows 1, and a fresh client's getInfo for the id
        // also reports 1.
        like.performClick();
        await(() -> "1".contentEquals(likes.getText()));
        assertTrue(like.isChecked());
        assertEquals(1, new LandscapeWebClient().getInfo("org.test.lake").getLikesCount());
        // After a restart (the landscape's info made anew) the heart is still liked; a tap takes the like back.
        LandscapeInfoCollection.put(new LandscapeInfo("org.test.lake"));
        Dialog again = openFromButton("org.test.lake");
        TextView count = again.findViewById(R.id.like_count);
        ToggleButton heart = again.findViewById(R.id.like_button);
        await(() -> "1".contentEquals(count.getText()));
        assertTrue(heart.isChecked());
        // A second tap takes the like back: the count goes from 1 to 0 and the heart is unchecked.
        heart.performClick();
        await(() -> "0".contentEquals(count.getText()));
        assertFalse(heart.isChecked());
    }

    @Test
    public void buttonShowsCardListWithRetry() throws Exception {
        // setProperty returns the previous value, the local server's address, which is kept to
        // restore below; nothing listens on port 1 here, so every request fails.
        String server = System.setProperty(LandscapeWebClient.SERVER_PROPERTY, "http://127.0.0.1:1");
        Dialog dialog = openFromButton("org.test.hill");
        RecyclerView headerList = dialog.findViewById(R.id.header_list);
        RecyclerView footerList = dialog.findViewById(R.id.footer_list);
        TextView likes = dialog.findViewById(R.id.like_count);
        // The server is not reached: no cover, likes unknown; the footer offers a retry, which reloads both.
        await(() -> footerList.getChildCount() == 1 && footerList.getChildAt(0).findViewById(R.id.button) != null
                && "?".contentEquals(likes.getText()));
        // The header list keeps its single row while loading fails.
        assertEquals(1, headerList.getChildCount());
        // The address is restored and cover/hill.jpg written before the retry, so the second load
        // can succeed.
        System.setProperty(LandscapeWebClient.SERVER_PROPERTY, server);
        jpeg(new File(files, "cover/hill.jpg"), 20, 20);
        // The footer's retry reloads both the cover and the likes; the footer then empties and the
        // likes read "0".
        footerList.getChildAt(0).findViewById(R.id.button).performClick();
        await(() -> footerList.getChildCount() == 0 && "0".contentEquals(likes.getText()));
        assertTrue(((ImageView) dialog.findViewById(R.id.cover)).getDrawable() != null);
    }

    /**
     * Builds the event the card is opened with. Any id containing a colon (file:, http:, ftp:)
     * gets a null source, and other ids count as "native". The coverUrl comes from
     * createFileDownloadUri with cover.jpg.
     */
    private static LandscapeChangedEvent item(String id) {
        LandscapeChangedEvent item = new LandscapeChangedEvent(id, id);
        item.serverId = id;
        item.source = id.contains(":") ? null : "native";
        item.coverUrl = PhotoLandscapeView.createFileDownloadUri(id, "cover.jpg");
        return item;
    }

    /**
     * A fresh CoverViewModel for that item; calling loadCover is left to the test.
     */
    private static CoverViewModel model(String id) {
        CoverViewModel model = new CoverViewModel();
        model.setLandscapeItem(item(id));
        return model;
    }

    @Test
    public void coverOfEachKindOfId() throws Exception {
        // AppServices is set up by hand because this test starts no activity.
        AppServices.init(RuntimeEnvironment.getApplication());
        // An id whose scheme is ftp: makes loadCover throw IllegalStateException.
        assertThrows(IllegalStateException.class, () -> model("ftp:x").loadCover());

        // For a file: landscape, loading turns on at once, later turns off, and no cover is set.
        CoverViewModel local = model("file:/sdcard/a.yla");
        local.loadCover();
        assertTrue(local.getLoadingEvent().get());
        await(() -> !local.getLoadingEvent().get());
        assertNull(local.getCoverEvent().get());

        // A remote landscape with its photo kept in its folder shows the photo at once.
        String sea = "http://example.org/sea";
        // On the server, a remote landscape's folder is landscape/ followed by its URL-encoded
        // URL.
        File folder = new File(files, "landscape/" + Uri.encode(sea));
        folder.mkdirs();
        // The manifest has a day view credited to Ann and a night view; the model reads the author
        // and the night view from it.
        Files.write(new File(folder, "manifest.json").toPath(), ("{\"name\": \"Sea\", \"views\": "
                + "[{\"id\": \"day\", \"photoAuthor\": \"Ann\"}, {\"id\": \"night\"}]}").getBytes(StandardCharsets.UTF_8));
        // The photo goes into the app's local folder for this landscape, so it becomes the cover
        // with instantReveal true and a width of 30.
        jpeg(new File(PhotoLandscapeView.getLandscapeDirForRemoteLandscape(sea), "photo.jpg"), 30, 20);
        CoverViewModel remote = model(sea);
        remote.loadCover();
        await(() -> remote.getCoverEvent().get() != null && remote.photoAuthorEvent.get() != null);
        assertTrue(remote.getCoverEvent().get().getInstantReveal());
        assertEquals(30, remote.getCoverEvent().get().getBitmap().getWidth());
        assertEquals("Ann", remote.photoAuthorEvent.get());
        assertTrue(remote.nightViewEvent.get());

        // Without the photo: the low-res cover from coverUrl, then the high-res one.
        String bay = "http://example.org/bay";
        // Only the server's cover.jpg, 16 pixels wide, exists for bay. That image reaches both
        // coverEvent and the bitmap callback, with instantReveal false.
        jpeg(new File(files, "landscape/" + Uri.encode(bay) + "/cover.jpg"), 16, 12);
        CoverViewModel second = model(bay);
        Bitmap[] lowRes = new Bitmap[1];
        // The callback is a Kotlin function type, so the lambda returns Unit.INSTANCE.
        second.setBitmapCallback(bitmap -> {
            lowRes[0] = bitmap;
            return Unit.INSTANCE;
        });
        second.loadCover();
        await(() -> second.getCoverEvent().get() != null && lowRes[0] != null);
        assertFalse(second.getCoverEvent().get().getInstantReveal());
        assertEquals(16, second.getCoverEvent().get().getBitmap().getWidth());

        // release stops the manifest load; onCleared drops and recycles the cover.
        CoverViewModel released = model(sea);
        released.loadCover();
        // Released right after loadCover: the local photo still becomes the cover, but
        // photoAuthorEvent stays null because no manifest result arrives.
        released.release();
        await(() -> released.getCoverEvent().get() != null);
        assertNull(released.photoAuthorEvent.get());
        // The bitmap is kept before onCleared so the test can check afterwards that it was
        // recycled.
        Bitmap bitmap = released.getCoverEvent().get().getBitmap();
        released.onCleared();
        assertNull(released.getCoverEvent().get());
        assertTrue(bitmap.isRecycled());
    }

    @Test
    public void likesAndDownloadsStates() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // One URL landscape and one native landscape; commitNow attaches both fragments at once,
        // before bindView.
        ServerInfoFragment remote = ServerInfoFragment.Companion.create(item("http://example.org/hut"));
        ServerInfoFragment local = ServerInfoFragment.Companion.create(item("org.test.dune"));
        activity.getSupportFragmentManager().beginTransaction().add(remote, "r").add(local, "l").commitNow();
        // The header row layout is inflated with no parent, as a list would do before binding.
        View view = LayoutInflater.from(activity).inflate(R.layout.landscape_card_header_view_item, null);
        TextView likes = view.findViewById(R.id.like_count);
        // Right after bindView, the like count is hidden behind its stub and downloads show a
        // loading view; idling the looper then delivers the server's zero counts.
        remote.bindView(view);
        assertEquals(View.GONE, likes.getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.like_count_stub).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.downloads_count_loading).getVisibility());
        shadowOf(getMainLooper()).idle();
        assertEquals("0", likes.getText().toString());
        assertEquals("0", ((TextView) view.findViewById(R.id.downloads_count)).getText().toString());

        // The server is gone: the like is not kept and the button comes back; counts are unknown.
        System.setProperty(LandscapeWebClient.SERVER_PROPERTY, "http://127.0.0.1:1");
        ToggleButton like = view.findViewById(R.id.like_button);
        // The button hides while the like is sent; after the failed request it comes back
        // unchecked and the progress view is hidden.
        like.performClick();
        assertEquals(View.GONE, like.getVisibility());
        shadowOf(getMainLooper()).idle();
        assertFalse(like.isChecked());
        assertEquals(View.VISIBLE, like.getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.progress).getVisibility());
        View other = LayoutInflater.from(activity).inflate(R.layout.landscape_card_header_view_item, null);
        // Binding the native landscape with no reachable server shows "?" for likes and hides
        // downloads.
        local.bindView(other);
        shadowOf(getMainLooper()).idle();
        assertEquals("?", ((TextView) other.findViewById(R.id.like_count)).getText().toString());
        assertEquals(View.GONE, other.findViewById(R.id.downloads).getVisibility());
    }

    @Test
    public void headerAndFooterRows() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Single-element arrays let the lambdas change the counters.
        int[] binds = {0};
        HeaderAdapter header = new HeaderAdapter((view, item) -> binds[0]++);
        HeaderViewHolder holder = header.onCreateViewHolder(parent, 0);
        // onCreateViewHolder returns the same holder every time, because the header is one fixed
        // row.
        assertSame(holder, header.onCreateViewHolder(parent, 0));
        header.onBindViewHolder(holder, 0);
        // Binding the same holder a second time does not call the binder again. rebind resets
        // that, so the next bind calls it once more and the count goes from 1 to 2.
        header.onBindViewHolder(holder, 0);
        assertEquals(1, binds[0]);
        header.rebind();
        header.onBindViewHolder(holder, 0);
        assertEquals(2, binds[0]);

        FooterAdapter footer = new FooterAdapter();
        // The footer has no row in its default state and one row in PROGRESS or ERROR; the row's
        // view type follows the state.
        assertEquals(0, footer.getItemCount());
        footer.setState(FooterState.PROGRESS);
        assertEquals(1, footer.getItemCount());
        assertTrue(footer.onCreateViewHolder(parent, footer.getItemViewType(0)) instanceof LoadingViewHolder);
        boolean[] retried = {false};
        // The listener is set before the ERROR row is bound, so a click on the retry button
        // reaches it.
        footer.setListener(() -> retried[0] = true);
        footer.setState(FooterState.ERROR);
        BaseViewHolder row = footer.onCreateViewHolder(parent, footer.getItemViewType(0));
        footer.onBindViewHolder(row, 0);
        row.itemView.findViewById(R.id.button).performClick();
        assertTrue(retried[0]);
        // The DEFAULT state's ordinal as a view type is rejected, since that state has no row.
        assertThrows(IllegalArgumentException.class, () -> footer.onCreateViewHolder(parent, FooterState.DEFAULT.ordinal()));
    }
}
