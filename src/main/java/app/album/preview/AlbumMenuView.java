/*
 * Inflates a bottom menu bar with delete, download and choose-all controls and routes their taps
 * to one AlbumMenuListener. The download slot can be repurposed: once setMiddleSrc swaps its icon,
 * taps call onMiddleClick instead of onDownloadClick. Each visibility change is reported to the
 * listener. It is then animated by sliding the bar up from below, or down out of place, by its own
 * height before the new visibility is applied.
 */
package app.album.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alnovel.android.pocketpro.R;

public class AlbumMenuView extends LinearLayout implements View.OnClickListener {
    public TextView chooseAllText;
    public ImageView deleteIcon, downloadIcon;
    public TranslateAnimation showAnimation, hideAnimation;
    public AlbumMenuListener listener;
    /**
     * Set only by setMiddleSrc and never cleared, so after one call the download icon stays routed
     * to onMiddleClick.
     */
    public boolean hasMiddleSrc = false;

    public AlbumMenuView(Context context) {
        this(context, null);
    }

    public AlbumMenuView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflating into this view has to come before initViews, whose findViewById calls look up
        // the inflated children.
        LayoutInflater.from(context).inflate(R.layout.view_album_menu, this);
        initAnimations();
        initViews();
    }

    private void initAnimations() {
        // The Y delta runs from 1.0 to 0.0 of the view's own height, so over 500 ms the bar slides
        // up from a full height below its resting place.
        showAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF,
                0.0f,
                TranslateAnimation.RELATIVE_TO_SELF,
                0.0f,
                TranslateAnimation.RELATIVE_TO_SELF,
                1.0f,
                TranslateAnimation.RELATIVE_TO_SELF,
                0.0f
        );
        showAnimation.setDuration(500);

        // Mirror of the show animation: Y moves from 0.0 to 1.0 of the view's height, sliding the
        // bar down out of place.
        hideAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF,
                0.0f,
                TranslateAnimation.RELATIVE_TO_SELF,
                0.0f,
                TranslateAnimation.RELATIVE_TO_SELF,
                0.0f,
                TranslateAnimation.RELATIVE_TO_SELF,
                1.0f
        );
        hideAnimation.setDuration(500);
    }

    private void initViews() {
        deleteIcon = findViewById(R.id.iv_delete);
        downloadIcon = findViewById(R.id.iv_download);
        chooseAllText = findViewById(R.id.tv_choose_all);

        deleteIcon.setOnClickListener(this);
        downloadIcon.setOnClickListener(this);
        chooseAllText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; every branch does nothing when no listener has been set.
        switch (v.getId()) {
            case R.id.iv_delete:
                if (listener != null) {
                    listener.onDeleteClick();
                }
                break;
            case R.id.iv_download:
                if (hasMiddleSrc) {
                    if (listener != null) {
                        listener.onMiddleClick();
                    }
                } else {
                    if (listener != null) {
                        listener.onDownloadClick();
                    }
                }
                break;
            case R.id.tv_choose_all:
                if (listener != null) {
                    listener.onChooseAllClick();
                }
                break;
        }
    }

    /**
     * Takes a string resource id, not text, since the value goes to TextView.setText(int).
     */
    public void setAllChoose(int chooseString) {
        chooseAllText.setText(chooseString);
    }

    public void setMenuListener(AlbumMenuListener listener) {
        this.listener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        // Like the click handlers, this skips the listener when none has been set. Both GONE and
        // INVISIBLE play the hide animation, even when the view is already hidden.
        if (listener != null) {
            listener.onVisibilityChanged(visibility);
        }
        if (visibility == VISIBLE) {
            startAnimation(showAnimation);
        } else {
            startAnimation(hideAnimation);
        }
        // The listener hears the new visibility and the animation starts before the view's own
        // visibility actually changes.
        super.setVisibility(visibility);
    }

    /**
     * Swapping the icon also sets hasMiddleSrc, so onClick sends taps on this icon to
     * onMiddleClick from now on.
     */
    public void setMiddleSrc(int drawableRes) {
        downloadIcon.setImageResource(drawableRes);
        hasMiddleSrc = true;
    }

    public interface AlbumMenuListener {

        public void onDeleteClick();

        public void onVisibilityChanged(int visibility);

        public void onMiddleClick();

        public void onDownloadClick();

        public void onChooseAllClick();

    }
}
