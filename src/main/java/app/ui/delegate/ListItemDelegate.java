/*
 * Delegate over a List that narrows each call to a single element. isForItem sees the element at
 * the position, and bindItem receives that element cast to I, with the holder cast to VH.
 */
package app.ui.delegate;

import androidx.annotation.NonNull;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class ListItemDelegate<I extends T, T, VH extends RecyclerView.ViewHolder> extends BaseDelegate<List<T>> {

    @Override
    public final boolean isForViewType(@NonNull List<T> items, int pos) {

        return isForItem(items.get(pos), items, pos);
    }

    public abstract boolean isForItem(@NonNull T item, @NonNull List<T> items, int i);

    @Override
    @NonNull
    public abstract VH createViewHolder(@NonNull ViewGroup parent);

    @Override
    public final void bindViewHolder(@NonNull List<T> items, int pos, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {

        // Both casts are unchecked. A wrong element or holder type shows up as a
        // ClassCastException once the subclass's bindItem runs.
        bindItem((I) items.get(pos), (VH) holder, payloads);
    }

    public abstract void bindItem(@NonNull I item, @NonNull VH holder, @NonNull List<Object> payloads);
}
