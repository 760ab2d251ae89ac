package app.landscape.hud

import yo.lib.mp.gl.landscape.model.LandscapeInfo

// Clears the stored transform of the given orientation and reapplies the landscape info
internal class ResetTransformTask(
    private val info: LandscapeInfo,
    private val orientation: Int,
) : () -> Unit {
    override fun invoke() {
        val o = info.getOrientationInfo(orientation)
        // Only this orientation's transform is cleared; the other orientations keep theirs.
        o.transform = null
        info.invalidateAll()
        info.apply()
    }
}
