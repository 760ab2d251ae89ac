// Stand-in for the GL engine's layout parameters of a box.
package layout;

public class LayoutParams {
    /** The box takes the whole width its holder is given. */
    public boolean fillWidth;
}
