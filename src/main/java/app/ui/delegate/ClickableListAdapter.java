/*
 * List adapter whose click listener is handed to the manager's click delegate.
 */
package app.ui.delegate;

import java.util.List;

public class ClickableListAdapter<T extends List<?>> extends DelegatingListAdapter<T> {

    public ClickableListAdapter() {
        super();
    }

    public void setClickListener(ItemClickListener<T> listener){
        // If no click delegate is registered, the listener is dropped.
        if(delegationManager.getClickDelegate()!=null)
            delegationManager.getClickDelegate().setListener(listener);
    }
}
