// Stand-in for the GL engine's landscape: its info, its view, the stage it is on and the task that loads its content (the stand-in loads nothing).
package yo.lib.mp.gl.landscape.core;

import android.os.Handler;
import android.os.Looper;

import rs.lib.mp.pixi.Stage;
import rs.lib.mp.task.Task;
import yo.lib.mp.gl.landscape.model.LandscapeInfo;
import yo.lib.mp.gl.landscape.model.LandscapeManifest;

public class Landscape {
    public final View view = new View();
    private final Stage stage;
    private final Info info;
    private final Task contentTask = new Task();

    public Landscape(Stage stage, LandscapeInfo info) {
        this.stage = stage;
        this.info = new Info(info);
    }

    public Info getInfo() {
        return info;
    }

    public Stage getStage() {
        return stage;
    }

    public Task getContentTask() {
        return contentTask;
    }

    /** Whether content is still to load. */
    public boolean haveContentTasks() {
        return !contentTask.isSuccess();
    }

    /**
     * With resume, starts the content task again if it failed or, with force, whenever it is not
     * running; without resume, stops it.
     */
    public void resumeContentTasks(boolean resume, boolean force) {
        if (!resume) {
            contentTask.cancel();
        } else if (!contentTask.isRunning() && (force || contentTask.getError() != null)) {
            contentTask.start();
        }
    }

    /** The shown landscape's info: mainInfo is the landscape's own record; promo, its own promotion. */
    public static final class Info {
        public final LandscapeInfo mainInfo;
        public final Promo promo = new Promo();

        Info(LandscapeInfo mainInfo) {
            this.mainInfo = mainInfo;
        }

        public String getId() {
            return mainInfo.getId();
        }

        public LandscapeManifest getManifest() {
            return mainInfo.getManifest();
        }
    }

    public static final class Promo {
        public boolean enabled;
    }

    /** The landscape's view: its pan and zoom as a 3x3 matrix, row by row. */
    public static final class View {
        public final float[] defaultTransform = {1, 0, 0, 0, 1, 0, 0, 0, 1};
        private final Handler handler = new Handler(Looper.getMainLooper());
        private float[] transform = defaultTransform.clone();

        /** Reaches the transform after the given seconds, on the main looper. */
        public void animateTransform(float[] target, float seconds) {
            handler.postDelayed(() -> transform = target.clone(), (long) (seconds * 1000));
        }
    }
}
