/*
 * A slider from 50 to 10000 that edits the visibility distance of the shared view components'
 * slider control. When added to a stage it seeds its value from the session clock's weather
 * visibility distance, subscribes its value and options listeners, and sets visibility from
 * VisibilityFlags; removal unsubscribes both listeners. Each value change is copied into the
 * slider control and committed, and each time the widget becomes visible the control is validated
 * and the view components are applied again.
 */
package app.landscape.hud;

import controls.SliderControl;

import kotlin.Unit;

import rs.lib.gl.ui.Slider;
import rs.lib.mp.event.EventListener;

import options.VisibilityFlags;

import i18n.Translations;

import yo.lib.model.repository.Options;

public class VisibilitySliderWidget extends Slider {
    final private LandscapeViewHost host;
    /**
     * On options changes the flag is re-checked on the widget's thread.
     */
    private EventListener optionsListener = event -> getThreadController().execute(() -> updateVisibility());

    public VisibilitySliderWidget(LandscapeViewHost host) {
        this.host = host;
        dataListener = event -> {
            float value = this.getValue();
            var uiComponents = components.AppComponents.getInstance().viewComponents;
            // The change is dropped without effect if the view components or their slider control
            // are missing.
            if (uiComponents == null) return;
            SliderControl sliderControl = uiComponents.sliderControl;
            if (sliderControl == null) return;
            sliderControl.validate();
            // The top value 10000 sets unlimited instead of a distance; for example, 9999 sets the
            // distance to 9999, while 10000 leaves the distance as it was.
            if (value == 10000) {
                uiComponents.sliderControl.setUnlimited(true);
            } else {
                uiComponents.sliderControl.distance.setValue(value);
            }
            // Both branches end with commit, then an invalidate and apply of the view components.
            uiComponents.sliderControl.commit();
            uiComponents.invalidate();
            uiComponents.apply();
        };
    }

    /**
     * Declared here but assigned in the constructor. It is subscribed in doStageAdded and
     * unsubscribed in doStageRemoved.
     */
    private EventListener dataListener;

    private Unit updateVisibility() {
        this.setVisible(VisibilityFlags.isEnabled());
        return null;
    }

    @Override
    public void doStageAdded() {
        super.doStageAdded();
        // Example: scale 2 gives a height of 20.
        setHeight(10 * getStage().getUiManager().scale);
        setMin(50);
        setMax(10000);
        // Seeded before dataListener is subscribed, so the initial value is not written back into
        // the slider control.
        setValue(host.getController().getSession().getClock().weather.visibility.getDistance());
        onValueChange.subscribe(dataListener);
        setFormatter(new ValueFormatter() {
            @Override
            public String format(float value) {
                // Shown rounded, so 1234.6 displays as 1235.
                return "" + Math.round(value);
            }
        });
        setLabel(Translations.translate("Visibility") + " ");
        Options.getRead().onChange.subscribe(optionsListener);
        // Goes through the override below, so becoming visible also refreshes the view components.
        this.setVisible(VisibilityFlags.isEnabled());
    }

    @Override
    public void doStageRemoved() {
        Options.getRead().onChange.unsubscribe(optionsListener);
        onValueChange.unsubscribe(dataListener);
        super.doStageRemoved();
    }

    @Override
    public void setVisible(boolean value) {
        super.setVisible(value);
        // Hiding only changes the widget itself.
        if (!value) return;
        var uiComponents = components.AppComponents.getInstance().viewComponents;
        if (uiComponents == null) return;
        SliderControl sliderControl = uiComponents.sliderControl;
        if (sliderControl == null) return;
        sliderControl.validate();
        uiComponents.invalidate();
        uiComponents.apply();
    }
}
