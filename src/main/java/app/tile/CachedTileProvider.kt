/*
 * Returns tile bytes for x, y, z from a cache, loading a missing tile from TileSource and storing
 * it under a key built from the coordinates.
 */
package app.tile

import cache.LruCache
import provider.TileProvider
import source.TileSource

class CachedTileProvider: TileProvider {
    private val cache = LruCache<String, ByteArray>()

    fun clear() = cache.clear()
    override fun getTile(x: Int, y: Int, z: Int) = cache.run {
        key(x, y, z).let {
            get(it) ?: TileSource.load(x, y, z).also { t -> put(it, t) }
        }
    }

    companion object TileKeys {
        /**
         * For example x=3, y=4, z=5 gives the key "3, 4, 5".
         */
        private fun key(x: Int, y: Int, z: Int) = "$x, $y, $z"
    }
}
