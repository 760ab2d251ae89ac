/*
 * Shared by the UI tests: a JUnit rule that launches MainActivity and closes it down after each
 * test, plus two static helpers. await polls a condition while advancing the main looper's clock.
 * texts reads the labels under a display object by reflection. launch must run before newIntent or
 * controller, because both use the controller it stores.
 */
package testing;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.lifecycle.Lifecycle;

import app.navigation.GuideHost;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.DisplayObject;

import text.TextField;

import yo.activity.MainActivity;

/**
 * Starts the app as its host does: MainActivity with an intent, what it posted run on the main
 * looper. As a rule (@Rule) it closes the screen after the test, so its guides end with it.
 */
public final class AppStart extends ExternalResource {
    /**
     * Null until launch; after() skips cleanup while it is still null.
     */
    private ActivityController<MainActivity> controller;

    /** Launches MainActivity (intent null: a plain launch) and returns its main screen. */
    public GuideHost launch(Intent intent) {
        // setClass also targets MainActivity when the caller passes an intent, so the caller's
        // extras are kept and only the component is set.
        Intent launch = (intent == null ? new Intent() : intent).setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // Idling runs what the activity posted while starting, so the host is ready when it is
        // returned.
        shadowOf(getMainLooper()).idle();
        // The GuideHost is the fragment placed in android.R.id.content.
        return (GuideHost) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Delivers a new intent to the running activity, as a launch while it runs does. */
    public void newIntent(Intent intent) {
        controller.newIntent(intent);
        shadowOf(getMainLooper()).idle();
    }

    /** The launched activity's lifecycle, to pause or stop it. */
    public ActivityController<MainActivity> controller() {
        return controller;
    }

    @Override
    protected void after() {
        if (controller == null) return;
        Lifecycle lifecycle = controller.get().getLifecycle();
        // Each step runs only if the activity has reached that state, so a test that already
        // paused, stopped or destroyed it through controller() is not taken through those steps
        // again.
        if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) controller.pause();
        if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) controller.stop();
        if (!controller.get().isDestroyed()) controller.destroy();
    }

    /** Runs the main looper until done holds, for what loads on other threads (Picasso, coroutines). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds, each with 20 ms of looper time and 10 ms of real sleep, which is
        // about 3 s of waiting for other threads to post back.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }

    /** The texts of the engine stand-in's text fields directly under o, in order. */
    public static List<String> texts(DisplayObject o) {
        List<String> texts = new ArrayList<>();
        // A DisplayObject that is not a Container has no children here, so the result is an empty
        // list.
        for (DisplayObject child : o instanceof Container ? ((Container) o).getChildren() : List.<DisplayObject>of()) {
            if (!(child instanceof TextField)) continue;
            try {
                // TextField's text is read from its private field text by reflection; a lookup
                // failure becomes an AssertionError.
                Field text = TextField.class.getDeclaredField("text");
                text.setAccessible(true);
                texts.add((String) text.get(child));
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        return texts;
    }
}
