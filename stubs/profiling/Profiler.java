// Stand-in for the GL engine's profiler: keeps its detail level and measures nothing.
package profiling;

public class Profiler {
    private int level;

    public void setLevel(int level) {
        this.level = level;
    }
}
