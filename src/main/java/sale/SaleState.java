/*
 * A singleton whose state is static: the offer window comes from remote settings on each check,
 * and the pause flag is a static field. isSaleActive combines the two, and State.isActive only
 * delegates to it. getLimit and getInfo return the same SaleLimit.
 */
package sale;

import app.dates.TimeUtils;
import settings.RemoteSettings;

/**
 * The app's sale: an offer whose window the remote configuration sets ("offer_start",
 * "offer_end"), which the app may pause. With no window set there is no sale.
 */
public final class SaleState {
    public static final SaleState instance = new SaleState();
    /**
     * Static, so one pause covers every reader of the sale.
     */
    public static boolean paused;
    public static final Offers offers = new Offers();

    private final SaleLimit info = new SaleLimit();
    private final State state = new State();

    private SaleState() {
    }

    /** Whether an offer is open now. */
    public static boolean isAvailable() {
        return offers.getCurrent().isValid();
    }

    public static boolean isSaleActive() {
        return !paused && isAvailable();
    }

    public State getState() {
        return state;
    }

    public SaleLimit getLimit() {
        return info;
    }

    public SaleLimit getInfo() {
        return info;
    }

    public static final class State {
        private State() {
        }

        public boolean isActive() {
            return isSaleActive();
        }
    }

    public static final class Offers {
        private final Offer current = new Offer();

        private Offers() {
        }

        public Offer getCurrent() {
            return current;
        }
    }

    public static final class Offer {
        private Offer() {
        }

        public boolean isValid() {
            long now = TimeUtils.now();
            long start = RemoteSettings.getLong("offer_start");
            long end = RemoteSettings.getLong("offer_end");
            // Start is inclusive and end exclusive, and a negative start means no window; with
            // start 100 and end 200 the offer is open from 100 until just before 200.
            return start >= 0 && start <= now && now < end;
        }
    }
}
