// Stand-in for MagicIndicator's IPagerIndicator
// (net.lucode.hackware.magicindicator.buildins.commonnavigator.abs), which is not served by Maven
// Central. Only what CommonNavigator needs to drive an indicator.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

public interface IPagerIndicator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    /**
     * The bounds of each title, in the navigator's coordinates, after every layout.
     */
    void onPositionDataProvide(List<Rect> titleBounds);
}
