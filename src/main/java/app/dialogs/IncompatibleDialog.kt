/*
 * Builds an alert, without showing it, saying this build does not run on the device and offering
 * the store page. Its button opens StoreUtil.productPageUrl through Browser.open. Any dismissal
 * finishes the activity, so the caller's screen ends with the dialog.
 */
package app.dialogs

import android.app.Activity
import android.app.AlertDialog
import android.net.Uri
import app.browser.Browser
import i18n.Translations
import app.store.StoreUtil

object IncompatibleDialog {
    @JvmStatic
    fun createIncompatibleDialog(activity: Activity, debugMark: String): AlertDialog {
        val builder = AlertDialog.Builder(activity)
        // debugMark is appended to the title so the trigger of this dialog is visible.
        val title = ":( $debugMark"
        builder.setMessage(
            "${Translations.localize("This version of the app is not compatible with your device.")} ${Translations.localize("Please, install YoWindow from Google Play.")}"
        )
        builder.setTitle(title)
        builder.setPositiveButton(Translations.localize("Open Google Play")) { _, _ ->
            val url = Uri.parse(StoreUtil.productPageUrl)
            Browser.open(activity, url)
        }
        val dialog = builder.create()
        // Every dismissal finishes the activity, including the automatic one after the store
        // button opens the page.
        dialog.setOnDismissListener {
            activity.finish()
        }
        return dialog
    }
}
