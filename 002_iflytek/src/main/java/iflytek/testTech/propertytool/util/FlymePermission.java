/*
 * Checks and requests overlay permission on one vendor ROM. On API 23+ Settings.canDrawOverlays
 * answers; below it OverlayPermissionHelper's app-ops check does. applyPermission opens the
 * vendor's security screen for this package.
 */
package iflytek.testTech.propertytool.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

/**
 * 魅族Flyme悬浮窗权限
 */
public class FlymePermission {

    public static boolean hasPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return OverlayPermissionHelper.getInstance().isAppOpsAllowed(context);
    }

    /**
     * 打开魅族Flyme的悬浮窗权限管理界面
     */
    public static void applyPermission(Context context) {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        // Explicit component: if that app is absent, startActivity throws, and the catch below
        // logs it instead of propagating.
        intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
        intent.putExtra("packageName", context.getPackageName());
        // NEW_TASK lets a non-Activity context start the screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.error("打开魅族Flyme悬浮窗权限界面失败", e);
        }
    }
}
