/*
 * Builds one album section: a date header stacked above a grid of that section's items. The header
 * comes from AlbumHelper when a custom one is set, else a TimeHeaderView. Callers must call
 * setAdapter before setData, since setData refreshes the adapter created there; updateSpanCount
 * rebuilds the grid after an orientation change.
 */
package app.album.preview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.pocketpro.album.AlbumBean;
import com.alnovel.android.pocketpro.album.TimeBean;

import java.util.ArrayList;
import java.util.List;

public class AlbumPreviewView extends LinearLayout {
    public final Context context;

    public int spacing;
    public TimeHeader headerView;
    public RecyclerView recyclerView;
    public AlbumAdapter adapter;

    /**
     * Passed by reference to the adapter, so setData refills it in place instead of reassigning
     * it.
     */
    public List<AlbumBean> items = new ArrayList<>();

    public AlbumPreviewView(Context context) {
        this(context, null);
    }

    public AlbumPreviewView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Created here, before init, because init pads it and adds it below the header.
        recyclerView = new RecyclerView(getContext());
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#000000"));

        TimeHeaderView.dpToPx(getContext(), 10);
        spacing = TimeHeaderView.dpToPx(getContext(), 5);
        headerView = AlbumHelper.getInstance().getDecoration();
        if (headerView == null) {
            headerView = new TimeHeaderView(getContext());
        }

        LinearLayout.LayoutParams headerLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (headerView != null) {
            addView(headerView.getView(), headerLp);
        }

        // Zero height with weight 1 lets the grid take all the height left below the header.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        lp.weight = 1;
        recyclerView.setPadding(spacing, 0, spacing, 0);
        recyclerView.setBackgroundColor(Color.WHITE);
        addView(recyclerView, lp);

        // Three columns upright, six in landscape; updateSpanCount repeats this choice.
        int spanCount = 3;
        if (!isPortrait()) {
            spanCount = 6;
        }
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, true));
    }

    private boolean isPortrait() {
        // Android's portrait and undefined orientation constants are both below the landscape one,
        // so an undefined orientation counts as portrait.
        return getResources().getConfiguration().orientation < Configuration.ORIENTATION_LANDSCAPE;
    }

    public void updateSpanCount() {
        int spanCount = 3;
        if (!isPortrait()) {
            spanCount = 6;
        }
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
        recyclerView.setLayoutManager(layoutManager);
        // Drops the spacing decoration added in init so only one set of gaps applies; this relies
        // on it being at index 0 and throws if no decoration is present.
        recyclerView.removeItemDecorationAt(0);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing,  true));
    }

    public void setCheck(boolean checked) {
        headerView.setChecked(checked);
    }

    public void setData(TimeBean item) {
        headerView.bind(item);
        headerView.setTime(item.date);
        // The checkbox is shown only while AlbumFragment.selectMode is true.
        headerView.setHeaderVisible(AlbumFragment.selectMode);
        items.clear();
        items.addAll(item.itemList);
        adapter.notifyDataSetChanged();
    }

    public void setAdapter(AlbumActionListener<AlbumBean> albumCallback) {
        adapter = new AlbumAdapter(context, items, albumCallback);
        recyclerView.setAdapter(adapter);
    }

    public void setOnChooseAllChangeListener(TimeHeaderView.ChooseAllListener chooseListener) {
        headerView.setChooseAllListener(chooseListener);
    }
}
