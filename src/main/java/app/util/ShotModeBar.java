/*
 * Fills a horizontal LinearLayout with one ImageView per option of a camera setting group and
 * reports taps to an OnItemSelectedListener. selectMode stores the value to highlight, replaces
 * items with the group picked by a mode number and renders it. An item shows its chosen drawable
 * when its chooseId equals currentMode. Each fill method clears both the container and the list
 * first, so only one group is shown at a time.
 */
package app.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.callback.OnItemSelectedListener;

import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.bean.HeadItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 相机模式选择信息栏
 */
public class ShotModeBar {
    /**
     * Option ids as the fill methods group them: 1–4 timer, 5–6 slow motion, 7–9 resolution, 10–11
     * exposure, 12–15 the FPV group, 16–17 general.
     */
    public static final int ITEM_OFF = 1;
    public static final int ITEM_3S = 2;
    public static final int ITEM_5S = 3;
    public static final int ITEM_7S = 4;
    public static final int ITEM_SLO_8X = 5;
    public static final int ITEM_SLO_4X = 6;
    public static final int ITEM_1080_30 = 7;
    public static final int ITEM_1080_60 = 8;
    public static final int ITEM_4K_30 = 9;
    public static final int ITEM_EXPOSURE_M = 10;
    public static final int ITEM_EXPOSURE_A = 11;
    public static final int ITEM_FPV = 12;
    public static final int ITEM_LOCK = 13;
    public static final int ITEM_FOLLOW = 14;
    public static final int ITEM_HF = 15;
    public static final int ITEM_SETTING = 16;
    public static final int ITEM_GENERAL = 17;

    /**
     * Compared with each item's chooseId to decide which drawable it shows.
     */
    public int currentMode;
    public List<HeadItem> items;
    public Context context;
    public LinearLayout container;

    /**
     * Read only when a view is created, so setRotated must run before selectMode to affect the
     * shown icons.
     */
    public boolean rotated = false;

    /**
     * Must be set before the first tap, because onClick calls it without a null check.
     */
    public OnItemSelectedListener listener;

    public ShotModeBar(LinearLayout container, Context context) {
        this.container = container;
        this.context = context;
        this.items = new ArrayList<>();
    }

    private void fillTimerItems() {
        // Views and items are both cleared so the group being added replaces the previous one.
        container.removeAllViews();
        items.clear();
        items.add(new HeadItem(ITEM_OFF, R.drawable.icon_shot_off_selection, R.drawable.icon_shot_off, 0, ""));
        items.add(new HeadItem(ITEM_3S, R.drawable.icon_shot_3s_selection, R.drawable.icon_shot_3s, 0, ""));
        items.add(new HeadItem(ITEM_5S, R.drawable.icon_shot_5s_selection, R.drawable.icon_shot_5s, 0, ""));
        items.add(new HeadItem(ITEM_7S, R.drawable.icon_shot_7s_selection, R.drawable.icon_shot_7s, 0, ""));
    }

    private void fillSloItems() {
        container.removeAllViews();
        items.clear();
        items.add(new HeadItem(ITEM_SLO_8X, R.drawable.icon_shot_slo_8x_selection, R.drawable.icon_shot_slo_8x, R.drawable.icon_shot_slo_8x_big, ""));
        items.add(new HeadItem(ITEM_SLO_4X, R.drawable.icon_shot_slo_4x_selection, R.drawable.icon_shot_slo_4x, R.drawable.icon_shot_slo_4x_big, ""));
    }

    private void fillResolutionItems() {
        container.removeAllViews();
        items.clear();
        items.add(new HeadItem(ITEM_1080_30, R.drawable.icon_shot_1080_30_selection, R.drawable.icon_shot_1080_30, R.drawable.icon_shot_1080_30_big, ""));
        items.add(new HeadItem(ITEM_1080_60, R.drawable.icon_shot_1080_60_selection, R.drawable.icon_shot_1080_60, R.drawable.icon_shot_1080_60_big, ""));
        items.add(new HeadItem(ITEM_4K_30, R.drawable.icon_shot_4k_30_selection, R.drawable.icon_shot_4k_30, R.drawable.icon_shot_4k_30_big, ""));
    }

    private void fillExposureItems() {
        container.removeAllViews();
        items.clear();
        items.add(new HeadItem(ITEM_EXPOSURE_M, R.drawable.icon_shot_exposure_m_selection, R.drawable.icon_shot_exposure_, 0, ""));
        items.add(new HeadItem(ITEM_EXPOSURE_A, R.drawable.icon_shot_exposure_a_selection, R.drawable.icon_shot_exposure_a, 0, ""));
    }

    private void fillFpvItems() {
        container.removeAllViews();
        items.clear();
        items.add(new HeadItem(ITEM_FPV, R.drawable.icon_shot_fpv_selection, R.drawable.icon_shot_fpv, R.drawable.icon_shot_fpv_big, ""));
        items.add(new HeadItem(ITEM_LOCK, R.drawable.icon_shot_lock_selection, R.drawable.icon_shot_lock, R.drawable.icon_shot_lock_big, ""));
        items.add(new HeadItem(ITEM_FOLLOW, R.drawable.icon_shot_follow_selection, R.drawable.icon_shot_follow, R.drawable.icon_shot_follow_big, ""));
        items.add(new HeadItem(ITEM_HF, R.drawable.icon_shot_hf_selection, R.drawable.icon_shot_hf, R.drawable.icon_shot_hf_big, ""));
    }

    private void fillGeneralItems() {
        container.removeAllViews();
        items.clear();
        items.add(new HeadItem(ITEM_GENERAL, R.drawable.icon_general_selection, R.drawable.icon_general, 0, ""));
        items.add(new HeadItem(ITEM_SETTING, R.drawable.icon_setting_selection, R.drawable.icon_shot_setup, 0, ""));
    }

    /**
     * 选择相机模式
     */
    public void selectMode(int mode, int currentMode) {
        // Mode numbers: 0 timer, 1 resolution, 2 slow motion, 7 exposure, 8 FPV group, 9 general.
        // Any other value leaves items as they were. For example, selectMode(1, ITEM_1080_60)
        // shows three resolution icons, and only the 1080/60 icon uses its chosen drawable.
        this.currentMode = currentMode;
        switch (mode) {
            case 0:
                fillTimerItems();
                break;
            case 1:
                fillResolutionItems();
                break;
            case 2:
                fillSloItems();
                break;
            case 7:
                fillExposureItems();
                break;
            case 8:
                fillFpvItems();
                break;
            case 9:
                fillGeneralItems();
                break;
        }
        renderItems();
    }

    private void renderItems() {
        for (int i = 0; i < items.size(); i++) {
            HeadItem item = items.get(i);
            addItemView(item);
        }
    }

    private void addItemView(final HeadItem item) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With WRAP_CONTENT widths and equal weight, the bar's spare space is split evenly, which
        // spreads the icons across it.
        params.weight = 1f;
        final ImageView view = new ImageView(context);
        if (rotated) {
            // Each icon is turned by 90 degrees, for example when the screen is rotated.
            view.setRotation(90f);
        }
        if (item.getChooseId() == currentMode) {
            view.setImageResource(item.getChooseDrawable());
        } else {
            view.setImageResource(item.getDrawable());
        }
        container.addView(view, params);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole HeadItem is passed back, so the listener can read its id.
                listener.onItemSelected(item);
            }
        });
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setRotated(boolean rotated) {
        this.rotated = rotated;
    }
}
