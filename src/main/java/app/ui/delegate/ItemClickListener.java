/*
 * Receives taps and long presses with the bound item and its adapter position.
 */
package app.ui.delegate;

public interface ItemClickListener<T> {
    void onItemClick(T item, int position);
    void onItemLongClick(T item, int position);
}
