package app.widget;

import app.callback.OnIndexChangedListener;

import java.util.ArrayList;

/**
 * A picker of string items that reports the selected index.
 */
public interface ChooseView {

    int getCurrentPosition();

    void setData(ArrayList<String> data);

    void setMoveEventAbility(boolean moveEnabled);

    void setOnSelectedListener(OnIndexChangedListener onSelectedListener);

    void setSelectPosition(int selectedIndex);
}
