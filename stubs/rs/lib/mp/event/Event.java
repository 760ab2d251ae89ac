package rs.lib.mp.event;

/** Stand-in for the GL engine's event base: an event with a type name. */
public class Event {
    public static final Companion Companion = new Companion();

    public final String type;

    public Event(String type) {
        this.type = type;
    }

    public static final class Companion {
        public String defaultType() {
            return "event";
        }
    }
}
