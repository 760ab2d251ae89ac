// Stand-in for the GL engine's texture atlas: hands out named textures; with no image data, each region is a 48 px square.
package rs.lib.mp.pixi;

import java.util.HashMap;
import java.util.Map;

public class TextureAtlas {
    private static final float REGION_SIZE = 48;
    private final Map<String, Texture> textures = new HashMap<>();

    public Texture getTexture(String name) {
        Texture texture = textures.get(name);
        if (texture == null) {
            texture = new Texture(REGION_SIZE, REGION_SIZE);
            textures.put(name, texture);
        }
        return texture;
    }

    public Texture findTexture(String name) {
        return getTexture(name);
    }

    public Sprite createSprite(String name) {
        return new Sprite(getTexture(name));
    }
}
