/*
 * Spreads even gaps around grid cells by computing each item's offsets from its column index, the
 * spacing and the span count.
 */
package app.album.preview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 间隔置空格item装饰器
 */

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    // 列数
    public int spanCount;
    // item项间隔大小
    public int spacing;
    // 是否包含边缘
    public boolean includeEdge;

    /**
     * 构造函数，需要列数和item间隔，及是否开启边缘间隔
     *
     * @param spanCount   列表列数
     * @param spacing     间隔大小
     * @param includeEdge 是否包含边缘值
     */
    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;

        if (includeEdge) {
            // With edges, left shrinks and right grows by spacing/spanCount per column. For
            // example, spanCount 3 and spacing 30 give column 0 left 30 right 10, column 1 left 20
            // right 20, and column 2 left 10 right 30. Neighbouring cells therefore always add up
            // to 30.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            // Only the first row gets a top gap, while every row gets a bottom one, so rows end up
            // separated by one spacing.
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // Without edges the outer sides get no gap. With spanCount 3 and spacing 30, column 0
            // gets left 0 right 20, column 1 left 10 right 10, and column 2 left 20 right 0.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
