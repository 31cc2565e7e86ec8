/*
 * Helpers for simple view animations. They flip a view 180 degrees about its center and back, and
 * expand or collapse a view by animating its layout height with a ValueAnimator. There is also a
 * dp-to-pixel conversion that rounds to the nearest pixel.
 */
package app.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

/**
 * View 动画辅助类
 */
public class ViewAnimHelper {

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dpToPx(Context context, float dpValue) {
        // 获取屏幕密度
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values. For example, 10 dp at density 2.75
        // is 27.5, which gives 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 旋转动画，从 180° 转回 0°
     */
    public void rotateBack(View view) {
        // Pivots of 0.5 relative to the view itself put the pivot at its center. A RotateAnimation
        // only changes drawing, so setFillAfter keeps the end angle shown after the 100 ms run.
        RotateAnimation animation = new RotateAnimation(180, 0,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setFillAfter(true);
        animation.setDuration(100);
        view.startAnimation(animation);
    }

    /**
     * 旋转动画，从 0° 转到 180°
     */
    public void rotateForward(View view) {
        RotateAnimation animation = new RotateAnimation(0, 180,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        animation.setFillAfter(true);
        animation.setDuration(100);
        view.startAnimation(animation);
    }

    /**
     * 显示动画，高度从 0 展开到 height
     */
    public void showWithAnimation(View view, int height) {
        // The view is made visible first, so the height growth is drawn. The height drops to 0 at
        // the start and then grows over the animator's default duration.
        view.setVisibility(View.VISIBLE);
        ValueAnimator valueAnimator = createHeightAnimator(view, 0, height);
        valueAnimator.start();
    }

    /**
     * 隐藏动画
     */
    public void hideWithAnimation(View view) {
        // Animates down from the current laid-out height. GONE is set only in onAnimationEnd, so
        // the collapse stays visible. Afterwards LayoutParams.height remains 0.
        int origHeight = view.getHeight();
        ValueAnimator valueAnimator = createHeightAnimator(view, origHeight, 0);
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
        valueAnimator.start();
    }

    /**
     * View高度的属性动画
     */
    private ValueAnimator createHeightAnimator(final View view, int start, int end) {
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // The view must already have LayoutParams. Each frame writes the new height back
                // and triggers a new layout.
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        return valueAnimator;
    }
}
