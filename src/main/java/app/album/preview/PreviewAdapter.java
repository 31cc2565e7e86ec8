/*
 * Adapter for the full-screen preview pager that hands each item to the photo or video delegate by
 * its name, and forwards position, photo-tap and video-touch listeners to those delegates.
 */
package app.album.preview;

import android.view.View;

import com.alnovel.android.pocketpro.album.AlbumBean;

import java.util.List;

import app.ui.delegate.DelegatingListAdapter;

import com.github.chrisbanes.photoview.OnPhotoTapListener;

public class PreviewAdapter extends DelegatingListAdapter<List<AlbumBean>> {
    public PhotoDelegate photoDelegate = new PhotoDelegate();
    public VideoDelegate videoDelegate = new VideoDelegate();
    public PreviewAdapter(List<AlbumBean> previewList) {
        delegationManager.addDelegate(photoDelegate);
        delegationManager.addDelegate(videoDelegate);
        setItems(previewList);
    }

    /**
     * Must be set before the first photo is bound, since PhotoDelegate calls this listener without
     * a null check.
     */
    public void setPositionListener(PhotoDelegate.PositionListener positionListener) {
        photoDelegate.setPositionListener(positionListener);
    }

    public void setPhotoTapListener(OnPhotoTapListener photoTapListener) {
        photoDelegate.setPhotoTapListener(photoTapListener);
    }

    public void setVideoTouchListener(View.OnTouchListener touchListener) {
        videoDelegate.setTouchListener(touchListener);
    }
}
