package rs.lib.mp.thread

/** Stand-in for the GL engine's thread registry: the model and main threads are the main looper here. */
object Threads {
    private val thread = ThreadController()

    @JvmStatic
    fun get(): Threads = this

    fun getModelThread(): ThreadController = thread

    fun main(): ThreadController = thread

    fun getMainThread(): ThreadController = thread
}
