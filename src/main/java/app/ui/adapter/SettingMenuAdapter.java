/*
 * Shows settings rows of three kinds, each built from one SettingMenuBean in menuList: a switch, a
 * mark text with a button, or a plain button. Full binds lay out each row by its type and
 * subscribe throttled click handlers that report to SettingMenuListener. The setters ending in 2
 * change one bean and post a Bundle payload whose key makes the partial bind refresh only that
 * view. Button colours and touch blocking follow the bean's clickable flag, and
 * SettingMenuItemDecoration adds gaps and short left-hand separators around the mark row.
 */
package app.ui.adapter;

import androidx.annotation.NonNull;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.bean.SettingMenuBean;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import app.common.Logger;
import app.util.DensityUtil;
import app.util.ViewClickObservable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SettingMenuAdapter extends RecyclerView.Adapter<SettingMenuAdapter.SettingMenuViewHolder> {
    public static final String TAG = "SettingMenuAdapter";
    /**
     * Payload keys read by the partial bind. Only the presence of a key matters; the empty string
     * stored under it is never read.
     */
    public static final String ACTION_UPDATE_BTN_TEXT = "action_update_btn_text";
    public static final String ACTION_UPDATE_SWITCH_STATE = "action_update_switch_state";
    public static final String ACTION_UPDATE_MARK_TEXT = "action_update_mark_text";
    public static final String ACTION_UPDATE_BTN_CLICKABLE = "action_update_btn_clickable";
    public static final String ACTION_RED_DOT_VISIBILITY = "action_red_dot_visibility";
    public Context context;
    public SettingMenuListener listener;
    /**
     * Held by reference: setMenuList stores the caller's list itself, and the setters change its
     * beans in place.
     */
    public ArrayList<SettingMenuBean> menuList = new ArrayList<>();

    public SettingMenuAdapter(Context context) {
        this.context = context;
    }

    @Override
    @NonNull
    public SettingMenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_setting_menu, parent, false);
        return new SettingMenuViewHolder(v);
    }

    /**
     * Full bind: the type branch sets which of the switch, mark and button are visible. The button
     * state, red dot and title are then applied to every type, and click handlers are subscribed
     * for this position.
     */
    @Override
    public void onBindViewHolder(@NonNull SettingMenuViewHolder holder, int position) {
        SettingMenuBean bean = menuList.get(position);

        switch (menuList.get(position).getType()) {
            case 0: // switch item
                bindSwitchItem(holder, bean);
                break;
            case 1: // mark item
                bindMarkItem(holder, bean);
                break;
            case 2: // button item
                bindButtonItem(holder, bean);
                break;
            default:
                break;
        }

        applyButtonState(holder,menuList.get(position).isClickable());

        Logger.info(TAG, "onBindViewHolder: " + menuList.get(position).isClickable());
        Logger.info(TAG, "onBindViewHolder: " + menuList.get(position).isRedTipVisible());
        if ( menuList.get(position).isRedTipVisible()){
            holder.redDot.setVisibility(View.VISIBLE);
        } else {
            holder.redDot.setVisibility(View.GONE);
        }

            holder.titleView.setText(menuList.get(position).getResMenuTitle());

        bindClickListeners(holder, position);
    }

    @Override
    public int getItemCount() {
        return menuList.size();
    }


    public void setMenuList(ArrayList<SettingMenuBean> settingMenuList) {
        if (settingMenuList == null) {
            return;
        }
        this.menuList = settingMenuList;
        notifyDataSetChanged();
    }

    /**
     * Refreshes only the switch view, through the payload bind.
     */
    public void setOpened2(int position, boolean isChecked) {
        menuList.get(position).setOpened(isChecked);
        Bundle payload = new Bundle();
        payload.putString(ACTION_UPDATE_SWITCH_STATE, "");
        notifyItemChanged(position, payload);
    }

    /**
     * Sets the red tip and the clickable flag to the same value, then does a full rebind without a
     * payload.
     */
    public void setRedTipVisible2(int position, boolean isChecked) {
        menuList.get(position).setRedTipVisible(isChecked);
        menuList.get(position).setClickable(isChecked);
        notifyItemChanged(position);
    }



    /**
     * Posts nothing when the flag already holds the requested value, which avoids a rebind.
     */
    public void setClickable2(int position, boolean clickable) {
        if (menuList.get(position).isClickable() != clickable) {
            menuList.get(position).setClickable(clickable);
            Bundle payload = new Bundle();
            payload.putString(ACTION_UPDATE_BTN_CLICKABLE, "");
            notifyItemChanged(position, payload);
        }
    }

    public void setMenuMark2(int position, String mark) {
        menuList.get(position).setMenuMark(mark);
        Bundle payload = new Bundle();
        payload.putString(ACTION_UPDATE_MARK_TEXT, "");
        notifyItemChanged(position, payload);
    }

    public void setMenuButtonText2(int position, String buttonText) {
        menuList.get(position).setMenuButtonText(buttonText);
        Bundle payload = new Bundle();
        payload.putString(ACTION_UPDATE_BTN_TEXT, "");
        notifyItemChanged(position, payload);
    }

    public void setListener(SettingMenuListener listener) {
        this.listener = listener;
    }

    /**
     * Each payload is cast to Bundle, so notify calls that carry a payload must pass Bundles. Each
     * recognised key is handled, so one Bundle can refresh several views. An empty list leads to a
     * full rebind.
     */
    @Override
    public void onBindViewHolder(@NonNull SettingMenuViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }
        for (Object o : payloads) {
            for (String key : ((Bundle) o).keySet()) {
                if (ACTION_UPDATE_BTN_TEXT.equals(key)) {
                    holder.button.setText(menuList.get(position).getMenuButtonText());
                } else if (ACTION_UPDATE_SWITCH_STATE.equals(key)) {
                    holder.switchView.setChecked(menuList.get(position).isOpened());
                } else if (ACTION_UPDATE_BTN_CLICKABLE.equals(key)) {
                    applyButtonState(holder, menuList.get(position).isClickable());
                } else if (ACTION_RED_DOT_VISIBILITY.equals(key)) {
                    applyButtonState(holder, menuList.get(position).isClickable());
                    if ( menuList.get(position).isRedTipVisible()){
                        holder.redDot.setVisibility(View.VISIBLE);
                    } else {
                        holder.redDot.setVisibility(View.GONE);
                    }
                }
            }
        }

    }


    /**
     * Clickable buttons get the dark text and the normal stroke background; the others get grey
     * text and the unclickable background. The touch listener set here decides whether touches
     * reach the button at all.
     */
    private void applyButtonState(SettingMenuViewHolder holder,boolean isClickable){
        if (isClickable) {
            holder.button.setTextColor(context.getResources().getColor(R.color.gray_3f4245));
            holder.button.setBackground(context.getResources().getDrawable(R.drawable.bg_white_corners_gray_stroke_radius_2));
        } else {
            holder.button.setTextColor(context.getResources().getColor(R.color.gray_c4c4c4));
            holder.button.setBackground(context.getResources().getDrawable(R.drawable.bg_white_corners_gray_stroke_unclickable));
        }
        setButtonTouchBlocked(isClickable, holder);
    }

    /**
     * Switch rows hide both the button and the mark.
     */
    private void bindSwitchItem(SettingMenuViewHolder holder, SettingMenuBean bean) {
        holder.switchView.setVisibility(View.VISIBLE);
        holder.button.setVisibility(View.GONE);
        holder.markView.setVisibility(View.GONE);
        holder.switchView.setChecked(bean.isOpened());
    }

    /**
     * Mark rows show both the mark and the button. A null text leaves the view's previous text,
     * which a recycled row may carry over from another item.
     */
    private void bindMarkItem(SettingMenuViewHolder holder, SettingMenuBean bean) {
        holder.button.setVisibility(View.VISIBLE);
        holder.markView.setVisibility(View.VISIBLE);
        holder.switchView.setVisibility(View.GONE);
        if (bean.getMenuMarkText() != null) {
            holder.markView.setText(bean.getMenuMarkText());
        }
        if (bean.getMenuButtonText() != null) {
            holder.button.setText(bean.getMenuButtonText());
        }

    }

    private void bindButtonItem(SettingMenuViewHolder holder, SettingMenuBean bean) {
        holder.button.setVisibility(View.VISIBLE);
        holder.switchView.setVisibility(View.GONE);
        holder.markView.setVisibility(View.GONE);
        if (bean.getMenuButtonText() != null) {
            holder.button.setText(bean.getMenuButtonText());
        }
    }

    /**
     * Each stream lets the first click through and drops further clicks for the next 2000 ms: for
     * clicks at 0, 1500 and 2100 ms, only those at 0 and 2100 pass. The switch handler reads the
     * switch state after the click, stores it in the bean, rebinds the row and then tells the
     * listener. Both handlers use the position from this bind.
     */
    @SuppressLint("CheckResult")
    private void bindClickListeners(final SettingMenuViewHolder holder, final int position) {
        Observable.create(new ViewClickObservable(holder.switchView))
                .throttleFirst(2000, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<View>() {
                    @Override
                    public void accept(View v) {
                        boolean switchState = holder.switchView.isChecked();
                        menuList.get(position).setOpened(switchState);
                        SettingMenuAdapter.this.notifyItemChanged(position);
                        listener.onSwitchChanged(switchState, position);
                    }
                });

        Observable.create(new ViewClickObservable(holder.button))
                .throttleFirst(2000, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<View>() {
                    @Override
                    public void accept(View v) {
                        listener.onItemClicked(position);
                    }
                });

    }

    /**
     * Returning true consumes every touch, so a non-clickable button never registers a press or a
     * click. Returning false lets the button handle touches normally.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setButtonTouchBlocked(final boolean isClickable, SettingMenuViewHolder holder) {
        holder.button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !isClickable;
            }
        });
    }

    public interface SettingMenuListener {
        void onItemClicked(int position);

        void onSwitchChanged(boolean state, int position);
    }

    /**
     * Looks up each row's views once, when the row is inflated.
     */
    public static class SettingMenuViewHolder extends RecyclerView.ViewHolder {
        public Button button;
        public Switch switchView;
        public TextView markView;
        public TextView titleView;
        public View redDot;

        public SettingMenuViewHolder(@NonNull View v) {
            super(v);
            titleView = v.findViewById(R.id.tv_menu_title);
            switchView = v.findViewById(R.id.sw_menu_switch);
            button = v.findViewById(R.id.btn_item);
            markView = v.findViewById(R.id.tv_item_mark);
            redDot = v.findViewById(R.id.view_red_dot);
        }

    }

    /**
     * Spaces the rows and draws short separators. sectionPosition is worked out once, from the
     * list given to the constructor, so later list changes do not move it.
     */
    public static class SettingMenuItemDecoration extends RecyclerView.ItemDecoration {
        public Context context;
        public Paint paint;
        public int sectionPosition = -1;

        public SettingMenuItemDecoration(Context context, ArrayList<SettingMenuBean> menuList) {
            this.context = context;
            paint = new Paint();
            paint.setColor(context.getResources().getColor(R.color.wight_ffffff));
            // Keeps the index of the last mark row, or -1 when there is none; types [0, 0, 1, 2]
            // give 2.
            for (int i = 0; i < menuList.size(); i++) {
                if (menuList.get(i).getType() == 1) {
                    sectionPosition = i;
                }
            }
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            {
                int position = parent.getChildAdapterPosition(view);
                // The mark row gets 15 dp above and below it; every other row gets a 1 dp gap
                // under it, which onDraw partly fills.
                if (position == sectionPosition) {
                    outRect.set(0, DensityUtil.dpToPx(context, 15), 0, DensityUtil.dpToPx(context, 15));
                } else {
                    outRect.set(0, 0, 0, DensityUtil.dpToPx(context, 1));
                }
            }
        }

        @Override
        public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.onDraw(c, parent, state);
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(childView);
                int left = DensityUtil.dpToPx(context, 12);
                // Paints the left 12 dp of the 1 dp gap under each row except the mark row, the
                // row above it and the last row. With the mark row at 2 in five rows, only rows 0
                // and 3 get a stroke.
                if (position != sectionPosition && position != sectionPosition - 1 && position != state.getItemCount() - 1) {
                    c.drawRect(0, childView.getBottom(), left, childView.getBottom() + DensityUtil.dpToPx(context, 1), paint);
                }
            }
        }
    }
}
