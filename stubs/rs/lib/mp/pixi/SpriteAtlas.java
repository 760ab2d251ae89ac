// Stand-in for the GL engine's sprite atlas: the texture atlas under another name.
package rs.lib.mp.pixi;

public class SpriteAtlas extends TextureAtlas {
}
