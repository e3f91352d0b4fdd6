/*
 * Package manager lookups: the names of installed packages, and whether one package is installed.
 */
package com.lanvadex.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfoUtils {

    /**
     * 已安装应用的包名列表.
     */
    public static List<String> getInstalledAppPackageList(Context context) {
        List<String> packages = new ArrayList<>();
        // Flag 0 asks for basic info only; on newer Android versions, package visibility rules
        // limit which packages are listed.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            packages.add(info.packageName);
        }
        return packages;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // The package counts as installed when this lookup succeeds; NameNotFoundException
            // means it is absent.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
