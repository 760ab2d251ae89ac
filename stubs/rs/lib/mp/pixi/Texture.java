// Stand-in for the GL engine's texture: a named region of an atlas with its size; holds no pixels.
package rs.lib.mp.pixi;

public final class Texture {
    public final String name;
    public final float width;
    public final float height;

    public Texture(String name, float width, float height) {
        this.name = name;
        this.width = width;
        this.height = height;
    }
}
