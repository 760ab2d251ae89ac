// Stand-in for the GL engine's sprite: a display object showing a texture, sized by it.
package rs.lib.mp.pixi;

public class Sprite extends DisplayObject {
    public Sprite(Texture texture) {
        if (texture != null) {
            width = texture.width;
            height = texture.height;
        }
    }

    /** Texture sampling mode, for drawing only: not kept. */
    public void setFiltering(int filtering) {
    }
}
