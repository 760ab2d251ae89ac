/*
 * Jobs launched in this context are children of one SupervisorJob, so a failure does not cancel
 * the others; uncaught errors reach the handler, which logs them with their stack trace.
 */
package scope

import core.Log
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/** The app-wide coroutine context: one failed job does not cancel the others, and its error is logged. */
object AppScope {
    val context: CoroutineContext = SupervisorJob() + CoroutineExceptionHandler { _, e ->
        Log.error("AppScope: " + e, Log.stackTraceOf(e))
    }
}
