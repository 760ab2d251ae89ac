/*
 * Holds only an active flag, which starts false and which stop() sets back to false.
 */
package stage;

/** Time playback on the stage: while active, the shown moment runs on by itself. */
public class Playback {
    private boolean active;

    public boolean isActive() {
        return active;
    }

    public void stop() {
        active = false;
    }
}
