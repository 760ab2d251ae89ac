package k4

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The coroutine dispatchers under their short names: [a] for blocking work, [c] for the main thread. */
object y0_2 {
    fun a(): CoroutineDispatcher = Dispatchers.IO

    fun c(): CoroutineDispatcher = Dispatchers.Main
}
