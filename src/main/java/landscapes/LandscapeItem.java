/*
 * An immutable id and name; toString gives the name, so a plain list can show the item directly.
 */
package landscapes;

/** One landscape in a list: its id and the name shown for it. */
public class LandscapeItem {
    public final String id;
    public final String name;

    public LandscapeItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
