/*
 * A row with no data: bind() does nothing, so binding it again changes nothing.
 */
package image.loading;

import android.view.View;

/** The progress row; its view animates by itself, so there is nothing to bind. */
public class LoadingViewHolder extends BaseViewHolder {
    public LoadingViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind() {
    }
}
