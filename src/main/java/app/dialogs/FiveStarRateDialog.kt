/*
 * Shows a rating prompt built from an inflated layout and reports the result through the GuideHost
 * it was created with. showRateDialog builds and shows the AlertDialog and starts a CountdownTimer
 * created with 2000. When the five_star_trick feature is enabled it also shows a RatingBar; the
 * first rating change reveals the Vote button, and clicking it passes the bar's value to
 * handleRating. handleRating either opens the host's rate router or marks the app rated and shows
 * thanks, then closes the dialog and notifies RemoteSettings. The lateinit dialog field is
 * assigned only in showRateDialog, so the click handlers work only after it has run.
 */
package app.dialogs

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import diagnostics.Analytics
import components.AppComponents
import app.dates.CountdownTimer
import i18n.Translations
import app.navigation.GuideHost
import settings.AppSettings
import settings.RemoteSettings
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import yo.activity.MainActivity
import yo.app.R

class FiveStarRateDialog(private val fragment: GuideHost) : DialogInterface.OnClickListener {
    private val timer = CountdownTimer(2000)
    private lateinit var dialog: AlertDialog
    /**
     * Threshold compared against the RatingBar's float value; defaults to 4 and can be replaced
     * through setMinRating.
     */
    private var minRating = 4
    private val tickListener: EventListener<Event> = TickListener()

    init {
        timer.onTick.add(tickListener)
    }

    /**
     * Example with minRating 4: a rating of 3.5 opens the rate router, while 4.0 or 5.0 marks the
     * app rated. A rating of exactly 0 also takes the rated branch, because the zero check keeps
     * it out of the router. In every case the dialog is dismissed and RemoteSettings.sendRated is
     * called.
     */
    private fun handleRating(rating: Float) {
        // A rating below the minimum opens the rate router, anything else counts as rated
        if (rating != 0f && rating < minRating) {
            fragment.rateRouter.open()
        } else {
            AppSettings.markRated()
            fragment.showThanks()
        }
        dialog.dismiss()
        RemoteSettings.sendRated()
    }

    private val mainActivity: MainActivity
        get() = fragment.mainActivity


    /**
     * Reads the bar's rating at click time rather than the value last reported to the change
     * listener.
     */
    private fun onVoteClick(bar: RatingBar, view: View) {
        handleRating(bar.rating)
        dialog.dismiss()
    }

    /**
     * Runs for every rating change, whether made by the user or by code, and only makes the Vote
     * button visible, so voting is possible only after the rating has changed at least once.
     */
    private fun showVoteButton(button: Button, _bar: RatingBar?, rating: Float, byUser: Boolean) {
        button.visibility = View.VISIBLE

    }

    /**
     * A cancelled dialog only stops the timer; no rating is recorded and RemoteSettings is not
     * notified.
     */
    private fun onDialogCancel(di: DialogInterface) {
        timer.stop()
    }

    /**
     * Detaches the tick listener as well as stopping the timer, so this dialog receives no further
     * ticks.
     */
    fun stopTimer() {
        timer.onTick.remove(tickListener)
        timer.stop()
    }

    fun setMinRating(minRating: Int) {
        this.minRating = minRating
    }

    @SuppressLint("InflateParams")
    fun showRateDialog() {
        Analytics.logEvent("show_rate_five_star")
        // When the feature is off, the RatingBar is GONE and no rating change can reveal the Vote
        // button.
        val is5StarTrick = AppComponents.getInstance().features.isEnabled("five_star_trick")
        val builder = AlertDialog.Builder(mainActivity)
        val dialogView = LayoutInflater.from(mainActivity).inflate(R.layout.five_star_dialog_layout, null)
        val titleText = dialogView.findViewById<TextView>(R.id.title)
        titleText.text = Translations.localize("Rate YoWindow")
        val ratingBar = dialogView.findViewById<RatingBar>(R.id.ratingBar)
        if (is5StarTrick) {
            ratingBar.visibility = View.VISIBLE
        } else {
            ratingBar.visibility = View.GONE
        }
        val text = Translations.localize("Thank you!") + " :-)"

        val thanksText = dialogView.findViewById<TextView>(R.id.text_thanks)
        thanksText.text = text

        val rateButton = dialogView.findViewById<Button>(R.id.rate_button)
        rateButton.text = Translations.localize("Vote!")
        // Hidden until showVoteButton reveals it on the first rating change.
        rateButton.visibility = View.GONE
        rateButton.setOnClickListener { view: View -> onVoteClick(ratingBar, view) }
        ratingBar.onRatingBarChangeListener =
            RatingBar.OnRatingBarChangeListener { bar: RatingBar, rating: Float, byUser: Boolean -> showVoteButton(rateButton, bar, rating, byUser) }
        builder.setView(dialogView)
        builder.setOnCancelListener { di: DialogInterface -> onDialogCancel(di) }
        // The lateinit dialog field is set here; handleRating, onVoteClick and onClick read it.
        dialog = builder.create()
        dialog.show()
        // Started only after the dialog is visible; onDialogCancel and stopTimer are the places
        // that stop it.
        timer.start()
    }

    /**
     * Any button index passed to this DialogInterface callback simply dismisses the dialog.
     */
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    private class TickListener : EventListener<Event> {
        override fun onEvent(event: Event?) {
        }
    }
}
