// Stand-in for the GL engine's task with a result, which doRun() sets.
package rs.lib.mp.task

abstract class ResultTask<T> : Task() {
    abstract var result: T?
}
