/*
 * Detects screen notches in vendor-specific ways, chosen by Build.MANUFACTURER. It uses a
 * PackageManager feature flag, hidden system classes loaded by reflection, or the FtFeature API,
 * and it can also match Build.MODEL against fixed model lists. Reflection failures are caught and
 * count as no notch. It also reads the status bar height from the framework's dimension resource
 * and, on Android P and later, the DisplayCutout from an activity's window or a view's root
 * insets.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import java.lang.reflect.Method;

/**
 * 刘海屏 Util
 */
public class NotchUtil {

    public static final String TAG = "Bangjudge";

    public static final int NOTCH_FLAG = 0x00000020; // vivo FtFeature 刘海标志位
    public static final int CUTOUT_FLAG = 0x00000008;
    /**
     * Read once when the class loads. Every model-list check compares against this value.
     */
    public static String model = Build.MODEL;

    /**
     * 已知的刘海手机型号
     */
    public static String[] notchModels = {"", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", ""};

    /**
     * isVivoNotchModel matches entries against model, ignoring case.
     */
    public static String[] vivoNotchModels = new String[]{"VIVO Z1"};

    /**
     * isCutoutModel matches entries against model, ignoring case.
     */
    public static String[] cutoutModels = new String[]{"", "", "", "", ""};

    public static String getModel() {
        return model;
    }

    /**
     * 是否为刘海屏
     */
    public static boolean hasNotch(Activity activity) {
        String brand = Build.MANUFACTURER;
        // The OPPO check comes first. Manufacturers without a matching branch end at false.
        if (brand.equalsIgnoreCase("oppo")) {
            return hasOppoNotch(activity);
        }
        if (brand.equalsIgnoreCase("")) {
            // The result of this call is not returned, so this branch continues to false.
            hasSystemPropNotch(activity);
        } else {
            if (brand.equalsIgnoreCase("")) {
                return hasHuaweiNotch(activity);
            }
            if (brand.equalsIgnoreCase("vivo")) {
                return hasVivoNotchFeature();
            }
        }

        return false;
    }

    public static boolean hasOppoNotch(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static boolean hasSystemPropNotch(Context context) {
        try {
            // getInt is a static method, so the receiver given to invoke is ignored. The default
            // value 0 is returned when the property is unset, and only 1 counts as a notch.
            ClassLoader classLoader = context.getClassLoader();
            @SuppressLint("PrivateApi")
            Class<?> SystemProperties = classLoader.loadClass("android.os.SystemProperties");
            //参数类型
            @SuppressWarnings("rawtypes")
            Class[] paramTypes = new Class[2];
            paramTypes[0] = String.class;
            paramTypes[1] = int.class;
            Method getInt = SystemProperties.getMethod("getInt", paramTypes);
            //参数
            Object[] params = new Object[2];
            params[0] = "";
            params[1] = 0;
            int hasNotadch = (int) getInt.invoke(SystemProperties, params);
            if (hasNotadch == 1) {
                return true;
            }

        } catch (Exception e) {
            // Exceptions are printed and other Throwables are dropped. Both end in false.
            e.printStackTrace();
        } catch (Throwable ignored) {
        }
        return false;
    }

    public static boolean hasHuaweiNotch(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            // hasNotchInScreen is called statically. When the class is missing on other devices,
            // the result stays false.
            Class<?> HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception ignore) {

        }
        return ret;
    }

    /**
     * 获取刘海尺寸：width、height
     * int[0]值为刘海宽度
     * int[1]值为刘海高度
     */
    public static int[] getHuaweiNotchSize(Context context) {
        // Stays {0, 0} when the class or method is missing, because every Throwable is swallowed.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class<?> HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (Throwable throwable) {
        }
        return ret;
    }

    /**
     * vivo 是否有刘海
     */
    public static boolean hasVivoNotchFeature() {
        try {
            Class<?> ftFeature = Class.forName("android.util.FtFeature");
            Method method = ftFeature.getMethod("isFeatureSupport", int.class);
            // isFeatureSupport is called statically, so passing the class object as receiver has
            // no effect.
            return (boolean) method.invoke(ftFeature, NOTCH_FLAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 当前型号是否在 vivo 刘海型号列表中
     */
    public static boolean isVivoNotchModel() {
        for (String notchModel : vivoNotchModels) {
            if (notchModel.equalsIgnoreCase(model)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否定型为打孔屏
     */
    public static boolean isCutoutModel() {
        for (String cutoutModel : cutoutModels) {
            if (cutoutModel.equalsIgnoreCase(model)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否定型为刘海屏
     */
    public static boolean isNotchModel() {
        for (String notchModel : notchModels) {
            if (notchModel.equalsIgnoreCase(model)) {
                return true;
            }
        }
        return false;
    }

    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        // getIdentifier returns 0 when the resource is absent, and then the height stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Returns null below Android P, for a null activity or window, or while the root insets are
     * not yet available.
     */
    public static DisplayCutout getActivityCutout(Activity activity) {
        //防止出现空指针
        DisplayCutout cutout = null;

        //需要在屏幕视图绘制完成后运行
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                WindowInsets rootWindowInsets = window.getDecorView().getRootWindowInsets();
                if (rootWindowInsets != null) {
                    cutout = rootWindowInsets.getDisplayCutout();
                }
            }
        }
        return cutout;
    }


    /**
     * Returns null below Android P, for a null view, or before the view is attached and has
     * insets.
     */
    public static DisplayCutout getViewCutout(View view) {
        DisplayCutout cutout = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && view != null) {
            WindowInsets windowInsets = view.getRootWindowInsets();
            if (windowInsets != null) {
                cutout = windowInsets.getDisplayCutout();
            }
        }
        return cutout;
    }
}
