package app.album.preview;

import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports each value returned by super.findTargetSnapPosition to scrollListener and returns it unchanged.
 */
public class ScrollTrackingLayoutManager extends PagerSnapHelper {
    public ScrollCallback scrollListener;

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager dx, int state, int i2) {
        int scrollY = super.findTargetSnapPosition(dx, state, i2);
        if (scrollListener != null) {
            scrollListener.onScrolled(scrollY);
        }
        return scrollY;
    }

    public void setScrollListener(ScrollCallback scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface ScrollCallback {
        void onScrolled(int scrollY);
    }
}
