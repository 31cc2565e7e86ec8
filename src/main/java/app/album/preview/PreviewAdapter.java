package app.album.preview;

import android.view.View;

import com.alnovel.android.pocketpro.album.AlbumBean;

import java.util.List;

import d.f.a.a.g_2;

/**
 * Shows a list of AlbumBean items. Photo items go to photoDelegate and video items to
 * videoDelegate, each chosen by MediaUtils on the item name.
 */
public class PreviewAdapter extends d.i.a.k<List<AlbumBean>> {
    public PhotoDelegate photoDelegate = new PhotoDelegate();
    public VideoDelegate videoDelegate = new VideoDelegate();
    public PreviewAdapter(List<AlbumBean> previewList) {
        c.b(photoDelegate);
        c.b(videoDelegate);
        a(previewList);
    }

    /**
     * Must be set before the first photo is bound, because PhotoDelegate calls this listener
     * without a null check.
     */
    public void setPositionListener(PhotoDelegate.PositionListener positionListener) {
        photoDelegate.setPositionListener(positionListener);
    }

    public void setPhotoTapListener(g_2 photoTapListener) {
        photoDelegate.setPhotoTapListener(photoTapListener);
    }

    public void setVideoTouchListener(View.OnTouchListener touchListener) {
        videoDelegate.setTouchListener(touchListener);
    }
}
