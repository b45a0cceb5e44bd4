/*
 * Overlay permission for one vendor ROM: the platform check on API 23+, the app-ops check below
 * it. applyPermission opens the vendor's floating-window manager for this package.
 */
package iflytek.testTech.propertytool.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

/**
 * vivo悬浮窗权限
 */
public class VivoPermission {

    public static boolean hasPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return OverlayPermissionHelper.getInstance().isAppOpsAllowed(context);
    }

    /**
     * 打开vivo的悬浮窗权限管理界面
     */
    public static void applyPermission(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.FloatWindowManager");
        // The package to show is passed through the "packagename" extra.
        intent.putExtra("packagename", context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // A missing component throws here; it is caught and logged only.
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.error("打开vivo悬浮窗权限界面失败", e);
        }
    }
}
