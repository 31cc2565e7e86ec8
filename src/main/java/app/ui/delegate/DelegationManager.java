/*
 * Contract for the registry that maps view types to ViewHolderDelegates and routes the adapter's
 * calls to them. It also holds an optional ClickDelegate, reached through its own setter and
 * getter.
 */
package app.ui.delegate;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public interface DelegationManager<T> {
     /**
      * Registration methods return a DelegationManager, so calls can be chained. The overloads
      * also take an explicit view type and a flag for whether an existing delegate for that type
      * may be replaced.
      */
     DelegationManager<T> addDelegate(@NonNull ViewHolderDelegate<T> delegate);
     DelegationManager<T> addDelegate(int viewType, @NonNull ViewHolderDelegate<T> delegate);

     DelegationManager<T> addDelegate(int viewType, boolean allowReplacingDelegate, @NonNull ViewHolderDelegate<T> delegate);

     DelegationManager<T> removeDelegate(@NonNull ViewHolderDelegate<T> delegate);

     DelegationManager<T> removeDelegate(int viewType);

     int indexOfDelegate(@NonNull ViewHolderDelegate<T> delegate);

     /**
      * Takes the whole items collection plus a position, because delegates decide from the
      * collection.
      */
     int getItemViewType(@NonNull T items, int position);

     @NonNull
     RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType);

     /**
      * DelegatingAdapter passes null payloads through this method from its two-argument bind.
      */
     void onBindViewHolder(@NonNull T items, int position, @NonNull RecyclerView.ViewHolder holder, List payloads);

     void onBindViewHolder(@NonNull T items, int position, @NonNull RecyclerView.ViewHolder holder);

     void onViewRecycled(@NonNull RecyclerView.ViewHolder holder);

     void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder);

     void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder);

     boolean onFailedToRecycleView(@NonNull RecyclerView.ViewHolder holder);

     DelegationManager<T> setClickDelegate(@Nullable ClickDelegate<T> clickDelegate);

    @Nullable
    ClickDelegate<T> getClickDelegate();

    @Nullable
    ViewHolderDelegate<T> getDelegate(int index);
}
