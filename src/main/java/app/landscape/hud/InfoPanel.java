package app.landscape.hud;

/** Marks an item of the info flow that stands for one of its panels. */
public interface InfoPanel {
}
