/*
 * Stateless checks run before uploading or installing a package: saved login token, active
 * network, install permissions and external storage writing. isInstallAllowed needs both install
 * checks to pass.
 */
package iflytek.testTech.propertytool.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

/**
 * 上传、安装前的条件检查
 */
public class InstallChecker {

    /**
     * 已登录（保存了token）
     */
    public static boolean isReady(Context context) {
        // The context is not used. A null or empty token counts as not logged in.
        return !TextUtils.isEmpty(PrefsCache.getString("token"));
    }

    /**
     * 网络已连接
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 应用持有安装应用的权限
     */
    public static boolean hasInstallPermission(Activity activity) {
        // Below API 26 this permission does not exist, so it counts as granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.REQUEST_INSTALL_PACKAGES) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 允许安装未知来源的应用
     */
    public static boolean hasUnknownSourcePermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // API 26+ uses the per-app unknown-sources grant.
            return activity.getPackageManager().canRequestPackageInstalls();
        }
        // Older releases read the global setting, and a missing value defaults to 0 (off).
        return Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1;
    }

    public static boolean isInstallAllowed(Activity activity) {
        return hasInstallPermission(activity) && hasUnknownSourcePermission(activity);
    }

    /**
     * 可写外部存储
     */
    public static boolean isStorageAllowed(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
