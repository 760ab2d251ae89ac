/*
 * Common supertype, so rows of every kind are filled the same way, through bind() alone.
 */
package image.loading;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A list row that fills its views in bind(). */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind();
}
