/*
 * Snap helper for the paging preview that tells a listener which page a fling will settle on,
 * before the snap scroll starts.
 */
package app.album.preview;

import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports each value returned by super.findTargetSnapPosition to scrollListener and returns it unchanged.
 */
public class ScrollTrackingLayoutManager extends PagerSnapHelper {
    public ScrollCallback scrollListener;

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        // This can be RecyclerView.NO_POSITION when no target is found, and that value is passed
        // on as is.
        int targetPosition = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
        if (scrollListener != null) {
            scrollListener.onScrolled(targetPosition);
        }
        return targetPosition;
    }

    public void setScrollListener(ScrollCallback scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface ScrollCallback {
        void onScrolled(int targetPosition);
    }
}
