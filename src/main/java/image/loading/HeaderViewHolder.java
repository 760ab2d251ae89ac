/*
 * Keeps the header row's view and, on each bind, hands it with the current item to the callback,
 * so all filling logic lives with the owner. setItem must come before bind, or the callback sees
 * the previous or a null item.
 */
package image.loading;

import android.view.View;

import landscape.LandscapeChangedEvent;

/** The landscape card's header row; the owning screen fills it when it binds. */
public class HeaderViewHolder extends BaseViewHolder {
    private final Callback callback;
    private LandscapeChangedEvent item;

    public HeaderViewHolder(View itemView, Callback callback) {
        super(itemView);
        this.callback = callback;
    }

    /** Null when the row is recycled. */
    public void setItem(LandscapeChangedEvent item) {
        this.item = item;
    }

    @Override
    public void bind() {
        callback.onBindHeader(itemView, item);
    }

    public interface Callback {
        /** The header's views are ready to fill, for example by ServerInfoFragment.bindView. */
        void onBindHeader(View view, LandscapeChangedEvent item);
    }
}
