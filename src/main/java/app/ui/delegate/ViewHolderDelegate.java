/*
 * Contract for one row kind. isForViewType decides from the collection and position whether this
 * delegate handles the row, createViewHolder builds its holder and bindViewHolder fills it. The
 * remaining methods mirror RecyclerView's holder lifecycle callbacks.
 */
package app.ui.delegate;

import androidx.annotation.NonNull;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public interface ViewHolderDelegate<T> {



    boolean isForViewType(@NonNull T items, int pos);

    @NonNull
    RecyclerView.ViewHolder createViewHolder(@NonNull ViewGroup parent);

    void bindViewHolder(@NonNull T items, int pos, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads);

    void onViewRecycled(@NonNull RecyclerView.ViewHolder viewHolder);

    boolean onFailedToRecycleView(@NonNull RecyclerView.ViewHolder viewHolder);

    void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder viewHolder);

    void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder viewHolder);
}
