/*
 * Supplies a single header row whose view and holder are inflated once and then returned on every
 * create call. The holder is bound once; rebind clears the flag and requests a refresh of position
 * 0 so that the next bind call runs again.
 */
package image.loading

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ui.ViewUtil
import yo.app.R

class HeaderAdapter(private val callback: HeaderViewHolder.Callback) : RecyclerView.Adapter<HeaderViewHolder>() {
    private var headerView: View? = null
    private var headerHolder: HeaderViewHolder? = null
    /**
     * onBindViewHolder binds only while this is false, and only rebind resets it, so repeated
     * binds caused by scrolling do no work.
     */
    private var bound: Boolean = false

    override fun onBindViewHolder(holder: HeaderViewHolder, i: Int) {
        if (!bound) {
            bound = true
            holder.bind()
        }
    }

    override fun getItemCount(): Int {
        return 1
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): HeaderViewHolder {
        // The header view is inflated once and reused
        if (headerView == null) {
            val view = ViewUtil.getInflater(parent)
                .inflate(R.layout.landscape_card_header_view_item, parent, false)
            headerView = view
            // The holder is marked non-recyclable because the pool must not hand this one shared
            // instance to another position.
            headerHolder = HeaderViewHolder(view, callback).apply { setIsRecyclable(false) }
        }
        return checkNotNull(headerHolder)
    }

    override fun onViewRecycled(holder: HeaderViewHolder) {
        // Clears the holder's item if the holder is recycled anyway.
        holder.setItem(null)
        super.onViewRecycled(holder)
    }

    fun rebind() {
        bound = false
        notifyItemChanged(0)
    }
}
