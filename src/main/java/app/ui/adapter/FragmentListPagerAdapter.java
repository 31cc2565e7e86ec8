package app.ui.adapter;

import a.n.a.g_2;
import a.n.a.k;

import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * Serves fragments from a list given at construction. The one-argument constructor leaves
 * fragments null until it is assigned.
 */
public class FragmentListPagerAdapter extends k {
    public List<Fragment> fragments;

    public FragmentListPagerAdapter(g_2 fm) {
        super(fm);
    }

    public FragmentListPagerAdapter(g_2 fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int a() {
        return fragments.size();
    }

    @Override
    public Fragment c(int position) {
        return fragments.get(position);
    }

}
