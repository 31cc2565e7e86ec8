/*
 * Bottom menu strip for the album detail view: it inflates its layout into itself, prepares slide
 * animations and forwards taps to an AlbumMenuView.AlbumMenuListener. The start button's meaning
 * depends on state: once setMiddleSrc gives it an image, taps go to onMiddleClick instead of
 * onDownloadClick. Visibility changes are reported to the listener before they take effect.
 */
package com.alnovel.android.pocketpro.album;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.album.preview.AlbumMenuView;

import com.alnovel.android.pocketpro.R;

public class AlbumDetailMenu extends ConstraintLayout implements View.OnClickListener {
    public ImageView startImage;
    public ImageView endImage;
    public TextView countText;

    public TranslateAnimation showAnimation, hideAnimation;

    public AlbumMenuView.AlbumMenuListener menuListener;

    public boolean hasMiddleSrc = false;

    public AlbumDetailMenu(Context context) {
        this(context, null);
    }

    public AlbumDetailMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.album_details_menu, this);
        initAnimations();
        // initViews runs after inflation because findViewById searches the children the inflate
        // call just added.
        initViews();
    }

    private void initAnimations() {
        // Show slides up from one own height below its final place into place over 500 ms; hide
        // runs the reverse, from place down by one own height.
        showAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1,
                TranslateAnimation.RELATIVE_TO_SELF, 0);

        showAnimation.setDuration(500);

        hideAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1);

        hideAnimation.setDuration(500);
    }

    private void initViews() {
        endImage = findViewById(R.id.iv_bottom_end);
        startImage = findViewById(R.id.iv_bottom_start);
    }

    @Override
    public void onClick(View v) {
        // Every listener call is guarded, so taps before setMenuListener do nothing.
        switch (v.getId()) {
            case R.id.iv_delete:
                if (null != menuListener) {
                    menuListener.onDeleteClick();
                }
                break;
            case R.id.iv_bottom_start:
                // hasMiddleSrc turns true only in setMiddleSrc and nothing here resets it, so
                // after the first call the start button keeps sending onMiddleClick.
                if (hasMiddleSrc) {
                    if (null != menuListener) {
                        menuListener.onMiddleClick();
                    }
                } else {
                    if (null != menuListener) {
                        menuListener.onDownloadClick();
                    }
                }
                break;
        }
    }

    /**
     * Swaps the start button's image and switches its tap from the download action to the middle
     * action.
     */
    public void setMiddleSrc(int resId) {
        startImage.setImageResource(resId);
        hasMiddleSrc = true;
    }

    public void setMenuListener(AlbumMenuView.AlbumMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public void setAllChoose(int num) {
        countText.setText(num);
    }

    /**
     * The listener hears about the new visibility before it is applied. Like the click handler,
     * this skips the listener when none has been set.
     */
    @Override
    public void setVisibility(int visibility) {
        if (null != menuListener) {
            menuListener.onVisibilityChanged(visibility);
        }
        super.setVisibility(visibility);
    }
}
