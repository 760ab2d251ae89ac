/*
 * Binds a list row with its divider and message hidden and a localized Retry button that notifies
 * the optional RetryListener when clicked.
 */
package image.loading

import android.view.View
import android.widget.Button
import i18n.Translations
import ui.ViewUtil
import yo.app.R

/**
 * Simple retry view holder.
 */
class RetryViewHolder(itemView: View, private val listener: RetryListener?) : BaseViewHolder(itemView) {
    override fun bind() {
        val divider = itemView.findViewById<View>(R.id.divider)
        ViewUtil.setVisible(divider, false)

        val message = itemView.findViewById<View>(R.id.message)
        ViewUtil.setVisible(message, false)

        val button = itemView.findViewById<Button>(R.id.button)
        button.text = Translations.localize("Retry")
        button.setOnClickListener { v: View? -> onRetryClicked(this, v) }
    }

    private fun onRetryClicked(holder: RetryViewHolder, v: View?) {
        // With a null listener, clicks do nothing.
        holder.listener?.onRetry()
    }

    interface RetryListener {
        fun onRetry()
    }
}
