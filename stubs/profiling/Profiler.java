// Stand-in for the GL engine's profiler: measures nothing.
package profiling;

public class Profiler {
    public void setLevel(int level) {
    }
}
