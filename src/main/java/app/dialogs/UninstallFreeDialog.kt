/*
 * Builds a dialog that cannot be cancelled and asks the user to remove the free edition. Back and
 * outside taps don't close it. Its one button starts the system uninstall screen through
 * ACTION_DELETE with a package: URI. The title and the button share one localized text.
 */
package app.dialogs

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import i18n.Translations

object UninstallFreeDialog {
    @JvmStatic
    fun createUninstallDialog(activity: Activity): AlertDialog {
        val builder = AlertDialog.Builder(activity)
        val message = """
               ${Translations.localize("You have both Full and Free editions of YoWindow installed.")}
               ${Translations.localize("Please, uninstall YoWindow Free, to avoid the confusion.")}
               """
        val title = Translations.localize("Uninstall \"YoWindow Free\"")
        // trimIndent strips the raw string's shared indentation and the blank first and last
        // lines.
        builder.setMessage(message.trimIndent())
            .setCancelable(false)
            .setTitle(title)
            .setPositiveButton(Translations.localize("Uninstall \"YoWindow Free\"")) { _, _ ->
                activity.startActivity(Intent(Intent.ACTION_DELETE, Uri.fromParts("package", "yo.app.free", null)))
                // Finishing right after startActivity leaves the uninstall screen on top; the
                // activity does not wait for its result.
                activity.finish()
            }
        return builder.create()
    }
}
