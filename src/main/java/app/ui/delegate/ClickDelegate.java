/*
 * Delegate that claims every item and, on each bind, wires the item view's click and long click to
 * an ItemClickListener.
 */
package app.ui.delegate;

import androidx.annotation.NonNull;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class ClickDelegate<T> extends BaseDelegate<T> {
    public ItemClickListener<T> listener;

    @Override
    public final boolean isForViewType(@NonNull T item, int pos) {
        // Final and always true, so this delegate matches every position.
        return true;
    }

    public void setListener(ItemClickListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public void bindViewHolder(@NonNull final T item, final int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so a listener set after binding still
                // receives clicks.
                if (listener != null)
                    listener.onItemClick(item, position);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(item, position);
                    // The long press is consumed only when a listener handled it. With no
                    // listener, false lets the event pass on.
                    return true;
                } else {
                    return false;
                }
            }
        });
    }
}
