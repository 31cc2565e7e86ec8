/*
 * RecyclerView adapter that holds the items and forwards view type lookup, holder creation,
 * binding and every holder lifecycle callback to a DelegationManager. It passes the items along
 * wherever the manager needs them. It does not define getItemCount, so subclasses such as
 * DelegatingListAdapter supply it.
 */
package app.ui.delegate;

import androidx.annotation.NonNull;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class DelegatingAdapter<T> extends RecyclerView.Adapter {
    /**
     * Null until setItems is called. Subclasses count rows from it.
     */
    public T items;
    public DelegationManager<T> delegationManager;

    public DelegatingAdapter() {
        this(new DefaultDelegationManager());
    }

    public DelegatingAdapter(@NonNull DelegationManager<T> adapterDelegatesManager) {
        // A null manager fails here at construction rather than on the first layout pass.
        if (adapterDelegatesManager == null)
            throw new NullPointerException("AdapterDelegatesManager is null");
        delegationManager = adapterDelegatesManager;
    }

    @Override
    public int getItemViewType(int position) {
        return delegationManager.getItemViewType(items, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return delegationManager.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {

        delegationManager.onBindViewHolder(items, position, holder, payloads);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // RecyclerView binds through the payloads overload above, and this form forwards null as
        // the payloads.
        delegationManager.onBindViewHolder(items, position, holder, null);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        delegationManager.onViewRecycled(holder);
    }

    @Override
    public boolean onFailedToRecycleView(@NonNull RecyclerView.ViewHolder holder) {
        return delegationManager.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        delegationManager.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        delegationManager.onViewDetachedFromWindow(holder);
    }

    public T getItems() {
        return items;
    }

    /**
     * Only stores the reference and makes no notify call, so the caller must refresh the adapter
     * afterwards.
     */
    public void setItems(T items) {
        this.items = items;
    }
}
