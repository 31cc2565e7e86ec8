/*
 * Delegating adapter over a List, whose item count is the size of the list.
 */
package app.ui.delegate;

import androidx.annotation.NonNull;

import java.util.List;

public class DelegatingListAdapter<T extends List<?>> extends DelegatingAdapter<T> {
    public DelegatingListAdapter() {
        super();
    }

    public DelegatingListAdapter(@NonNull DelegationManager<T> delegationsManager) {
        super(delegationsManager);
    }

    @Override
    public int getItemCount() {
        // A null list counts as 0 items, so the adapter shows nothing before setItems.
        return (items == null) ? 0 : items.size();
    }
}
