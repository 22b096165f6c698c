/*
 * Checks whether a package is installed, launches it, or hands an APK to the system installer.
 */
package org.cocos2dx.javascript.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

public class AppUtils {
    private static final String TAG = "AppUtils";
    private static final String AUTHORITY = "com.hlnt.ludo.fileprovider";

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void startApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // Null when the package is absent or has no launcher entry; the call is then only logged.
        if (intent == null) {
            Log.w(TAG, "no launch intent for " + packageName);
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Opens the installer on the APK through the FileProvider's content Uri.
     */
    public static void installApp(Context context, File apk) {
        // getUriForFile throws if the authority matches no declared FileProvider or the file lies
        // outside its configured paths.
        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content Uri; NEW_TASK allows a context that
        // is not an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
