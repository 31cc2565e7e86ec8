/*
 * Default date header for an album section: a white row with the section's date at the start and a
 * square choose-all checkbox at the end. bind attaches the section's TimeBean, setTime shows its
 * date, and checkbox changes go to the ChooseAllListener and are then stored back into that
 * TimeBean.
 */
package app.album.preview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.album.TimeBean;

import java.text.SimpleDateFormat;

import app.util.DensityUtil;

public class TimeHeaderView implements TimeHeader {
    public static final String TAG = "TaDecoration";
    public TextView timeText;
    public RelativeLayout root;
    public CheckBox checkBox;
    public TimeBean timeBean;
    public ChooseAllListener chooseAllListener;
    public boolean chosen = false;
    public boolean checkedFlag = false;
    /**
     * A SimpleDateFormat is not thread-safe; each header has its own instance.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

    public TimeHeaderView(Context context) {
        int px10 = dpToPx(context, 10);
        int px5 = dpToPx(context, 5);
        root = new RelativeLayout(context);
        root.setPadding(px10, px5, px10, px5);

        timeText = new TextView(context);
        timeText.setTextSize(16);
        checkBox = new CheckBox(root.getContext());
        // Removing the default button graphic leaves the album_checkbox background as the only
        // check image.
        checkBox.setButtonDrawable(null);
        checkBox.setBackgroundResource(R.drawable.album_checkbox);
        // This also fires when setChecked changes the state, so chooseAllListener and timeBean
        // must both be set before any change. The listener runs before timeBean.isChecked is
        // updated, so it still sees the old value.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                chooseAllListener.onChooseAllChanged(isChecked, timeBean);
                timeBean.isChecked = isChecked;
            }
        });
        timeText.setTextColor(context.getResources().getColor(R.color.black_3F4245));
        RelativeLayout.LayoutParams textLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textLp.addRule(RelativeLayout.CENTER_VERTICAL);
        root.addView(timeText, textLp);
        // The checkbox is a 21dp square pinned to the parent's end edge, while the date text is
        // centred vertically at the start.
        RelativeLayout.LayoutParams cbLp = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(root.getContext(), 21),
                DensityUtil.dpToPx(root.getContext(), 21));
        cbLp.addRule(RelativeLayout.ALIGN_PARENT_END);
        root.addView(checkBox, cbLp);
        root.setBackgroundColor(Color.WHITE);
    }

    @Override
    public void setChooseAllListener(ChooseAllListener chooseAllListener) {
        this.chooseAllListener = chooseAllListener;
    }

    @Override
    public void setHeaderVisible(boolean headerVisible) {
        if (headerVisible) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the box's space so the layout does not shift. Hiding also clears
            // timeBean.isChecked without firing the listener, so bind must come first.
            checkBox.setVisibility(View.INVISIBLE);
            timeBean.isChecked = false;
        }
    }

    @Override
    public void bind(TimeBean time) {
        timeBean = time;
        // A date of 0 hides the text; any other date shows it again.
        if (time.date == 0) {
            timeText.setVisibility(View.INVISIBLE);
        } else {
            timeText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setChecked(boolean b) {
        // CompoundButton only notifies when the state actually changes, so setting the current
        // value again does not reach chooseAllListener.
        checkBox.setChecked(b);
    }

    public interface ChooseAllListener {
        void onChooseAllChanged(boolean checked, TimeBean timeBean);
    }

    @Override
    public void setTime(long time) {
        // The long is boxed and formatted as epoch milliseconds in the default time zone, giving
        // year/month/day separated by slashes.
        String timeFormat = dateFormat.format(time);
        timeText.setText(timeFormat);
    }

    @Override
    public View getView() {
        // This root is what AlbumPreviewView adds above its grid.
        return root;
    }

    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: at density 2.0, 10dp gives 20.5 and truncates to 20; at
        // 1.5, 5dp gives 8.0, so 8.
        return (int) (dp * scale + 0.5f);
    }
}
