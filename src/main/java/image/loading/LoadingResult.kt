package image.loading

import android.graphics.Bitmap

/**
 * Payload posted to [CoverViewModel.coverEvent].
 * @property instantReveal true when the cover was loaded with the offline network policy.
 */
data class LoadingResult(
    val bitmap: Bitmap?,
    val instantReveal: Boolean = false
)
