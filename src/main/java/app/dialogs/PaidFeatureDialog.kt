/*
 * Builds and shows an offer dialog for a paid feature that combines a purchase button, an optional
 * trial and an optional rewarded video. Callers configure it through setters and properties,
 * optionally call initRewardedVideo, and then call show with a callback that opens the feature.
 * show reads that state while inflating the layout. Purchase clicks hand productId to Purchases
 * and leave the dialog open, while the Try, video fallback and successful reward paths run the
 * open-feature callback and dismiss the dialog. Every dismissal disposes the rewarded-video
 * controller and fires finishEvents; a cancel also runs the dismiss callback first.
 */
package app.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Color
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.billing.Purchases
import platform.DebugFlags
import rs.lib.mp.event.EventDispatcher
import i18n.Translations
import app.utils.LanguageUtils
import com.squareup.picasso.Picasso
import rs.lib.mp.color.Colors
import rs.lib.mp.event.EventListener
import yo.app.R
import yo.app.view.ads.InterstitialOwner
import yo.app.view.ads.RewardedVideoOwner
import yo.app.view.ads.RewardedVideoWithFallbackController

class PaidFeatureDialog(
  private val activity: Activity,
  private val title: String?,
  private val summary: String?,
  private val productId: Int) {
  /**
   * -1 means no image: the view gets no drawable and no click listener, stays GONE, and no remote
   * image is loaded.
   */
  private var imageResId = -1
  private var dismissCallback: Runnable? = null
  private lateinit var dialog: Dialog
  /**
   * Set by initRewardedVideo and cleared after a reward result or on dismissal; show checks it to
   * choose between a video offer and a plain Try button.
   */
  private var rewardedVideoController: RewardedVideoWithFallbackController? = null
  /**
   * Offer reward.
   */
   var rewardEnabled = true
  /**
   * Can hide the "not now" link.
   */
   var isNotNowVisible = true

  /**
   * Zero means no trial and hides the trial box; 1 shows a highlighted final-day notice; any other
   * non-zero value is shown as a day count.
   */
  fun setTrialDaysLeft(trialDaysLeft: Int) {
    this.trialDaysLeft = trialDaysLeft

  }
  private var trialDaysLeft = 0
  private var imageBaseUrl: String? = null
  private var supportedLanguages: String? = null
  /**
   * Read only when show runs, so it must be set beforehand to change the purchase button label.
   */
  var buttonText = Translations.localize("Get Full Version")

  fun setImageResId(imageResId: Int) {
    this.imageResId = imageResId
  }

  /**
   * @param url base url without language and extension
   * @param language comma-separated list of languages that have images
   */
  fun setImageSource(url: String?, language: String?) {
    // Both values are only stored. show builds base/language.jpg from them and loads it only when
    // an image resource is also set.
    imageBaseUrl = url
    supportedLanguages = language
  }

  fun setRewardText(rewardText: String?) {
    this.rewardText = rewardText
  }

  private var rewardText: String? = null

  private var fullVersionText: String? = null
  fun getDismissCallback(): Runnable? {
    return dismissCallback
  }

  private lateinit var openFeatureCallback: Runnable

  /**
   * Text shown instead of "Not now".
   */
  fun setNotNowText(value: String?) {
    notNowText = value
  }

  private var notNowText: String? = null
  /**
   * Fired with null from onDialogDismissed, so listeners hear of every close: cancel, Try, the
   * video fallback or a reward result.
   */
  private val finishEvents = EventDispatcher<Any>()

  fun setUnusedFlag(value: Boolean) {
  }

  private fun showRewardedVideo() {
    // checkNotNull throws IllegalStateException when no controller has been initialised.
    val rewardedVideo = checkNotNull(rewardedVideoController)
    rewardedVideo.show()
  }


  private val onDismissListener = DialogInterface.OnDismissListener { di: DialogInterface -> onDialogDismissed(di) }
  private val onCancelListener = DialogInterface.OnCancelListener { di: DialogInterface -> onDialogCancelled(di) }

  /**
   * Cancel comes from the Not now link, the back key or an outside touch. Android follows a cancel
   * with a dismiss, so onDialogDismissed runs after the callback.
   */
  private fun onDialogCancelled(di: DialogInterface) {
    dismissCallback?.run()
  }

  /**
   * The controller is disposed and cleared before finishEvents fires, so listeners run after it
   * has been released.
   */
  private fun onDialogDismissed(di: DialogInterface) {
    rewardedVideoController?.dispose()
    rewardedVideoController = null
    finishEvents.fire(null)
  }

  /**
   * Driven by the controller's onFinish event. The feature opens only on success, but in both
   * cases the controller is disposed and the dialog dismissed. The later onDialogDismissed then
   * finds the field null and skips its own dispose.
   */
  private fun handleRewardResult(success: Boolean) {
    if (success) {
      openFeatureCallback.run()
    }
    val rewardedVideo = checkNotNull(rewardedVideoController)
    rewardedVideo.dispose()
    rewardedVideoController = null
    dialog.dismiss()
  }

  private fun onAddClick(view: View) {
    Purchases.startPurchase(activity, productId)
  }

  /**
   * The image starts the same purchase as the add button; neither click dismisses the dialog.
   */
  private fun onImageClick(view: View) {
    Purchases.startPurchase(activity, productId)
  }

  private fun onTryClick(openFeatureCallback: Runnable, dialog: Dialog, view: View) {
    openFeatureCallback.run()
    dialog.dismiss()
  }

  /**
   * hasController was captured when show ran. With a controller, the video plays and the outcome
   * arrives later through handleRewardResult; without one, the feature opens at once like a Try.
   */
  private fun onWatchVideoClick(hasController: Boolean, openFeatureCallback: Runnable, dialog: Dialog, view: View) {
    if (hasController) {
      showRewardedVideo()
    } else {
      openFeatureCallback.run()
      dialog.dismiss()
    }
  }

  private fun onNotNowClick(dialog: Dialog, view: View) {
    dialog.cancel()
  }

  fun getFinishEvents(): EventDispatcher<Any> {
    return finishEvents
  }

  fun show(openFeatureCallback: Runnable) {
    this.openFeatureCallback = openFeatureCallback
    val dialogView = LayoutInflater.from(activity).inflate(R.layout.paid_feature_dialog_layout, null)
    val orientation = activity.resources.configuration.orientation
    // Used with DebugFlags.restricted: in landscape with restricted set, the summary and the image
    // are hidden.
    val isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT
    val ywBox = dialogView.findViewById<View>(R.id.yowindow_box)
    var ywBoxVisibility = View.GONE
    // The app-name box is shown only when rewards are disabled.
    if (!rewardEnabled) {
      ywBoxVisibility = View.VISIBLE
    }
    ywBox.visibility = ywBoxVisibility
    if (!rewardEnabled) {
      val appName = Translations.localize("YoWindow Weather")
      val appNameField = dialogView.findViewById<TextView>(R.id.app_name)
      appNameField.text = appName
    }
    val titleField = dialogView.findViewById<TextView>(R.id.title)
    titleField.visibility = if (title != null) View.VISIBLE else View.GONE
    if (title != null) {
      titleField.text = title
    }
    val summaryField = dialogView.findViewById<TextView>(R.id.summary)
    // Example: a non-null summary in landscape with restricted true stays GONE, although its text
    // is still set.
    val isSummaryVisible = summary != null && (isPortrait || !DebugFlags.restricted)
    summaryField.visibility = if (isSummaryVisible) View.VISIBLE else View.GONE
    if (summary != null) {
      summaryField.text = summary
    }
    val fullText = fullVersionText ?: Translations.localize("Remove limitations")
    val fullTextField = dialogView.findViewById<TextView>(R.id.full_version_description)
    fullTextField.text = fullText
    val dialogBuilder = AlertDialog.Builder(activity)
    dialogBuilder.setView(dialogView)
      .setCancelable(true)
    val dialog = dialogBuilder.create()
    this.dialog = dialog
    dialog.setOnDismissListener(onDismissListener)
    dialog.setOnCancelListener(onCancelListener)
    val addButton = dialogView.findViewById<Button>(R.id.add_button)
    addButton.text = buttonText
    addButton.setOnClickListener { view: View -> onAddClick(view) }
    val imageView = dialogView.findViewById<ImageView>(R.id.image)
    if (imageResId != -1) {
      imageView.setImageDrawable(activity.resources.getDrawable(imageResId))
      imageView.setOnClickListener { view: View -> onImageClick(view) }
    }
    val isImageVisible = imageResId != -1 && (isPortrait || !DebugFlags.restricted)
    imageView.visibility = if (isImageVisible) View.VISIBLE else View.GONE
    var language: String? = Translations.languageCode(Translations.currentLocale())
    // Ukrainian uses the Russian images
    if (language == "uk") language = "ru"
    // skip other languages which don't have image translations
    val languagesList = supportedLanguages
    // Example with supportedLanguages "en,ru": a uk locale maps to ru and is kept, a de locale is
    // not listed and falls back to en, and a null list loads no remote image. If the list names
    // neither the locale nor en, language stays null.
    if (languagesList == null) {
      language = null
    } else {
      val languagesArray = languagesList.split(",".toRegex()).toTypedArray()
      if (language != null && !LanguageUtils.contains(languagesArray, language)) language = null
      if (language == null && LanguageUtils.contains(languagesArray, "en")) language = "en"
    }
    if (language != null && imageResId != -1) {
      val imageUrl = imageBaseUrl + "/" + language + ".jpg"
      // The local resource is the placeholder while Picasso loads the remote image and fits it
      // into the view.
      Picasso.get().load(imageUrl).fit().placeholder(imageResId).into(imageView)
    }
    val trialAvailable = trialDaysLeft != 0
    dialogView.findViewById<View>(R.id.trial_box).visibility = if (trialAvailable) View.VISIBLE else View.GONE
    if (trialAvailable) {
      val trialNotice: TextView = dialogView.findViewById(R.id.trial_days_left_notice)!!
      val noticeText: String
      if (trialDaysLeft == 1) {
        noticeText = Translations.localize("Final day")
        // The final-day notice gets a tinted background with white text; the day-count notice
        // keeps the layout's colours.
        trialNotice.setBackgroundColor(Colors.tint(0xAF1900))
        trialNotice.setTextColor(Color.WHITE)
      } else {
        noticeText = Translations.localize("Days left:") + " " + trialDaysLeft
      }
      trialNotice.text = noticeText
      val tryButton: Button = dialogView.findViewById(R.id.try_button)!!
      tryButton.text = Translations.localize("Try")
      // Opens the feature without a purchase and then dismisses the dialog.
      tryButton.setOnClickListener { view: View -> onTryClick(openFeatureCallback, dialog, view) }
    }
    val rewardBox = dialogView.findViewById<View>(R.id.reward_box)
    rewardBox.visibility = if (rewardEnabled) View.VISIBLE else View.GONE
    if (rewardEnabled) {
      // With rewards enabled, the reward box is shown only when there is no trial, so the trial
      // and reward offers never appear together.
      rewardBox.visibility = if (!trialAvailable) View.VISIBLE else View.GONE
      if (!trialAvailable) {
        // True only if initRewardedVideo ran before show; otherwise the reward text is hidden and
        // the button reads Try.
        val hasController = rewardedVideoController != null
        val rewardTextView = dialogView.findViewById<TextView>(R.id.watch_reward_text)
        rewardTextView.text = rewardText ?: Translations.localize("Watch a short video to unlock the feature")
        rewardTextView.visibility = if (hasController) View.VISIBLE else View.GONE
        val videoButton = dialogView.findViewById<Button>(R.id.watch_reward_video)
        videoButton.text = Translations.localize(if (hasController) "Watch video" else "Try")
        videoButton.setOnClickListener { view: View -> onWatchVideoClick(hasController, openFeatureCallback, dialog, view) }
      }
    }
    val notNowText = notNowText ?: Translations.localize("Not now")
    val s = SpannableString(notNowText)
    // Underlined over its full length so the text looks like a link. Hiding it through
    // isNotNowVisible still leaves the back key and outside touch able to cancel.
    s.setSpan(UnderlineSpan(), 0, s.length, 0)
    val notNowButton = dialogView.findViewById<TextView>(R.id.not_now)
    notNowButton.visibility = if (isNotNowVisible) View.VISIBLE else View.GONE
    notNowButton.text = s
    notNowButton.setOnClickListener { view: View -> onNotNowClick(dialog, view) }
    // Outside touches cancel rather than just dismiss, so they also reach onDialogCancelled and
    // the dismiss callback.
    dialog.setCanceledOnTouchOutside(true)
    dialog.show()
  }

  fun initRewardedVideo(rewardedVideoOwner: RewardedVideoOwner, interstitialOwner: InterstitialOwner) {
    // Must run before show for the video option to appear. The listener casts each finish event to
    // FinishEvent and forwards its success flag.
    val controller = RewardedVideoWithFallbackController(activity, rewardedVideoOwner, interstitialOwner)
    controller.onFinish.add(object: EventListener<Any> {
      override fun onEvent(e: Any?) {
        val event = e as RewardedVideoWithFallbackController.FinishEvent
        handleRewardResult(event.success)
      }
    } )
    this.rewardedVideoController = controller
  }

  fun setFullVersionText(text: String?) {
    fullVersionText = text
  }

  /**
   * Called when the dialog is cancelled, for instance by the "not now" link.
   */
  fun setDismissCallback(dismissCallback: Runnable?) {
    // Runs only from onDialogCancelled, never on plain dismissals such as Try or a reward result.
    this.dismissCallback = dismissCallback
  }
}
