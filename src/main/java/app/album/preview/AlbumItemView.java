/*
 * A square grid cell that stacks overlays on a center-cropped thumbnail: a mode icon at the top
 * start, a centered panorama badge, a download icon at the bottom start, a time label at the
 * bottom end and a check box at the top end that stays hidden until choose mode. bindAlbum resets
 * everything a previous item may have left on a recycled cell and starts the thumbnail load.
 * Callers then adjust the overlays with setType, setTime or hideTime, setDownloadState,
 * setChooseStyle and setProhibitCheck. downloadState is the only state held outside the child
 * views, and isBusy reads it.
 */
package app.album.preview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.album.AlbumBean;
import com.bumptech.glide.Glide;

/**
 * Square grid cell of the album: thumbnail, mode icon, panorama badge, download state, video
 * duration and, in choose mode, a check box.
 */
public class AlbumItemView extends FrameLayout {
    /**
     * Fills the whole cell and is center-cropped, so a thumbnail of any shape is cut to the square
     * instead of being letterboxed.
     */
    public ImageView imageView;
    public ImageView typeIcon;
    public ImageView panoramaIcon;
    public ImageView downloadIcon;
    public TextView timeText;
    public CheckBox checkBox;
    /**
     * Kept so bindAlbum can reattach the listener after it sets the checked state with no listener
     * present.
     */
    public CompoundButton.OnCheckedChangeListener checkedChangeListener;
    /**
     * The last value given to setDownloadState: 1 and 2 show an icon, any other value hides it.
     */
    @AlbumBean.DownloadState
    public int downloadState = 0;

    public AlbumItemView(Context context) {
        super(context);
        // One 4dp margin, converted to pixels once and shared by every corner overlay.
        int px4 = TimeHeaderView.dpToPx(context, 4);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        typeIcon = new ImageView(context);
        LayoutParams typeLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
        typeLp.setMargins(px4, px4, px4, px4);
        addView(typeIcon, typeLp);

        panoramaIcon = new ImageView(context);
        panoramaIcon.setImageResource(R.drawable.icon_album_panorama);
        panoramaIcon.setVisibility(GONE);
        // Stays hidden until setType receives "PANO" or setPanoramaIconVisible(true) is called.
        addView(panoramaIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        downloadIcon = new ImageView(context);
        downloadIcon.setVisibility(GONE);
        LayoutParams downloadLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START);
        downloadLp.setMargins(px4, px4, px4, px4);
        addView(downloadIcon, downloadLp);

        timeText = new TextView(context);
        timeText.setTextColor(Color.WHITE);
        timeText.setTextSize(12);
        LayoutParams timeLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        timeLp.setMargins(px4, px4, px4, px4);
        addView(timeText, timeLp);

        checkBox = new CheckBox(context);
        // With no button drawable, the background selector alone draws the checked state.
        checkBox.setButtonDrawable(null);
        checkBox.setBackgroundResource(R.drawable.album_checkbox);
        // Taps reach the cell, whose click handler toggles the item and then this box.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        checkBox.setVisibility(GONE);
        int boxSize = TimeHeaderView.dpToPx(context, 21);
        LayoutParams boxLp = new LayoutParams(boxSize, boxSize, Gravity.TOP | Gravity.END);
        boxLp.setMargins(px4, px4, px4, px4);
        addView(checkBox, boxLp);
    }

    /**
     * Passing the width spec for both dimensions gives the height the width's mode and size, so a
     * 360px column makes a 360px tall cell.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Cells are square: the height follows the column width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public void setImageSrc(int resId) {
        imageView.setImageResource(resId);
    }

    /**
     * Clears what the previous item left on a recycled cell and loads the thumbnail. Local items
     * load the file itself; device items load the ".THM" still next to the file.
     */
    public void bindAlbum(AlbumBean album) {
        // The listener is detached first so that restoring a recycled cell's state is not reported
        // as a user change, and it is put back afterwards.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(album.isChecked);
        checkBox.setOnCheckedChangeListener(checkedChangeListener);
        // Undoes a setProhibitCheck left over from the previous item on this cell.
        checkBox.setEnabled(true);
        checkBox.setAlpha(1f);
        setClickable(true);
        timeText.setVisibility(VISIBLE);
        // Hides the download icon and sets downloadState to 0, so the caller has to set the real
        // state after binding.
        setDownloadState(0);
        String src = album.path;
        // Only device items are switched to the still image. A path with no dot, or whose only dot
        // is at index 0, is used as it is; "/DCIM/0001.MP4" becomes "/DCIM/0001.THM".
        if (!album.local && src.lastIndexOf(".") > 0) {
            src = src.substring(0, src.lastIndexOf(".")) + ".THM";
        }
        Glide.with(this)
                .load(src)
                .apply(AlbumFragment.createThumbnailOptions())
                .placeholder(imageView.getDrawable())
                .into(imageView);
    }

    /**
     * Shows the icon of the item's mode, the first four letters of its name.
     */
    public void setType(@AlbumBean.PlaybackMode String mode) {
        // The badge is set apart from the icon switch, so "PANO" shows the badge together with the
        // default photo icon.
        panoramaIcon.setVisibility("PANO".equals(mode) ? VISIBLE : GONE);
        // mode must not be null, because a switch on a null String throws NullPointerException.
        switch (mode) {
            case "SLOW":
                typeIcon.setImageResource(R.drawable.ic_album_slow);
                break;
            case "MLAP":
                typeIcon.setImageResource(R.drawable.icon_album_trajectory);
                break;
            case "LPSE":
                typeIcon.setImageResource(R.drawable.ic_album_time_lapse);
                break;
            case "NORM":
                typeIcon.setImageResource(R.drawable.ic_album_video);
                break;
            default:
                typeIcon.setImageResource(R.drawable.ic_album_photo);
                break;
        }
    }

    public void setChooseStyle(boolean chooseMode) {
        checkBox.setVisibility(chooseMode ? VISIBLE : GONE);
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    /**
     * Greys out the box of an item that cannot be chosen now.
     */
    public void setProhibitCheck() {
        // bindAlbum sets the box back to enabled and alpha 1, so this greying lasts only until the
        // cell is bound again.
        checkBox.setEnabled(false);
        checkBox.setAlpha(0.5f);
    }

    public void setDownloadState(@AlbumBean.DownloadState int state) {
        downloadState = state;
        // State 2 shows the downloaded icon, 1 shows the download icon, and any other value hides
        // the icon.
        if (state == 2) {
            downloadIcon.setImageResource(R.drawable.icon_pocket_downloaded_grey);
            downloadIcon.setVisibility(VISIBLE);
        } else if (state == 1) {
            downloadIcon.setImageResource(R.drawable.icon_pocket_download_gray);
            downloadIcon.setVisibility(VISIBLE);
        } else {
            downloadIcon.setVisibility(GONE);
        }
    }

    public void hideTime() {
        timeText.setVisibility(GONE);
    }

    public void setTime(String time) {
        timeText.setVisibility(VISIBLE);
        timeText.setText(time);
    }

    public void setPanoramaIconVisible(boolean visible) {
        panoramaIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * An item that is being downloaded.
     */
    public boolean isBusy() {
        // True only for state 1; state 2 does not count as busy.
        return downloadState == 1;
    }

    /**
     * Stored in the field as well, so bindAlbum can reattach it after its silent setChecked.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
        checkBox.setOnCheckedChangeListener(listener);
    }
}
