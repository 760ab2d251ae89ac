/*
 * Implementations return one tile's bytes for its x, y and zoom z.
 */
package provider;

/** Gives the image bytes of a map tile. */
public interface TileProvider {
    byte[] getTile(int x, int y, int z);
}
