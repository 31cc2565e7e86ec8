/*
 * Feeds a fixed list of AlbumFragment pages to a view pager. Each page's tab title comes from the
 * titles array at the same index.
 */
package app.album.preview;

import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.ui.adapter.FragmentListPagerAdapter;

import java.util.List;

/**
 * 文件列表pager适配器
 */

public class AlbumPagerAdapter extends FragmentListPagerAdapter {

    public List<AlbumFragment> fragments2;

    public String[] titles;

    public AlbumPagerAdapter(FragmentManager fm, List<AlbumFragment> fragments2, String[] titles) {
        super(fm);
        this.fragments2 = fragments2;
        this.titles = titles;
    }
    
    @Override
    public Fragment getItem(int position) {
        return fragments2.get(position);
    }

    @Override
    public int getCount() {
        return fragments2.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Expects titles to hold at least as many entries as fragments2; a shorter array throws
        // ArrayIndexOutOfBoundsException for the later pages.
        return titles[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only delegates to the superclass.
        super.destroyItem(container, position, object);
    }

}
