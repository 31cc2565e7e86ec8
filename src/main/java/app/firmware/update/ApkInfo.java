/*
 * Splits an APK file name into dash-separated fields and keeps the second, third and fourth as
 * version, date and variant; the first field is skipped, later fields are ignored, and missing
 * fields stay empty strings.
 */
package app.firmware.update;

import android.text.TextUtils;

public class ApkInfo {
    public static final String TAG = "ApkInfo";

    public String variant = "";
    public String version = "";
    public String date = "";

    public static ApkInfo parse(String pkgname) {
        ApkInfo info = new ApkInfo();
        if (pkgname == null) {
            return info;
        }
        // Every ".apk" occurrence is removed first, so "app-1.0-D-beta.apk" yields version "1.0",
        // date "D" and variant "beta".
        pkgname = pkgname.replace(".apk", "");
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter('-');
        splitter.setString(pkgname);
        int i = 0;
        for (String str : splitter) {
            if (i != 0) {
                switch (i) {
                    case 1:
                        info.version = str;
                        break;
                    case 2:
                        info.date = str;
                        break;
                    case 3:
                        info.variant = str;
                        break;
                }
            }
            i++;
        }
        return info;
    }
}
