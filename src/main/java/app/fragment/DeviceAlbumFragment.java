/*
 * Shows an album screen with three AlbumFragment pages (all items, photos and videos) in a
 * ViewPager under a tab indicator, and runs a multi-select mode across them. onCreateView fills
 * the shared tabTitles array, then initContent builds the title bar, the action bar (topButton),
 * the pages and the tab navigator. The multiSelectMode flag is switched by the title bar's right
 * button, the action bar's cancel and the AlbumCallback selection callbacks, and action-bar
 * commands go to the page at the pager's current position. A page's type number differs from its
 * pager position: photo, type 2, sits at position 1 and video, type 1, at position 2.
 */
package app.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.album.AlbumBean;
import com.alnovel.android.pocketpro.album.AlbumIndicator;
import com.alnovel.android.pocketpro.album.AlbumTopButton;
import com.alnovel.android.pocketpro.album.PagerTitleView;
import com.alnovel.android.pocketpro.album.TimeBean;
import com.alnovel.android.pocketpro.view.NoScrollViewPager;
import com.alnovel.android.pocketpro.view.TitleBarView;

import app.album.preview.AlbumFragment;
import app.album.preview.AlbumPagerAdapter;
import app.util.DensityUtil;
import ui.statusbar.StatusBarUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public class DeviceAlbumFragment extends Fragment implements AlbumFragment.AlbumCallback {
    public static final String TAG = "DeviceAlbumActivity";
    public TitleBarView titleBar;
    public NoScrollViewPager viewPager;
    public AlbumIndicator indicator;
    public AlbumPagerAdapter pagerAdapter;
    public CommonNavigator navigator;
    public AlbumFragment allPage;
    public AlbumFragment photoPage;
    public AlbumFragment videoPage;
    public AlbumTopButton topButton;
    /**
     * Static, so one array is shared by every instance of this fragment and rewritten by each
     * onCreateView; its three slots are in pager order: all, photo, video.
     */
    public static final String[] tabTitles = new String[3];
    /**
     * Arrays.asList gives a fixed-size list backed by tabTitles, so titles written in onCreateView
     * show up here even though the list is built first.
     */
    public List<String> tabTitleList = Arrays.asList(tabTitles);

    public ArrayList<AlbumFragment> pages = new ArrayList<>();
    /**
     * True while selection mode is on; onResume and the right title button read it to decide
     * whether pages leave or enter select mode.
     */
    public boolean multiSelectMode = false;

    @Override
    public void onResume() {
        // When the screen resumes outside multi-select mode, each page is told to leave select
        // mode so no leftover selection stays visible.
        if(!multiSelectMode) {
            for(AlbumFragment f: pages){
                f.exitSelectMode();
            }
        }
        super.onResume();
    }


    private void initTitleBar(View contentView) {
        titleBar = contentView.findViewById(R.id.title_bar);
        titleBar.setRightIv1Visibility(false);
        titleBar.setLeftIvVisibility(false);
        titleBar.setCenterTitleTv(getResources().getString(R.string.my_album));
        titleBar.setOnTitleViewListener(new TitleBarView.TitleListener() {
            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
                // The right title button toggles multi-select: turning it off hides the action bar
                // and each page exits select mode; turning it on shows the bar and each page
                // enters it.
                if(multiSelectMode) {
                    multiSelectMode = false;
                    topButton.setVisibility(View.GONE);
                    for (AlbumFragment f : pages) {
                        f.exitSelectMode();
                    }
                } else {
                    multiSelectMode = true;
                    topButton.setVisibility(View.VISIBLE);
                    for (AlbumFragment f : pages) {
                        f.enterSelectMode();
                    }
                }
            }
        });
    }

    public boolean isMultiSelectMode() {
        return multiSelectMode;
    }

    // Page type 1 (video) sits at index 2 and type 2 (photo) at index 1
    private boolean isTabActive(int pageIndex) {
        // Compares the pager's current position with the position that holds the page of this
        // type. Any pageIndex other than 0 and 1 is treated as the photo page; for example
        // pageIndex 2 gives true only while position 1 is showing.
        if (pageIndex == 0) {
            return viewPager.getCurrentItem() == 0;
        } else if (pageIndex == 1) {
            return viewPager.getCurrentItem() == 2;
        } else {
            return viewPager.getCurrentItem() == 1;
        }
    }

    private void updateRightButton(boolean canSelect) {
        // With canSelect false the gray icon is shown and the button stops taking clicks, so
        // multi-select can't be started from that page.
        titleBar.setRightIv1Resource(canSelect ? R.drawable.icon_album_multi_choice : R.drawable.icon_album_multi_choice_gray);
        titleBar.setRightIv1Clickable(canSelect);
    }

    private void initViews(View view) {
        initContent(view);
    }

    private void initContent(View contentView) {
        initTitleBar(contentView);

        contentView.findViewById(R.id.lv_loading).setVisibility(View.GONE);
        topButton = contentView.findViewById(R.id.atm_menu);
        topButton.setMenuListener(new AlbumTopButton.OnActionListener() {
            @Override
            public void onDelete() {
                // The pages list is ordered like the pager positions, so the current item indexes
                // the page on screen directly.
                pages.get(viewPager.getCurrentItem()).confirmDelete();
            }

            @Override
            public void onShare() {
                pages.get(viewPager.getCurrentItem()).shareSelected();
            }

            @Override
            public void onDownload() {
                pages.get(viewPager.getCurrentItem()).downloadSelected();
            }

            @Override
            public void onCancel() {
                multiSelectMode = false;
                topButton.setVisibility(View.GONE);
                for (AlbumFragment f : pages) {
                    f.exitSelectMode();
                }
            }
        });
        // The share action starts with the gray icon, and the download progress view is hidden.
        topButton.setMiddleSrc(R.drawable.icon_album_share_gray);
        contentView.findViewById(R.id.wpv_download).setVisibility(View.GONE);

        viewPager = contentView.findViewById(R.id.viewpager);

        // The third constructor argument is the page type: 0 all, 1 video, 2 photo. Each page
        // reports back to this fragment through AlbumCallback.
        allPage = new AlbumFragment(getActivity(), true, 0);
        allPage.setListener(this);
        videoPage = new AlbumFragment(getActivity(), true, 1);
        videoPage.setListener(this);
        photoPage = new AlbumFragment(getActivity(), true, 2);
        photoPage.setListener(this);

        // Add order, not creation order, sets the pager positions: all 0, photo 1, video 2. This
        // matches the tabTitles order and the mapping in isTabActive.
        pages.add(allPage);
        pages.add(photoPage);
        pages.add(videoPage);

        pagerAdapter = new AlbumPagerAdapter(getChildFragmentManager(), pages, tabTitles);

        // A limit of 3 with only three pages lets the pager keep every page instead of tearing
        // down off-screen ones.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // On each page switch, the action bar's count is reloaded from the newly shown
                // page, and that page's list and empty-state view are refreshed.
                topButton.setNum(pages.get(position).countSelected());
                pages.get(position).refreshAdapter();
                pages.get(position).updateEmptyView();
            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
        viewPager.setAdapter(pagerAdapter);

        indicator = contentView.findViewById(R.id.indicator);
        navigator =
                new CommonNavigator(getActivity());
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Always 3, the length of tabTitles.
                return tabTitleList.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator =
                        new LinePagerIndicator(context);
                // MODE_EXACTLY draws the underline at the fixed 32dp width set next, not at the
                // title's width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineWidth(UIUtil.dip2px(context, 32));
                // getActivity() can be null here. In that case the color step is skipped.
                if (getActivity() != null) {
                    indicator.setColors(getActivity().getResources().getColor(R.color.blue_02A7F0));
                }
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                PagerTitleView pagerTitleView =
                        new PagerTitleView(context);
                // When getActivity() is null, the title is returned unstyled.
                if (getActivity() == null) return pagerTitleView;
                pagerTitleView.setNormalColor(
                        getActivity().getResources().getColor(R.color.gray_9B9B9B));
                pagerTitleView.setSelectedColor(
                        getActivity().getResources().getColor(R.color.blue_02A7F0));
                // The tab index equals the pager position because tabTitles and pages share one
                // order, so a click selects the matching page.
                pagerTitleView.setText(tabTitleList.get(index));
                pagerTitleView.setWidth(DensityUtil.dp2px(getActivity(), 100));
                pagerTitleView.setTextSize(DensityUtil
                        .toTextSize(getActivity(), 6));
                pagerTitleView.setTextColor(
                        getActivity().getResources().getColor(R.color.blue_02A7F0));
                pagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return pagerTitleView;
            }
        });
        indicator.setNavigator(navigator);

        LinearLayout titleContainer = navigator.getTitleContainer();
        // Dividers appear only between titles. The plain ColorDrawable reports a 15dp intrinsic
        // width, which sets the gap between tabs.
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        titleContainer.setDividerDrawable(new ColorDrawable() {
            @Override
            public int getIntrinsicWidth() {
                return UIUtil.dip2px(getActivity(), 15);
            }
        });

        // This second page listener moves the indicator in step with the pager, with a 300 ms
        // overshoot animation; the first listener handles page content.
        FragmentContainerHelper helper = new FragmentContainerHelper(indicator);
        helper.setInterpolator(new OvershootInterpolator(2.f));
        helper.setDuration(300);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                helper.handlePageSelected(position);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_device_album, container, false);
        // The titles must be written before initViews, because initContent hands tabTitles to the
        // pager adapter and the navigator reads them through tabTitleList.
        tabTitles[0] = getResources().getString(R.string.album_all);
        tabTitles[2] = getResources().getString(R.string.video);
        tabTitles[1] = getResources().getString(R.string.photo);
        initViews(view);
        return view;
    }

    @Override
    public void onPageSelectedChanged(int pageIndex) {
        // pageIndex is the page type, not the pager position; a page's report changes the right
        // button only if that page is the one on screen.
        if(isTabActive(pageIndex)) {
            updateRightButton(true);
        }
    }

    @Override
    public void onPageDeselectedChanged(int pageIndex) {
        // A page that is not on screen can't gray out the button for the visible one.
        if(isTabActive(pageIndex)) {
            updateRightButton(false);
        }
    }

    @Override
    public void updatePageLoading(int pageIndex) {

    }

    @Override
    public void onSelectionStart() {
        // Entering selection locks tab taps and pager swipes so the user stays on one page, swaps
        // the title bar for the action bar and tints the status bar blue. INVISIBLE keeps the
        // title bar's space in the layout.
        multiSelectMode = true;
        indicator.setTouchable(false);
        topButton.setVisibility(View.VISIBLE);
        titleBar.setVisibility(View.INVISIBLE);
        viewPager.setNoScroll(true);
        StatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.blue_02A7F0));
    }

    @Override
    public void onSelectionEnd() {
        multiSelectMode = false;
        indicator.setTouchable(true);
        StatusBarUtil.setColor(getActivity(), getResources().getColor(com.selnelor.cameralib.R.color.white));
        titleBar.setVisibility(View.VISIBLE);
        viewPager.setNoScroll(false);
        // From API 23 the light-status-bar flag gives dark icons on the white bar;
        // setSystemUiVisibility replaces the whole flag set with this single value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        topButton.setVisibility(View.GONE);
    }

    @Override
    public void setTopNum(int count) {
        topButton.setNum(count);
        // Actions are enabled only for a positive count; zero or less disables them.
        if(count > 0) {
            topButton.setEnabledState(true);
        } else {
            topButton.setEnabledState(false);
        }
    }

    @Override
    public void onAlbumBean(AlbumBean info){
        // The removed bean goes to every page's removeAlbum, not only to the visible page.
        for(AlbumFragment f: pages){
            f.removeAlbum(info);
        }
    }
    @Override
    public void onTimeBeans(List<TimeBean> data){

    }

    @Override
    public void onPageReady(int pageIndex){

    }
}
