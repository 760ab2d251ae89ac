// Stand-in for the GL engine's point.
package rs.lib.mp.pixi;

public class Point {
    public float x;
    public float y;

    public Point() {
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Point(int x, int y) {
        this((float) x, (float) y);
    }
}
