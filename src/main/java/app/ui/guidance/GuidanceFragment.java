/*
 * Walks the user through a fixed series of hints shown over the preview screen's controls. step
 * indexes the series: each showNextGuidance call shows the hint for the current step and then
 * increments it. Steps 0 to 8 and 12 pop up a bubble anchored to a PreviewActivity view. Steps 9
 * to 11 reveal a layout inside this fragment, and step 13 shows the done button. Each finger lift
 * on the root hides the current hint and advances. Skip closes the fragment without saving
 * anything, while done saves a completion flag in SharedPreferences and asks the activity to
 * refresh.
 */
package app.ui.guidance;

import androidx.annotation.Nullable;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.activity.previewUI.PreviewActivity;
import com.alnovel.android.pocketpro.view.BubbleLayout;

import app.fragment.BaseFragment;
import app.util.DensityUtil;
import app.widget.BubblePopupWindow;

import java.util.Objects;

public class GuidanceFragment extends BaseFragment implements View.OnTouchListener, View.OnClickListener {

    /**
     * Preferences file and key where true is stored once the user taps done.
     */
    public static final String PREFS_NAME = "guidance";
    public static final String GUIDANCE_KEY = "guidance key";

    public static final String TAG = "PreviewGuidanceFragment";

    /**
     * Index of the next hint to show. Values 0 to 13 each have a hint; higher values show nothing
     * but still count up on each tap.
     */
    public int step = 0;

    /**
     * The most recent bubble, or null while the current hint is an in-fragment layout; onTouch
     * uses this to decide which of the two to hide.
     */
    public BubblePopupWindow guidancePopup;
    public RelativeLayout skipGuide;
    public TextView doneButton;
    /**
     * Set only by the layout steps 9 to 11 and hidden by onTouch when no bubble is current.
     */
    public RelativeLayout currentGuide;
    public RelativeLayout powerGuide;
    public RelativeLayout soundGuide;
    public RelativeLayout isoSwitchGuide;
    public Context context;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Captured here and used later by showGuidance to inflate the bubble views.
        context = getContext();
        super.onCreate(savedInstanceState);
        // Reset so a newly created fragment always starts from the first hint.
        step = 0;
    }

    @Override
    public void onDestroyView() {
        // The bubble is a separate popup window, so it is dismissed explicitly to keep it from
        // staying on screen after this view is gone.
        if (guidancePopup != null) {
            guidancePopup.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void initViews() {
        // The root consumes every touch (onTouch returns true), so taps drive the guide instead of
        // reaching views beneath it within the fragment.
        rootView.setOnTouchListener(this);
        skipGuide = (RelativeLayout) findView(R.id.rl_skip);
        skipGuide.setOnClickListener(this);
        powerGuide = (RelativeLayout) findView(R.id.rl_power);
        soundGuide = (RelativeLayout) findView(R.id.rl_sound);
        isoSwitchGuide = (RelativeLayout) findView(R.id.rl_iso_switch);
        doneButton = (TextView) findView(R.id.tv_done);
        doneButton.setOnClickListener(this);
        if (getActivity() != null) {
            getActivity().findViewById(R.id.iv_profession);
        }
        // Shows the step 0 hint at once, leaving step at 1 for the first tap.
        showNextGuidance();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_guidance;
    }

    @Override
    public void onClick(View v) {
        // Both actions cast the activity to PreviewActivity, so nothing is done once the fragment
        // is detached.
        if (getActivity() == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.rl_skip:
                dismissGuidance();
                break;
            case R.id.tv_done:
                markGuidanceDone();
                break;
        }
    }

    private void markGuidanceDone() {
        ((PreviewActivity) Objects.requireNonNull(getActivity())).dismissGuidanceFragment();
        // The flag is stored before refreshGuidance is called; apply updates the in-memory
        // preferences at once and writes to disk in the background.
        SharedPreferences sp = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(GUIDANCE_KEY, true).apply();
        ((PreviewActivity) Objects.requireNonNull(getActivity())).refreshGuidance();
    }

    private void dismissGuidance() {
        // Skipping stores no completion flag; it only removes the current bubble and the fragment.
        if (guidancePopup != null) {
            guidancePopup.dismiss();
        }
        if (getActivity() != null) {
            ((PreviewActivity) getActivity()).dismissGuidanceFragment();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP advances, so one tap moves one step; down and move events are consumed
        // but ignored.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (guidancePopup != null) {
                guidancePopup.dismiss();
            } else {
                // No bubble means the current hint is one of the in-fragment layouts, so that
                // layout is hidden instead.
                currentGuide.setVisibility(View.GONE);
            }
            showNextGuidance();
        }
        return true;
    }

    private void showNextGuidance() {
        switch (step) {
            case 0:
                showModeGuidance();
                break;
            case 1:
                showRollGuidance();
                break;
            case 2:
                showCenterGuidance();
                break;
            case 3:
                showHomeGuidance();
                break;
            case 4:
                showDelayGuidance();
                break;
            case 5:
                showRatioGuidance();
                break;
            case 6:
                showPocketGuidance();
                break;
            case 7:
                showSettingGuidance();
                break;
            case 8:
                showIsoGuidance();
                break;
            case 9:
                showPowerGuidance();
                break;
            case 10:
                showIsoSwitchGuidance();
                break;
            case 11:
                showSoundGuidance();
                break;
            case 12:
                showAlbumGuidance();
                break;
            case 13:
                showDoneGuidance();
                break;
            default:
                break;
        }
        // Incremented after showing, so step always names the hint the next tap will show.
        step++;
    }

    private void showDoneGuidance() {
        // On the final step the done button replaces skip; INVISIBLE keeps skip's space in the
        // layout.
        doneButton.setVisibility(View.VISIBLE);
        skipGuide.setVisibility(View.INVISIBLE);
    }

    private void showAlbumGuidance() {
        showGuidance(getString(R.string.guidance_album), R.id.iv_album, 0, 1);
    }

    private void showSoundGuidance() {
        soundGuide.setVisibility(View.VISIBLE);
        currentGuide = soundGuide;
        // Clearing the bubble reference makes the next tap hide this layout rather than dismiss
        // the previous, already closed bubble.
        guidancePopup = null;
    }

    private void showIsoSwitchGuidance() {
        isoSwitchGuide.setVisibility(View.VISIBLE);
        currentGuide = isoSwitchGuide;
        guidancePopup = null;
    }

    private void showPowerGuidance() {
        powerGuide.setVisibility(View.VISIBLE);
        currentGuide = powerGuide;
        guidancePopup = null;
    }

    private void showIsoGuidance() {
        showGuidance(getString(R.string.guidance_iso), R.id.cl_iso, 1, 0);
    }

    private void showSettingGuidance() {
        showGuidance(getString(R.string.guidance_setting), R.id.iv_setting, 0, 2);
    }

    private void showPocketGuidance() {
        showGuidance(getString(R.string.guidance_pocket), R.id.iv_pocket, 0, 2);
    }

    private void showRatioGuidance() {
        showGuidance(getString(R.string.guidance_ratio), R.id.iv_ratio, 0, 2);
    }

    private void showDelayGuidance() {
        showGuidance(getString(R.string.guidance_delay), R.id.iv_delay_time, 0, 2);
    }

    private void showHomeGuidance() {
        showGuidance(getString(R.string.guidance_home), R.id.iv_home, 0, 2);
    }

    private void showCenterGuidance() {
        showGuidance(getString(R.string.guidance_center), R.id.iv_return_center, 0, 1);
    }

    private void showRollGuidance() {
        showGuidance(getString(R.string.guidance_roll), R.id.iv_roll, 2, 0);
    }

    private void showModeGuidance() {
        showGuidance(getString(R.string.guidance_mode), R.id.mode_choose, 0, 1);
    }

    // Shows a bubble with the given text anchored to the activity view with the given id.
    private BubblePopupWindow showGuidance(String text, int v, int y, int xOff) {
        // When detached, no bubble is shown and guidancePopup keeps its previous value.
        if (getActivity() == null) {
            return null;
        }
        BubbleLayout bubbleView = (BubbleLayout) LayoutInflater.from(context).inflate(R.layout.popup_window, null);
        bubbleView.setRadius(DensityUtil.dpToPx(context, 2.5F));
        ConstraintLayout itemView = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.guidance_item, null);
        TextView textView = itemView.findViewById(R.id.tv);
        textView.setText(text);
        // The text item fills the bubble and is centred in it.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        bubbleView.addView(itemView, params);
        BubblePopupWindow window = new BubblePopupWindow(context, bubbleView);
        // Stored before showing so onTouch, dismissGuidance and onDestroyView can close it.
        guidancePopup = window;
        window.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        window.backgroundColor = Color.parseColor("#ff02a7f0");
        // Not focusable, so touches outside the bubble are not taken by the popup and go to the
        // window below.
        window.setFocusable(false);
        window.setOutsideTouchable(false);
        // The anchor is looked up in the activity, not in this fragment, and the two numbers set
        // per step are passed to showAt unchanged.
        window.showAt(getActivity().findViewById(v), y, xOff, true);
        return window;
    }
}
