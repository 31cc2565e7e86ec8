/*
 * Serves a fixed list of fragments to a ViewPager, one page per list entry, in list order.
 */
package app.ui.adapter;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import androidx.fragment.app.Fragment;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {
    public List<Fragment> fragments;

    /**
     * Leaves fragments null, so it must be assigned before the pager asks for the count.
     */
    public FragmentListPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

}
