/*
 * Shows at most one footer row whose layout follows a FooterState: no row in the default state, a
 * retry row for ERROR and a loading row for PROGRESS. setState stores the state and refreshes the
 * whole list. The state's ordinal serves as the view type, and onCreateViewHolder turns it back
 * into a state to choose the layout.
 */
package image.loading

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import core.Log
import state.FooterState
import ui.ViewUtil
import yo.app.R

class FooterAdapter : RecyclerView.Adapter<BaseViewHolder>() {
    private var listener: RetryViewHolder.RetryListener? = null
    private var state = FooterState.DEFAULT

    override fun onBindViewHolder(viewHolder: BaseViewHolder, i: Int) {
        viewHolder.bind()
    }

    override fun getItemCount(): Int {
        // The footer row exists only outside the default state, so DEFAULT leaves this adapter
        // empty.
        return if (state == FooterState.DEFAULT) 0 else 1
    }

    override fun getItemViewType(i: Int): Int {
        // onCreateViewHolder decodes this ordinal with fromOrdinal, so any state other than ERROR
        // or PROGRESS that has a row makes view creation throw.
        return state.ordinal
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): BaseViewHolder {
        Log.debug("FooterViewAdapter", "onCreateViewHolder: state=$i")
        val state = FooterState.fromOrdinal(i)
        when (state) {
            FooterState.ERROR -> {
                val view = ViewUtil.getInflater(parent).inflate(R.layout.error_item_layout, parent, false)
                // The holder gets the listener held at this moment; a later setListener changes
                // only this adapter's field.
                return RetryViewHolder(view, listener)
            }
            FooterState.PROGRESS -> {
                var view = ViewUtil.getInflater(parent).inflate(R.layout.loading_item_layout, parent, false)
                return LoadingViewHolder(view)
            }
            else -> throw IllegalArgumentException("Not implemented")
        }
    }

    fun setListener(listener: RetryViewHolder.RetryListener?) {
        this.listener = listener
    }

    fun setState(value: FooterState) {
        state = value
        notifyDataSetChanged()
    }
}
