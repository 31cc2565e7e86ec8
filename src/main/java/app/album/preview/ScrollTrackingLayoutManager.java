package app.album.preview;

import a.v.a.x;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports each value returned by super.a to scrollListener and returns it unchanged.
 */
public class ScrollTrackingLayoutManager extends x {
    public ScrollCallback scrollListener;

    @Override
    public int a(RecyclerView.o dx, int state, int i2) {
        int scrollY = super.a(dx, state, i2);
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
