/*
 * Keeps an active flag and its own Playback, created with the navigator, and steers the clock of
 * the session it is given.
 */
package stage;

import model.Session;

/** Moves the shown moment through time; reset() returns it to live time. */
public class TimeNavigator {
    private final Session session;
    private final Playback player = new Playback();
    private boolean active;

    public TimeNavigator(Session session) {
        this.session = session;
    }

    public Playback getPlayer() {
        return player;
    }

    public boolean isActive() {
        return active;
    }

    public void reset() {
        active = false;
        player.stop();
        // Runs last, after both flags are cleared, so the moment goes live with no playback
        // running.
        session.getClock().moment.setLive(true);
    }
}
