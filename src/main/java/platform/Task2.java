package platform;

/** A task posted to a thread controller. */
public interface Task2 extends Runnable {
}
