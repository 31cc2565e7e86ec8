/*
 * Estimates the height of a top notch per phone brand. Build.BRAND is mapped to a brand code.
 * Huawei devices read the height by reflection, vivo uses 32 dp converted to pixels, OPPO uses
 * getDefaultBarHeight, and other brands get 46.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;

import java.lang.reflect.Method;

/**
 * Android全面屏（刘海屏）适配工具类
 */
public final class ScreenUtil {

    public static final int BRAND_OPPO = 1;     //OPPO手机
    public static final int BRAND_HUAWEI = 2;   //华为手机
    public static final int BRAND_VIVO = 3;   //vivo手机

    /**
     * dp 转 px
     */
    public static int dipToPx(Context context, int dip) {
        // The float result is truncated, not rounded. For example, 10 dp at density 2.75 is 27.5
        // and returns 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics());
    }

    /**
     * 获取华为手机刘海屏高度
     */
    public static int getHuaweiNotchHeight(Context context) {
        // When reflection fails, the default {0, 0} makes the method return 0. Index 1 is the
        // height.
        int[] result = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class ExampleProxy = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = ExampleProxy.getMethod("getNotchSize");
            result = (int[]) get.invoke(ExampleProxy);
        } catch (Exception e) {
        }
        return result[1];
    }

    /**
     * 获取 Vivo 手机刘海屏高度
     */
    public static int getVivoNotchHeight(Context context) {
        return dipToPx(context, 32);
    }

    /**
     * 获取手机品牌代号，未识别时返回 0
     */
    @SuppressLint("DefaultLocale")
    public static int getBrandType() {
        // Matching is by substring, in the order Huawei, OPPO, vivo, so the first brand found in
        // the string wins.
        String brand = Build.BRAND.trim().toUpperCase();
        if (brand.contains("HUAWEI")) {
            return BRAND_HUAWEI;
        } else if (brand.contains("OPPO")) {
            return BRAND_OPPO;
        } else if (brand.contains("VIVO")) {
            return BRAND_VIVO;
        } else {
            return 0;
        }
    }


    /**
     * 获取顶部刘海高度，未识别的品牌返回 46
     */
    public static int getNotchHeight(Context context) {
        int barType = getBrandType();
        int extraHeight;
        if (barType == BRAND_HUAWEI) {
            extraHeight = getHuaweiNotchHeight(context);
        } else if (barType == BRAND_VIVO) {
            extraHeight = getVivoNotchHeight(context);
        } else if (barType == BRAND_OPPO) {
            // The OPPO value and the fallback of 46 are returned as fixed numbers, unlike the vivo
            // branch, which converts from dp.
            extraHeight = getDefaultBarHeight();
        } else {
            extraHeight = 46;
        }
        return extraHeight;
    }


    /**
     * 获取默认的刘海高度
     */
    public static int getDefaultBarHeight() {
        return 80;
    }
}
