// Stand-in for MagicIndicator's CommonNavigator
// (net.lucode.hackware.magicindicator.buildins.commonnavigator), which is not served by Maven
// Central. Only the members this tree uses, plus the page events MagicIndicator passes on.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the adapter's titles out in one row, left to right, with the indicator drawn behind them.
 * Selection and scroll events colour the titles and move the indicator.
 */
public class CommonNavigator extends FrameLayout {
    private static final int SCROLL_STATE_IDLE = 0;

    private final LinearLayout titleContainer;
    private CommonNavigatorAdapter adapter;
    private IPagerIndicator pagerIndicator;
    private final List<IPagerTitleView> titleViews = new ArrayList<>();
    private boolean attached;
    private int currentIndex;
    private int scrollState = SCROLL_STATE_IDLE;

    public CommonNavigator(Context context) {
        super(context);
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
        if (attached) {
            init();
        }
    }

    public LinearLayout getTitleContainer() {
        return titleContainer;
    }

    public void onAttachToMagicIndicator() {
        attached = true;
        init();
    }

    private void init() {
        removeAllViews();
        titleContainer.removeAllViews();
        titleViews.clear();
        pagerIndicator = null;
        if (adapter == null) {
            return;
        }
        Context context = getContext();
        for (int i = 0; i < adapter.getCount(); i++) {
            IPagerTitleView titleView = adapter.getTitleView(context, i);
            titleViews.add(titleView);
            if (titleView instanceof View) {
                titleContainer.addView((View) titleView, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }
        pagerIndicator = adapter.getIndicator(context);
        if (pagerIndicator instanceof View) {
            addView((View) pagerIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // The titles sit in a plain frame, so a row wider than the view is clipped; the library's
        // navigator puts them in a horizontal scroll view and scrolls the selected title into
        // sight.
        addView(titleContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (pagerIndicator != null) {
            List<Rect> bounds = new ArrayList<>();
            for (int i = 0; i < titleContainer.getChildCount(); i++) {
                View child = titleContainer.getChildAt(i);
                int x = titleContainer.getLeft() + child.getLeft();
                int y = titleContainer.getTop() + child.getTop();
                bounds.add(new Rect(x, y, x + child.getWidth(), y + child.getHeight()));
            }
            pagerIndicator.onPositionDataProvide(bounds);
        }
        // Only when the bounds change: selecting restyles the titles, which asks for a new layout.
        if (changed && scrollState == SCROLL_STATE_IDLE) {
            onPageSelected(currentIndex);
            onPageScrolled(currentIndex, 0.0f, 0);
        }
    }

    public void onPageSelected(int position) {
        currentIndex = position;
        int count = titleViews.size();
        for (int i = 0; i < count; i++) {
            if (i == position) {
                titleViews.get(i).onSelected(i, count);
            } else {
                titleViews.get(i).onDeselected(i, count);
            }
        }
        if (pagerIndicator != null) {
            pagerIndicator.onPageSelected(position);
        }
    }

    /**
     * The title at position leaves by positionOffset and the next one enters by the same share;
     * every other title stays fully left.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int count = titleViews.size();
        for (int i = 0; i < count; i++) {
            if (i == position) {
                // leftToRight is always true in this stub; the library's navigator works the
                // scroll direction out from the positions.
                titleViews.get(i).onLeave(i, count, positionOffset, true);
            } else if (i == position + 1) {
                titleViews.get(i).onEnter(i, count, positionOffset, true);
            } else {
                titleViews.get(i).onLeave(i, count, 1.0f, true);
            }
        }
        if (pagerIndicator != null) {
            pagerIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public void onPageScrollStateChanged(int state) {
        scrollState = state;
    }
}
