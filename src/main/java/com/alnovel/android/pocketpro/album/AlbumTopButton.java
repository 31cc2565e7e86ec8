/*
 * Top action bar for album selection: it inflates its layout, routes delete, share-or-download,
 * count and cancel to one click handler and forwards taps to an OnActionListener. setMiddleSrc
 * switches the second button into share mode, which changes both what a tap reports and which
 * icons setEnabledState uses. Every setVisibility call resets the count to 0 and plays a slide
 * animation.
 */
package com.alnovel.android.pocketpro.album;

import androidx.annotation.Nullable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnovel.android.pocketpro.R;

import app.util.DensityUtil;

public class AlbumTopButton extends FrameLayout implements View.OnClickListener {

    public TranslateAnimation showAnimation, hideAnimation;

    public ImageView deleteButton;
    public ImageView shareButton;
    public TextView numText;
    public ImageView cancelButton;

    public OnActionListener menuListener;

    public boolean shareMode = false;

    public AlbumTopButton(Context context) {
        this(context, null);
    }


    public AlbumTopButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.album_top_menu, this);
        initAnimations();
        initViews();
    }

    /**
     * Tests a raw screen point against the view's on-screen rectangle, edges included; e.g. a view
     * at (100, 200) measuring 50 by 40 accepts x from 100 to 150 and y from 200 to 240. A null
     * view gives false.
     */
    private boolean isPointInView(View view, int rawX, int rawY) {
        if (view == null) return false;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1]; //获取控件在屏幕中的位置，返回的数组分别为控件左顶点的 x、y 的值
        return (rawX >= x && rawX <= (x + view.getMeasuredWidth()) && rawY >= y && rawY <= (y + view.getMeasuredHeight()));
    }

    private void initViews() {
        deleteButton = findViewById(R.id.iv_delete);
        shareButton = findViewById(R.id.iv_share_or_download);
        numText = findViewById(R.id.tv_num);
        cancelButton = findViewById(R.id.iv_cancel);

        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        numText.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);

    }

    /**
     * The count text is registered as well, but no case matches its id, so tapping it reports
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delete:
                if (null != menuListener) {
                    menuListener.onDelete();
                }
                break;
            case R.id.iv_share_or_download:
                // shareMode decides whether this button reports onShare or onDownload; it starts
                // false and only setMiddleSrc sets it.
                if (shareMode) {
                    if (null != menuListener) {
                        menuListener.onShare();
                    }
                } else {
                    if (null != menuListener) {
                        menuListener.onDownload();
                    }
                }
                break;
            case R.id.iv_cancel:
                if (null != menuListener) {
                    menuListener.onCancel();
                }
                break;
        }
    }


    public void setMiddleSrc(int resId) {
        shareButton.setImageResource(resId);
        // 20 dp converted to pixels for this screen's density, e.g. 60 px at density 3.0.
        int margin = DensityUtil.dp2px(getContext(), 20.0F);
        applyMargin(shareButton, margin);
        applyMargin(cancelButton, margin);
        applyMargin(deleteButton, margin);
        applyMargin(numText, margin);
        shareMode = true;
    }


    private void applyMargin(View v, int margin) {
    }

    public void setMenuListener(OnActionListener menuListener) {
        this.menuListener = menuListener;
    }

    public void setNum(int num) {
        numText.setText(String.valueOf(num));
    }

    @Override
    public void setVisibility(int visibility) {
        // The count is reset on every call, shown or hidden, and the animation plays even when the
        // visibility does not change.
        setNum(0);
        if (visibility == VISIBLE) {
            startAnimation(showAnimation);
        } else {
            startAnimation(hideAnimation);
        }
        super.setVisibility(visibility);
    }

    private void initAnimations() {
        // Show slides down from one own height above into place over 500 ms; hide slides back up
        // by one own height.
        showAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF, 0);

        showAnimation.setDuration(500);

        hideAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1);

        hideAnimation.setDuration(500);
    }

    /**
     * Picks coloured or grey icons from shareMode and enabled, and changes clickability of the
     * share and delete buttons only, so cancel stays tappable while disabled.
     */
    public void setEnabledState(boolean enabled) {
        if (enabled) {
            if (shareMode) {
                shareButton.setImageResource(R.drawable.icon_album_share);
            } else {
                shareButton.setImageResource(R.drawable.icon_pocket_download);
            }
            deleteButton.setImageResource(R.drawable.icon_album_delete);
        } else {
            if (shareMode) {
                shareButton.setImageResource(R.drawable.icon_album_share_gray);
            } else {
                shareButton.setImageResource(R.drawable.icon_pocket_download_grey);
            }
            deleteButton.setImageResource(R.drawable.icon_album_delete_grey);
        }
        shareButton.setClickable(enabled);
        deleteButton.setClickable(enabled);
    }

    /**
     * Callbacks for the four outcomes of a tap on the bar; the count text has no callback of its
     * own.
     */
    public interface OnActionListener {

        void onDelete();

        void onShare();

        void onDownload();

        void onCancel();
    }
}
