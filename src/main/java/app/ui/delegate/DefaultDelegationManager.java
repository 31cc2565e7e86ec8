/*
 * View types are mapped to ViewHolderDelegates. getItemViewType asks each delegate whether it
 * handles an item and returns the view type of the first that does; if none does, it returns the
 * reserved fallback type when a click delegate is set, and throws otherwise. Creation, binding and
 * lifecycle calls find the delegate by the holder's view type through getDelegate, which maps the
 * fallback type to the click delegate. Creation and binding throw when no delegate matches, while
 * the lifecycle calls do nothing.
 */
package app.ui.delegate;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

/**
 * Keeps delegates by view type. The first delegate whose isForViewType accepts an item wins; an
 * item no delegate accepts goes to the click delegate, which acts as the fallback.
 */
public class DefaultDelegationManager<T> implements DelegationManager<T> {
    /**
     * Reserved: addDelegate rejects it, so only the click delegate is ever reached through this
     * type.
     */
    public static final int FALLBACK_VIEW_TYPE = Integer.MAX_VALUE - 1;

    /**
     * SparseArray keeps its keys sorted, so delegates are asked in ascending view-type order, not
     * in the order they were added.
     */
    public SparseArray<ViewHolderDelegate<T>> delegates = new SparseArray<>();
    public ClickDelegate<T> clickDelegate;

    @Override
    public DelegationManager<T> addDelegate(@NonNull ViewHolderDelegate<T> delegate) {
        // The next free view type, counted from the number of registered delegates.
        int viewType = delegates.size();
        // With types 0 and 2 taken, size is 2, 2 is taken, so 3 is used; with only 1 taken, size
        // is 1, 1 is taken, so 2 is used and 0 stays free.
        while (delegates.get(viewType) != null) {
            viewType++;
        }
        // An automatic type is always a free one, so this call never replaces an existing
        // delegate.
        return addDelegate(viewType, false, delegate);
    }

    @Override
    public DelegationManager<T> addDelegate(int viewType, @NonNull ViewHolderDelegate<T> delegate) {
        return addDelegate(viewType, false, delegate);
    }

    @Override
    public DelegationManager<T> addDelegate(int viewType, boolean allowReplacingDelegate, @NonNull ViewHolderDelegate<T> delegate) {
        if (delegate == null)
            throw new NullPointerException("ViewHolderDelegate is null");
        if (viewType == FALLBACK_VIEW_TYPE)
            throw new IllegalArgumentException("The view type " + viewType + " is reserved for the click delegate");
        // A second delegate for the same type is refused unless replacing is allowed, in which
        // case it takes over that type.
        if (!allowReplacingDelegate && delegates.get(viewType) != null)
            throw new IllegalArgumentException("A delegate is already registered for view type " + viewType);
        delegates.put(viewType, delegate);
        return this;
    }

    @Override
    public DelegationManager<T> removeDelegate(@NonNull ViewHolderDelegate<T> delegate) {
        // indexOfValue compares by identity, so only the first view type holding this exact
        // delegate is removed.
        int index = delegates.indexOfValue(delegate);
        if (index >= 0)
            delegates.removeAt(index);
        return this;
    }

    @Override
    public DelegationManager<T> removeDelegate(int viewType) {
        delegates.remove(viewType);
        return this;
    }

    @Override
    public int indexOfDelegate(@NonNull ViewHolderDelegate<T> delegate) {
        int index = delegates.indexOfValue(delegate);
        // Returns the view type, not the array index, and -1 when the delegate is not registered.
        return index < 0 ? -1 : delegates.keyAt(index);
    }

    @Override
    public int getItemViewType(@NonNull T items, int position) {
        // The first match in ascending key order wins, so a lower view type takes priority when
        // two delegates accept the same item.
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.valueAt(i).isForViewType(items, position))
                return delegates.keyAt(i);
        }
        if (clickDelegate != null)
            return FALLBACK_VIEW_TYPE;
        throw new NullPointerException("No ViewHolderDelegate added for item at position " + position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolderDelegate<T> delegate = getDelegate(viewType);
        if (delegate == null)
            throw new NullPointerException("No ViewHolderDelegate added for view type " + viewType);
        RecyclerView.ViewHolder holder = delegate.createViewHolder(parent);
        // A delegate that returns a null holder is reported here rather than later inside
        // RecyclerView.
        if (holder == null)
            throw new NullPointerException("ViewHolder returned from " + delegate + " for view type " + viewType + " is null");
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull T items, int position, @NonNull RecyclerView.ViewHolder holder, List payloads) {
        ViewHolderDelegate<T> delegate = getDelegate(holder.getItemViewType());
        if (delegate == null)
            throw new NullPointerException("No ViewHolderDelegate added for view type " + holder.getItemViewType());
        // A null payload list means a full rebind.
        delegate.bindViewHolder(items, position, holder, payloads != null ? payloads : Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(@NonNull T items, int position, @NonNull RecyclerView.ViewHolder holder) {
        // A null payload list turns into an empty list in the four-argument overload, which means
        // a full bind.
        onBindViewHolder(items, position, holder, null);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        ViewHolderDelegate<T> delegate = getDelegate(holder.getItemViewType());
        // A holder whose delegate was removed after creation is skipped here and in the other
        // lifecycle calls.
        if (delegate != null)
            delegate.onViewRecycled(holder);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        ViewHolderDelegate<T> delegate = getDelegate(holder.getItemViewType());
        if (delegate != null)
            delegate.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        ViewHolderDelegate<T> delegate = getDelegate(holder.getItemViewType());
        if (delegate != null)
            delegate.onViewDetachedFromWindow(holder);
    }

    @Override
    public boolean onFailedToRecycleView(@NonNull RecyclerView.ViewHolder holder) {
        ViewHolderDelegate<T> delegate = getDelegate(holder.getItemViewType());
        // With no delegate the answer is false, which leaves the holder unrecycled, as
        // RecyclerView does by default.
        return delegate != null && delegate.onFailedToRecycleView(holder);
    }

    @Override
    public DelegationManager<T> setClickDelegate(@Nullable ClickDelegate<T> clickDelegate) {
        this.clickDelegate = clickDelegate;
        return this;
    }

    @Nullable
    @Override
    public ClickDelegate<T> getClickDelegate() {
        return clickDelegate;
    }

    /**
     * Looks a delegate up by view type; the reserved fallback type gives the click delegate.
     */
    @Nullable
    @Override
    public ViewHolderDelegate<T> getDelegate(int index) {
        // If no click delegate is set, this returns null, and onCreateViewHolder and
        // onBindViewHolder then throw for the fallback type.
        if (index == FALLBACK_VIEW_TYPE)
            return clickDelegate;
        return delegates.get(index);
    }
}
