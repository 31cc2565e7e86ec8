package com.alnovel.android.pocketpro.album;

import android.content.Context;
import android.graphics.Typeface;

import g.a.a.a.g.a_2;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * The four-argument overrides set a colour blended between s and d by the given percentage, in
 * opposite directions. The two-argument ones switch the typeface to normal or bold.
 */
public class PagerTitleView extends SimplePagerTitleView {

    public static final String TAG = "PagerTitleView";

    public PagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void a(int index, int totalCount, float enterPercent, boolean leftToRight) {
        setTextColor(a_2.a(enterPercent, s, d));
    }

    @Override
    public void b(int index, int totalCount, float leavePercent, boolean leftToRight) {
        setTextColor(a_2.a(leavePercent, d, s));
    }

    @Override
    public void a(int index, int totalCount) {
        super.a(index, totalCount);
        setTypeface(null, Typeface.NORMAL);
    }

    @Override
    public void b(int index, int totalCount) {
        super.b(index, totalCount);
        setTypeface(getTypeface(), Typeface.BOLD);
    }
}
