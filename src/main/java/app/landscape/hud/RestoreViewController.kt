/*
 * Drives a HUD "Restore view" button that appears while the landscape is being transformed, stays
 * up while a countdown timer runs after the transform ends, and stays up while the button is
 * pressed. Transform changes, timer ticks, button state changes, landscape switches and
 * forceUpdate all lead to updateVisibility. That method decides the shown state and slides the
 * button between shownX and hiddenX with one reused tween. Pressing the button animates the view
 * to its default transform and queues a ResetTransformTask on the main thread. detach removes the
 * subscriptions made in init and while shown.
 */
package app.landscape.hud

import animation.TweenFactory
import i18n.Translations
import core.Log
import rs.lib.gl.ui.Button
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.thread.Threads
import app.dates.CountdownTimer
import tween.ActiveTween
import tween.Tween
import yo.lib.mp.gl.core.GlResources

internal class RestoreViewController(
    private val host: LandscapeViewHost,
) {
    val button: Button
    var shown = false
        private set
    private var pendingUpdate = false
    private var shownX = 0
    private var hiddenX = 0
    /**
     * NaN never equals any value, so the first moveTo call always goes ahead.
     */
    private var currentX = Float.NaN
    private var positionTween: ActiveTween? = null
    private var autoHideTimer: CountdownTimer? = null
    /**
     * A slide makes the button visible when it starts, and when it ends visibility follows
     * `shown`, so a hiding slide ends with the button invisible.
     */
    private val tweenListener = object : Tween.Listener {
        override fun onRepeat(animation: Tween) {
        }

        override fun onStart(animation: Tween) {
            button.setVisible(true)
        }

        override fun onEnd(animation: Tween) {
            button.setVisible(shown)
        }

        override fun onCancel(animation: Tween) {
        }
    }
    /**
     * Each timer tick re-checks visibility, so the button can hide once the timer is no longer
     * running.
     */
    private val timerListener = object : EventListener<Event> {
        override fun onEvent(value: Event?) {
            updateVisibility()
        }
    }

    init {
        val stage = checkNotNull(host.stage)
        val uiManager = stage.uiManager
        // These subscriptions, and the landscape switch one added while shown, are removed again
        // in detach().
        Translations.onLocaleChange.add(::onLocaleChange)
        host.landscapeView.onLandscapeTransformingChange.add(::onLandscapeTransformingChange)
        button = Button().also { button ->
            button.useDefaultSkin = true
            button.init()
            val smallStyle = checkNotNull(uiManager.theme).smallFontStyle
            button.requireLabel().setFontStyle(smallStyle)
            button.setHudReadConflict(host.hudReadConflict)
            val rsgl = GlResources.instance()
            val image = rsgl.uiAtlas.findTexture("undo")
            button.setIconAlign(Button.ICON_ALIGN_LEFT)
            button.setIcon(image)
            button.onAction.add(::onAction)
            button.onStateChange.add(::onStateChange)
            button.requireLabel().setText(Translations.translate("Restore view"))
        }
        updateVisibility()
    }

    private fun onAction(e: Event?) {
        Log.debug("action")
        val yoStage = host.yoStage
        val model = yoStage.model
        val lc = model.landscapeSource.landscape
        val lv = lc.view
        // With no default transform the press does nothing, and the timer is left running.
        val defaultTransform = lv.defaultTransform ?: return
        lv.animateTransform(defaultTransform, 0.001f)

        val landscapeStage = checkNotNull(lc.stage)
        val o = landscapeStage.orientation
        val mainInfo = checkNotNull(lc.info).mainInfo
        // Queued rather than run here, so the stored orientation transform is cleared and the info
        // reapplied later on the main thread.
        Threads.main().queue(ResetTransformTask(mainInfo, o))
        // With the timer stopped, only an active transform or a pressed button keeps the button
        // shown.
        autoHideTimer?.stop()
        updateVisibility()
    }

    private fun onLandscapeTransformingChange(event: Any?) {
        val b = host.landscapeView.isLandscapeTransforming
        // Only the end of a transform while shown starts the timer. The timer is created once with
        // its listener, then reset and restarted on each later transform end.
        if (!b && shown) {
            // Keeps the button visible for a while after the transform ends
            val t = autoHideTimer
                ?: CountdownTimer(10_000L, 1).also {
                    autoHideTimer = it
                    it.onTick.addListener(timerListener)
                }
            t.reset()
            t.start()
        }
        Log.debug("onLandscapeTransformingChange, b=$b")
        updateVisibility()
    }

    private fun onLandscapeChange(event: Event?) {
        autoHideTimer?.stop()
        updateVisibility()
    }

    private fun onLocaleChange(e: Event?) {
        // Posted through the host's thread controller, so the label is changed there and not on
        // the thread that fired the locale event.
        host.threadController.post(object : Runnable {
            override fun run() {
                refreshLabel()
            }
        })
    }

    private fun onStateChange(e: Event?) {
        // Releasing a press returns the button to normal, which may hide it if nothing else keeps
        // it shown.
        if (button.state == Button.STATE_NORMAL) {
            updateVisibility()
        }
    }

    private fun moveTo(x: Float) {
        if (currentX == x) return
        currentX = x
        var tween = positionTween
        // The first call creates the tween and places the button at x at once, without animating.
        // Later calls retarget the tween and restart it.
        if (tween == null) {
            tween = TweenFactory.create(button).also { value ->
                value.setDuration(500L)
                positionTween = value
            }
            button.setX(x)
            tween.addListener(tweenListener)
            return
        }
        tween.setTargetValue(x)
        val t = tween
        if (t.isRunning()) {
            t.stop()
        }
        t.start()
    }

    private fun updateVisibility() {
        // Shown while the landscape is transformed, until the timer ends, or while pressed
        var v = host.landscapeView.isLandscapeTransforming || autoHideTimer?.isRunning() == true || button.state == Button.STATE_PRESSED
        // Any outstanding hide request on the host overrides every reason to show.
        if (v && host.hideRequestCount != 0) {
            v = false
        }
        // Leaving early on no change means the landscape-switch listener is added or removed once
        // per change of state.
        if (shown == v) return
        shown = v
        host.invalidate()
        val yoHost = host.yoStage.model.landscapeSource.yoHost
        val landscapeHost = yoHost.landscapeHost
        if (v) {
            landscapeHost.onLandscapeSwitch.add(::onLandscapeChange)
        } else {
            landscapeHost.onLandscapeSwitch.remove(::onLandscapeChange)
        }
        // After forceUpdate, the next change of state sets visibility directly with no slide. The
        // flag stays set until such a change happens.
        if (pendingUpdate) {
            pendingUpdate = false
            button.setVisible(v)
            return
        }
        if (v) {
            // The slide into view happens only once the button has a parent.
            if (button.parent != null) {
                moveTo(shownX.toFloat())
            }
        } else {
            moveTo(hiddenX.toFloat())
        }
    }

    private fun refreshLabel() {
        checkNotNull(button.label).setText(Translations.translate("Restore view"))
        button.invalidate()
    }

    fun detach() {
        button.onAction.remove(::onAction)
        button.onStateChange.remove(::onStateChange)
        Translations.onLocaleChange.remove(::onLocaleChange)
        host.landscapeView.onLandscapeTransformingChange.remove(::onLandscapeTransformingChange)

        val yoHost = host.yoStage.model.landscapeSource.yoHost
        val landscapeHost = yoHost.landscapeHost
        // The switch listener exists only while shown, so it is removed only if present.
        if (landscapeHost.onLandscapeSwitch.has(::onLandscapeChange)) {
            landscapeHost.onLandscapeSwitch.remove(::onLandscapeChange)
        }
        val t = autoHideTimer
        if (t != null) {
            t.onTick.removeListener(timerListener)
            if (t.isRunning()) {
                t.stop()
            }
            autoHideTimer = null
        }
        // onCancel does nothing, so visibility is left as it was when the slide was cancelled.
        positionTween?.cancel()
    }

    fun forceUpdate() {
        pendingUpdate = true
        updateVisibility()
    }

    fun setHiddenX(value: Int) {
        if (hiddenX == value) return
        hiddenX = value
        // The hidden position is applied at once only while hidden.
        if (!shown) {
            moveTo(value.toFloat())
        }
    }

    fun setShownX(value: Int) {
        if (shownX == value) return
        shownX = value
        // Like the hidden position, the shown position is applied at once only while shown.
        if (shown) {
            moveTo(value.toFloat())
        }
    }
}
