/*
 * Makes a button pulse by scaling it about its centre on every ticker tick, in a 4-second cycle.
 * start hooks stage addition, which sets filtering and a centred pivot, and the tick. stop removes
 * the tick listener and resets the scale to 1.
 */
package app.landscape.hud;

import rs.lib.gl.ui.Button;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.Rectangle;

import app.dates.Ticker;

public class PulseScaleAnimator {
    private Button target;
    private Ticker ticker;

    public PulseScaleAnimator(Ticker ticker, Button target) {
        this.target = target;
        this.ticker = ticker;
    }

    public void start() {
        this.target.getOnAddedToStage().add(this.addedListener);
        this.ticker.onTick.add(this.tickListener);
    }

    public void stop() {
        this.ticker.onTick.remove(this.tickListener);
        this.target.setScaleX(1);
        this.target.setScaleY(1);
    }

    /**
     * Runs once: removes itself, then validates the button before reading its size so the pivot
     * lands at the centre.
     */
    private EventListener addedListener = new EventListener() {
        @Override
        public void onEvent(Object arg) {
            target.getIcon().setFiltering(4);
            target.getBackground().setFiltering(4);
            target.getOnAddedToStage().remove(this);
            target.validate();
            target.setPivotX(target.getWidth() / 2);
            target.setPivotY(target.getHeight() / 2);
        }
    };

    private long elapsed = 0;
    private Rectangle bounds = null;

    private EventListener tickListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event args) {

            // Ticks do nothing until the button is on stage and has a nonzero width; the first
            // such tick records its bounds once.
            if (target.getStage() == null) return;

            if (bounds == null) {
                if (target.getWidth() == 0) {
                    return;
                }
                bounds = new Rectangle();
                bounds.setX(target.getX());
                bounds.setY(target.getY());
                bounds.setWidth(target.getWidth());
                bounds.setHeight(target.getHeight());
            }

            // elapsed is never reset, so stop followed by start resumes mid-cycle. The first 30%
            // of a cycle rises along a cosine from 0 to 1, up to 35% it holds, and the remaining
            // 65% falls back to 0.
            elapsed += ticker.deltaMs;
            long cycleDurationMs = 4000;
            float t = elapsed % cycleDurationMs / (float)cycleDurationMs;
            float amplitude = 1.2f - 1f;
            float scale;
            float patternSplit = 0.3f;
            // ease in, short hold, then ease out within each cycle
            if (t < patternSplit) {
                scale = (float)((1 + Math.cos(Math.PI * (t / patternSplit + 1))) / 2);
            } else if (t < 0.35f) {
                scale = 1;
            } else {
                scale = 1 - (float)((1 + Math.cos(Math.PI * ((t - 0.35f) / 0.65f + 1))) / 2);
            }
            // The scale runs from 1 up to 1.2. Example: elapsed 4600 gives t = 0.15, cos(1.5π) =
            // 0, s = 0.5, scale 1.1.
            scale = 1 + scale * amplitude;
            target.setScaleX(scale);
            target.setScaleY(scale);

        }
    };
}
