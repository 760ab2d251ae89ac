package rs.lib.mp.event;

/** Stand-in for the GL engine's event that carries a value. */
public class DataEvent extends Event {
    public final Object data;

    public DataEvent(String type, Object data) {
        super(type);
        this.data = data;
    }
}
