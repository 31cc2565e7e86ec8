/*
 * Abstract ViewHolderDelegate that answers every holder lifecycle callback with a no-op.
 * Subclasses supply only isForViewType, createViewHolder and bindViewHolder.
 */
package app.ui.delegate;

import androidx.annotation.NonNull;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseDelegate<T> implements ViewHolderDelegate<T> {

    /**
     * Default no-op view holder callbacks
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder viewHolder) {
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder viewHolder) {
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder viewHolder) {
    }

    @Override
    public boolean onFailedToRecycleView(@NonNull RecyclerView.ViewHolder viewHolder) {
        // False tells RecyclerView not to reuse a view whose transient state kept it from being
        // recycled.
        return false;
    }
}
