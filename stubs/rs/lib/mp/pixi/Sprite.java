// Stand-in for the GL engine's sprite: a display object showing a texture, sized by it.
package rs.lib.mp.pixi;

public class Sprite extends DisplayObject {
    private final Texture texture;
    private int filtering;

    public Sprite(Texture texture) {
        this.texture = texture;
        if (texture != null) {
            width = texture.width;
            height = texture.height;
        }
    }

    /** Texture sampling mode (nearest, linear, mipmapped ...). */
    public void setFiltering(int filtering) {
        this.filtering = filtering;
    }
}
