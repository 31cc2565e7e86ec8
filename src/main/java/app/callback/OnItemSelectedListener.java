/*
 * Callback interface that passes the selected HeadItem to its implementer.
 */
package app.callback;

import com.alnovel.android.pocketpro.bean.HeadItem;

public interface OnItemSelectedListener {

    void onItemSelected(HeadItem headItem);
}
