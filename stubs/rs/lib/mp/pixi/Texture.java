// Stand-in for the GL engine's texture: a region of an atlas with its size; holds no pixels.
package rs.lib.mp.pixi;

public final class Texture {
    public final float width;
    public final float height;

    public Texture(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
