/*
 * A tappable bar showing the selected location name with a geo arrow and, outside mode 2, a search
 * icon, laid out in a row. Listeners for style, motion and location changes are attached in
 * doStageAdded and removed in doStageRemoved. Each of them leads to update() or updateColor(). A
 * tap or a key action ends any highlight and dispatches actionSignal. setColorKey and setAlphaKey
 * must be called before the bar is colored while unfocused, because updateColor requires both
 * keys.
 */
package app.landscape.hud

import tween.ActiveTween
import input.KeyEvent
import layout.RowLayout
import i18n.Translations
import stage.StageController
import core.Log
import rs.lib.gl.ui.ContentBox
import rs.lib.gl.ui.LayoutContainer
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.RsMotionEvent
import rs.lib.mp.pixi.Sprite
import events.Signal
import text.TextField
import animation.TweenFactory
import yo.lib.mp.gl.core.GlResources

class LocationSearchBar(private val app: StageController) : ContentBox(buildLayout()) {
    @JvmField
    var actionSignal: Signal<Event> = Signal()
    /**
     * Last target of animateToY; NaN until the first call, which places the bar directly.
     */
    private var yPosition = Float.NaN
    private var colorKey: String? = null
    private var alphaKey: String? = null
    /**
     * Created on the first animateToY call and moves the bar's y over 250 ms.
     */
    private val tween: ActiveTween by lazy {
        TweenFactory.createYTween(this).apply {
            setDuration(250L)
        }
    }
    private var highlighted = false
    private val arrowIcon: Sprite
    private val label: TextField
    private var searchIcon: Sprite? = null

    init {
        isInteractive = true
        isFocusable = true
        val uiAtlas = GlResources.get().uiAtlas
        val uiManager = app.getView().getStage().uiManager
        val scale = uiManager.scale
        (content as LayoutContainer).apply {
            val layout = getLayout() as RowLayout
            layout.setGap(8 * scale)
            layout.setPaddingLeft(16 * scale)
            layout.setPaddingRight(16 * scale)
        }

        arrowIcon = Sprite(uiAtlas.getTexture("geo-location-arrow"))
        content.addChild(arrowIcon)
        label = TextField(checkNotNull(checkNotNull(uiManager.getFontManager()).mediumFontStyle))
        label.setText("?")
        // Long names are capped at 325 times the UI scale.
        label.setMaxWidth(325 * scale)
        invalidateAll()
        content.addChild(label)
        // searchIcon stays null in mode 2, so every later use goes through a safe call.
        if (app.getMode() != 2) {
            searchIcon = Sprite(uiAtlas.getTexture("search"))
            content.addChild(searchIcon!!)
        }
    }

    private val locationListener = object : EventListener<Event> {
        override fun onEvent(value: Event?) {
            update()
        }
    }

    private val colorListener = object : EventListener<Event> {
        override fun onEvent(value: Event?) {
            updateColor()
        }
    }

    private val motionListener = object : EventListener<RsMotionEvent> {
        override fun onEvent(value: RsMotionEvent?) {
            val e = value as RsMotionEvent
            if (!isInteractive) return
            if (e.isDown()) {
                press()
            } else if (e.isMove()) {
                onTouchMove()
            } else if (e.isUp()) {
                onTouchEnd()
            }
        }
    }

    companion object {
        private fun buildLayout(): LayoutContainer {
            val result = RowLayout()
            result.setVerticalAlign(2)
            return LayoutContainer(result)
        }
    }

    override fun doAfterChildrenAdded() {
        // A stage is needed because update() ends in updateColor, which reads the stage's UI
        // manager.
        checkNotNull(stage) { "stage is null" }
        update()
    }

    override fun doStageAdded() {
        super.doStageAdded()
        val stage = checkNotNull(this.stage)
        val uiManager = stage.uiManager

        uiManager.getOnStyleChange().add(colorListener)
        onMotion.add(motionListener)
        app.getModel().getLocation().onChange.add(locationListener)
    }

    override fun doStageRemoved() {
        super.doStageRemoved()
        val stage = checkNotNull(stage)
        val uiManager = stage.uiManager
        uiManager.getOnStyleChange().remove(colorListener)
        onMotion.remove(motionListener)
        app.getModel().getLocation().onChange.remove(locationListener)
    }

    override fun doKeyEvent(e: KeyEvent) {
        // Only the first key-down event for code 21 opens the context menu; repeats from a held
        // key are ignored and left unconsumed.
        if (e.getAction() == 0) {
            if (e.getKeyCode() == 21) {
                if (e.getRepeatCount() == 0) {
                    val stage = checkNotNull(stage)
                    val uiManager = stage.uiManager
                    val contextMenuManager = checkNotNull(uiManager.getContextMenuManager())
                    contextMenuManager.open()
                    e.consumed = true
                }
            }
        }
    }

    override fun doKeyAction(e: KeyEvent) {
        // Key activation behaves like a tap and always consumes the event.
        action()
        e.consumed = true
    }

    private fun action() {
        if (highlighted) exitHighlight()
        actionSignal.dispatch()
    }

    fun getTxt(): TextField = label

    override fun doSetInteractive(f: Boolean) {
        // Before the bar is on a stage there is nothing to refresh; doAfterChildrenAdded does the
        // first update.
        if (stage == null) return
        update()
    }

    fun enterHighlight() {
        highlighted = true
        defaultSkin.startHighlight()
        update()
    }

    private fun exitHighlight() {
        if (!highlighted) {
            Log.error("Not in highlight state")
            return
        }
        highlighted = false
        defaultSkin.stopHighlight()
        update()
    }

    private fun press() {
        isPressed = true
    }

    private fun onTouchEnd() {
        // A release outside the bar only clears the pressed look.
        isPressed = false
        if (!isHit) return
        action()
    }

    private fun onTouchMove() {
        isPressed = isHit
    }

    private fun update() {
        val info = app.getModel().getLocation()
        val record = info.getSelectedInfo()
        // The name falls back to ? when no location is selected. The search prompt replaces it
        // only while the bar is interactive, and the search icon shows only then too.
        var placeName = record?.getName() ?: "?"
        if (info.isSearchRequired() && isInteractive) {
            placeName = Translations.translate("Tap to search for a location")
        }
        label.setText(placeName)
        arrowIcon.setVisible(info.isGeoLocation())
        searchIcon?.setVisible(isInteractive)
        updateColor()
        content.invalidate()
        invalidateAll()
        apply()
    }

    override fun isFocused(): Boolean {
        return super.isFocused()
    }

    override fun setFocused(f: Boolean) {
        // Focus switches between the fixed white look and the style colors, so the colors are
        // redone on each change.
        super.setFocused(f)
        updateColor()
    }

    private fun updateColor() {
        val stage = checkNotNull(stage)
        val uiManager = stage.uiManager

        // When focused, the bar uses white at full alpha; otherwise both keys must be set or
        // checkNotNull throws.
        val color = if (_isFocused) 0xffffff else uiManager.getColor(checkNotNull(colorKey))
        val alpha: Float = if (_isFocused) 1f else uiManager.getAlpha(checkNotNull(alphaKey))

        label.setColor(color)
        label.setAlpha(alpha)
        arrowIcon.setColor(color)
        arrowIcon.setAlpha(alpha)
        searchIcon?.setColor(color)
        searchIcon?.setAlpha(alpha)
    }

    fun setAlphaKey(value: String?) {
        // The setters only store the key; the next updateColor applies it.
        if (alphaKey == value) return
        alphaKey = value
    }

    fun setColorKey(value: String?) {
        if (colorKey == value) return
        colorKey = value
    }

    fun animateToY(y: Float) {
        // Repeating the same target does nothing. Example: a first call with 100 jumps to 100 and
        // the tween runs in place; a later call with 40 cancels any running tween and starts a new
        // one toward 40.
        if (yPosition == y) return
        if (yPosition.isNaN()) setY(y)
        yPosition = y
        tween.setTargetY(y)
        if (tween.isRunning()) {
            tween.cancel()
        }
        tween.start()
    }
}
