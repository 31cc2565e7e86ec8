// Stand-in for PhotoView's com.github.chrisbanes.photoview.OnPhotoTapListener (the library is not
// served by Maven Central here).
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

/**
 * Told of a tap that lands on the shown photo; x and y are fractions (0..1) of the photo's width
 * and height.
 */
public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
