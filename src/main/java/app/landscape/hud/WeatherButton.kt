/*
 * An icon-only button that starts the weather report flow. It is shown only when the home location
 * is selected, reports are enabled, the mode is neither 2 nor 3, the HUD's selected item is 0 and
 * the swipe state is not 1. refreshVisibility computes visibilityAllowed from model and config
 * state, then posts updateVisibility to the button's thread, which adds the HUD conditions.
 * Listeners for location and option changes are added and removed on the model thread as the
 * button joins and leaves the stage.
 */
package app.landscape.hud

import diagnostics.Analytics
import base.Flags
import rs.lib.mp.thread.Threads
import stage.StageController
import components.AppComponents
import base.DeviceInfo
import rs.lib.gl.ui.Button
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import service.Journal
import service.UgcConfig
import yo.lib.model.repository.Options
import yo.lib.mp.gl.core.GlResources

class WeatherButton(val app: StageController) : Button() {
    val modelListener = object : EventListener<Event> {
        override fun onEvent(value: Event?) {
            refreshVisibility()
        }
    }

    private val optionsListener = object : EventListener<Event> {
        override fun onEvent(value: Event?) {
            refreshVisibility()
        }
    }
    /**
     * Model and config part of visibility, written by refreshVisibility and read by
     * updateVisibility.
     */
    private var visibilityAllowed = false

    init {
        isInteractive = true
        iconOnly = true
        setIcon(GlResources.get().uiAtlas.findTexture("antenna"))
        setHudReadConflict(app.getView().getHud().getReadConflict())
    }

    private fun refreshVisibility() {
        val isHome = AppComponents.getInstance().model.getLocationManager().getSelectedId() == "#home"
        visibilityAllowed = app.getMode() != 3 && app.getMode() != 2 && UgcConfig.isEnabled() && isHome && !Flags.ugcDisabled && !Flags.reportsDisabled
        getThreadController().post {
            // Skipped once the button is disposed, because the task may run after removal.
            if (isDisposed) return@post
            updateVisibility()
        }
    }

    private fun updateVisibility() {
        val hud = app.getView().getHud()
        val swiping = app.getView().getHud().getLandscapeView().getSwipeController().getState() == 1
        setVisible(visibilityAllowed && hud.getSelectedItem() == 0 && !swiping)
    }

    override fun doInit() {
        val stage = checkNotNull(stage)
        var scale = stage.uiManager.getDpScale()
        // Size in whole pixels, e.g. dp scale 2.5 gives 100 on tablets and 65 otherwise.
        val size = if (DeviceInfo.isTablet) (40 * scale).toInt().toFloat() else (26 * scale).toInt().toFloat()
        minWidth = size
        minHeight = size
    }

    override fun doStageAdded() {
        super.doStageAdded()
        // The initial refresh and the subscriptions run together on the model thread and are
        // skipped if the button is already disposed.
        Threads.get().getModelThread().post {
            if (isDisposed) return@post
            refreshVisibility()
            AppComponents.getInstance().model.getLocationManager().onChange.add(modelListener)
            Options.read.onChange.subscribe(optionsListener)
        }
    }

    override fun doStageRemoved() {
        super.doStageRemoved()
        Threads.get().getModelThread().post {
            AppComponents.getInstance().model.getLocationManager().onChange.remove(modelListener)
            Options.read.onChange.unsubscribe(optionsListener)
        }
    }

    /**
     * Re-applies the HUD conditions with the last cached visibilityAllowed, without re-reading
     * model state.
     */
    fun requestVisibilityUpdate() {
        updateVisibility()
    }

    override fun doAction() {
        // The action runs on the main thread, and reportWeather is skipped when there is no
        // controller.
        Threads.getMainThread().post {
            Analytics.logEvent("ugc_weather_button_action", null)
            Journal.log("reportWeatherButton")
            app.getController()?.reportWeather()
        }
    }
}
