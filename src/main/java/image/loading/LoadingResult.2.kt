package image.loading

import android.graphics.Bitmap

/**
 * Resultado de uma carga de imagem.
 * @param bitmap A imagem carregada, ou null.
 * @param instantReveal Se true, a imagem deve ser mostrada de imediato.
 */
data class LoadingResult(
    val bitmap: Bitmap?,
    val instantReveal: Boolean = false
)
