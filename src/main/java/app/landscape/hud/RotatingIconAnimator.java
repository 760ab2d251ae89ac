/*
 * Drives an icon's rotation from the tick model's deltaMs in 3000 ms cycles. During the first
 * fifth of each cycle the icon shakes, or makes one full turn in every tenth cycle; for the rest
 * of the cycle it sits at 0. start subscribes to ticks and to the icon's next stage add, where the
 * pivot is centered, and stop unsubscribes from ticks and resets the rotation.
 */
package app.landscape.hud;

import rs.lib.gl.ui.Button;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import app.dates.RotationModel;

/**
 * Periodically shakes an icon and turns it around once every ten cycles.
 */
public class RotatingIconAnimator {
    private Button icon;
    private long elapsedMillis = 0;
    private RotationModel rotationModel;

    public RotatingIconAnimator(RotationModel rotationModel, Button icon) {
        this.icon = icon;
        this.rotationModel = rotationModel;
    }

    private EventListener addedListener = new EventListener() {
        @Override
        public void onEvent(Object object) {
            // A one-shot listener: it removes itself, then validates so width and height are
            // current before the pivot moves to the center.
            icon.getOnAddedToStage().remove(this);
            icon.validate();
            icon.setPivotX(icon.getWidth()/2);
            icon.setPivotY(icon.getHeight()/2);
        }
    };

    private EventListener<Event> frameListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event e) {
            // Ticks while off stage do not advance elapsed time.
            if (icon.getStage() == null) return;
            elapsedMillis+= rotationModel.deltaMs;

            // Example: 27300 ms elapsed gives fraction 0.1 and cycle 9, which takes the full-turn
            // branch at 0.1 / 0.2 * 360 = 180 degrees.
            float cycleFraction = (float) (elapsedMillis % 3000)/3000;
            long cycleIndex = (long) ((float)elapsedMillis/3000);
            if (cycleFraction <= 0.2f) {
                double angleDegrees;
                if (cycleIndex % 10 == 9) {
                    // full turn, once every ten cycles
                    angleDegrees = cycleFraction / 0.2f * 1 * 360;
                }
                else {
                    // small shaking turns
                    angleDegrees = Math.sin(cycleFraction / 0.2f * 20) * 15;
                }
                float angle = (float) (angleDegrees * Math.PI/180);
                icon.setRotation(angle);
            } else {
                icon.setRotation(0f);
                }
            }
        };

        public void start() {
            icon.getOnAddedToStage().add(addedListener);
            rotationModel.onTick.add(frameListener);
        }

        public void stop() {
            rotationModel.onTick.remove(frameListener);
            icon.setRotation(0f);
        }
    }
