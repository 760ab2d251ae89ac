package rs.lib.mp.event;

/** Stand-in for the GL engine's change event. */
public class ChangeEvent extends Event {
    public ChangeEvent() {
        super("change");
    }
}
