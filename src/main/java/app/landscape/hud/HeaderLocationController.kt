/*
 * Keeps a header location button in step with the selected location, the UI style and pointer
 * input. The constructor builds the button with its arrow icon, plus a search icon in mode 1, and
 * registers listeners. Style changes recolor the icons. Changes on the model's location rebuild
 * the title and subtitle. Location manager changes, subscribed on the model thread, re-read the
 * remote config flag and then refresh through the header's thread controller. A detached flag
 * makes work queued before detach() return early, and a completed tap leaves the initial-search
 * highlight and fires exitSignal.
 */
package app.landscape.hud

import diagnostics.Analytics
import components.AppComponents
import i18n.Translations
import stage.StageController
import model.SmartModel
import base.DeviceInfo
import core.Log
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.RsMotionEvent
import rs.lib.mp.pixi.Sprite
import rs.lib.mp.thread.ThreadController
import rs.lib.mp.thread.Threads
import events.Signal
import yo.lib.mp.gl.core.GlResources

/**
 * Binds a HeaderLocationButton in the header to the location model, the UI style and pointer input until
 * detach() is called.
 */
class HeaderLocationController(private val app: StageController, private val header: ActionButtons) {
    private var button: HeaderLocationButton
    private val arrowIcon: Sprite
    private var searchIcon: Sprite? = null
    private val threadController: ThreadController = header.getThreadController()
    /**
     * Cached show_region_in_header flag; false until the first refreshLocationState task runs, so
     * geo locations start with the region hidden.
     */
    private var regionShown = false
    private val motionListener = object : EventListener<RsMotionEvent> {
        override fun onEvent(value: RsMotionEvent?) {
            onMotionEvent(value as RsMotionEvent)
        }
    }
    /**
     * True from enterInitialSearch until the next exit; exitInitialSearch logs an error and
     * returns when it is false.
     */
    private var highlighted = false
    /**
     * Set by detach() and checked by queued tasks, so work posted before detach does not touch the
     * button afterwards.
     */
    private var detached = false
    private val styleListener = object : EventListener<Event> {
        override fun onEvent(value: Event?) {
            applyColors()
        }
    }
    private val regionListener = object : EventListener<Event> {
        override fun onEvent(value: Event?) {
            refreshLocationState()
        }
    }
    private val locationListener = object : EventListener<Event> {
        override fun onEvent(value: Event?) {
            refreshRegionState()
        }
    }
    /**
     * Dispatched with null on each release that lands on the button, unless it comes from pointer
     * button 3.
     */
    @JvmField
    var exitSignal: Signal<Unit> = Signal()

    init {
        val uiManager = app.getView().getStage().uiManager
        val scale = uiManager.scale
        val uiAtlas = GlResources.get().uiAtlas
        this.button = HeaderLocationButton(header)
        this.button.name = "location-button"
        this.button.setInteractive(true)
        this.button.supportsRtl = true
        // Left padding in whole pixels, e.g. scale 1.5 gives 78 on tablets and 54 otherwise.
        this.button.paddingLeft = if (DeviceInfo.isTablet) (52 * scale).toInt() else (36 * scale).toInt()
        arrowIcon = Sprite(uiAtlas.getTexture("geo-location-arrow"))
        this.button.geoLocationIcon = arrowIcon
        this.button.addChild(arrowIcon)
        // Placeholder until the first refreshRegionState sets the real name.
        this.button.setLocationName("?")
        if (app.getMode() == 1) {
            searchIcon = Sprite(uiAtlas.getTexture("search"))
            getButton().addChild(searchIcon!!)
            getButton().searchIcon = searchIcon
        }
        this.button.onMotion.add(motionListener)
        uiManager.getOnStyleChange().add(styleListener)
        // The location manager listener is added on the model thread, and detach() removes it on
        // that same thread.
        Threads.getModelThread().post {
            val smartModel: SmartModel = AppComponents.getInstance().model
            smartModel.getLocationManager().onChange.add(regionListener)
        }
        app.getModel().getLocation().onChange.add(locationListener)

        // The first refresh is queued after the subscriptions and does nothing if detach() ran
        // before it.
        Threads.getModelThread().post {
            if (detached) return@post
            refreshLocationState()
        }
    }

    fun getButton(): HeaderLocationButton = button

    /**
     * The highlight is dropped first, so the button is back to normal before exitSignal listeners
     * run.
     */
    private fun dismissSearch() {
        if (highlighted) exitInitialSearch()
        exitSignal.dispatch(null)
    }

    private fun exitInitialSearch() {
        Analytics.logEvent("exit_initial_search")
        if (!highlighted) {
            Log.error("Not in highlight state")
            return
        }

        highlighted = false
        button.defaultSkin.stopHighlight()
        refreshRegionState()
    }

    fun enterInitialSearch() {
        Analytics.logEvent("enter_initial_search")

        highlighted = true

        button.defaultSkin.startHighlight()
        refreshRegionState()
    }

    private fun refreshLocationState() {
        if (this.detached) return

        // The flag is read on the calling thread, and only the result goes to the header's thread
        // controller, where regionShown is written and the labels rebuilt.
        val currentRegionShown = AppComponents.getInstance().remoteConfig.getBoolean("show_region_in_header")

        this.threadController.invokeLater(object : Runnable {
            override fun run() {
                if (detached) return
                regionShown = currentRegionShown

                refreshRegionState()
            }
        })
    }

    private fun pressButton() {
        button.setPressed(true)
    }

    private fun releaseButton(e: RsMotionEvent) {
        button.setPressed(false)
        // A release outside the button, or with pointer button 3, ends the press without
        // dismissing.
        if (!button.isHit) return
        if (e.getPointerButton() == 3) return

        dismissSearch()
    }

    /**
     * While dragging, the pressed look follows whether the pointer is still over the button.
     */
    private fun updatePressed() {
        button.setPressed(button.isHit)
    }

    private fun refreshRegionState() {
        val location = app.getModel().getLocation()
        // The location must have info here, or checkNotNull throws.
        val record = checkNotNull(location.getInfo())

        // The region can only be hidden for geo locations. Example: with regionShown true, a
        // locality with feature code ADM1 or PPLX hides it while PPLA keeps it; with regionShown
        // false it is hidden whatever the code.
        var hideRegion = false
        if (location.isGeoLocation()) {
            hideRegion = !regionShown
            if (record.getServerInfo().isLocality()) {
                val featureCode = record.getServerInfo().getFeatureCode()
                if (featureCode != null) {
                    if (featureCode == "PPLX" || featureCode.contains("ADM") && featureCode.indexOf("ADM") == 0) {
                        hideRegion = true
                    }
                }
            }
        }

        val leadName = record.getName()
        var subName: String? = record.getSubName()
        if (hideRegion) subName = null

        var titleName = leadName
        var shownSubName: String? = null
        // While a search is required, the title is a prompt and no subtitle shows. Otherwise any
        // highlight ends here, and exitInitialSearch calls back into this method once with
        // highlighted already false.
        if (location.isSearchRequired()) {
            titleName = Translations.translate("Tap to search for a location")
        } else {
            if (highlighted) exitInitialSearch()
            shownSubName = subName
        }
        arrowIcon.setVisible(location.isGeoLocation())
        button.setLocationName(titleName)
        button.setSubtitle(shownSubName)
        applyColors()
        button.invalidate()
        header.invalidate()
    }

    private fun applyColors() {
        // There is nothing to color until the button is on a stage; the style listener handles
        // later changes.
        val stage = button.stage ?: return
        val uiManager = stage.uiManager
        button.updateColor()
        val color = uiManager.getColor("color")
        val alpha = uiManager.getAlpha("alpha")
        arrowIcon.setColor(color)
        // The arrow is dimmed relative to the style, e.g. style alpha 0.8 gives 0.56, while the
        // search icon uses the style alpha unchanged.
        arrowIcon.setAlpha(0.7f * alpha)
        searchIcon?.also {
            it.setColor(color)
            it.setAlpha(alpha)
        }
    }

    fun detach() {
        // The flag is set before the listeners are removed, so tasks already queued on either
        // thread return early.
        detached = true

        button.onMotion.remove(motionListener)

        app.getView().getStage().uiManager.getOnStyleChange().remove(styleListener)

        Threads.getModelThread().post {
            val smartModel: SmartModel = AppComponents.getInstance().model
            smartModel.getLocationManager().onChange.remove(regionListener)
        }
        app.getModel().getLocation().onChange.remove(locationListener)
    }

    fun onMotionEvent(e: RsMotionEvent) {
        // All motion is ignored while the button is not interactive; down presses, move tracks the
        // hit state, and up may dismiss.
        if (!button.isInteractive) return
        if (e.isDown()) {
            pressButton()
        } else if (e.isMove()) {
            updatePressed()
        } else if (e.isUp()) {
            releaseButton(e)
        }
    }
}
