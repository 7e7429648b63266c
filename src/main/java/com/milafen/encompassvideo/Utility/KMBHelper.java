package com.milafen.encompassvideo.Utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.milafen.encompassvideo.R;

import java.util.Arrays;
import java.util.List;

/**
 * Finds and launches the first installed package among four package names held in string
 * resources.
 */
public class KMBHelper {

    private static final String LOGGER_TAG = "[KMBHelper]";

    /**
        Returns the package name that is installed on the device.

        @param context Used to load string resources and package manager
        @return String package name if found, else null
     */
    public static String getKmbPackageName(Context context) {
        boolean isFound = false;
        String packageName = "";

        // try the known package names in order
        List<String> installedPackages = Arrays.asList(
            context.getString(R.string.kmb_package_name),
            context.getString(R.string.kmb_alk_package_name),
            context.getString(R.string.kmb_dev_package_name),
            context.getString(R.string.kmb_qas_package_name));

        // List order sets priority: the first name PackageManager resolves is returned, and the
        // rest are not checked.
        for (String kmbPackage: installedPackages) {
            isFound = false;
            try {
                PackageManager pm = context.getPackageManager();
                pm.getPackageInfo(kmbPackage, 0);
                packageName = kmbPackage;
                isFound = true;
            } catch (PackageManager.NameNotFoundException e) {
            }

            if (isFound) {
                break;
            }
        }
        Log.d(LOGGER_TAG, String.format("getKmbPackageName isFound:[%b] packageName:{%s]", isFound, packageName));
        return (!isFound) ? null : packageName;
    }

    /**
        Automatically launch KMB.
        If launch intent unable to be found for package name,
        logs an error.

        @param context Used to launch intent.
     */
    public static void launchKMB(Context context) {

        String packageName = getKmbPackageName(context);
        // Looked up only with a package name: a null one would search every app's launchers.
        Intent launch = packageName == null ? null : context.getPackageManager().getLaunchIntentForPackage(packageName);

        // Both checks must pass. A package that is installed but has no launch intent is only
        // logged.
        if (packageName != null && launch != null) {
            context.startActivity(launch);
        } else {
            Log.e(LOGGER_TAG, "Launch intent not found for KMB");
        }
    }
}
