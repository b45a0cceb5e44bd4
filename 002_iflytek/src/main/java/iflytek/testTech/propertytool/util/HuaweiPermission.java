/*
 * Overlay permission for one vendor ROM: the platform check on API 23+, OverlayPermissionHelper's
 * app-ops check below it. applyPermission opens the vendor's floating-window monitor screen.
 */
package iflytek.testTech.propertytool.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

/**
 * 华为悬浮窗权限
 */
public class HuaweiPermission {

    public static boolean hasPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return OverlayPermissionHelper.getInstance().isAppOpsAllowed(context);
    }

    /**
     * 打开华为的悬浮窗权限管理界面
     */
    public static void applyPermission(Context context) {
        Intent intent = new Intent();
        // No package extra is passed; the screen lists apps itself.
        intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");
        // NEW_TASK so a plain Context can launch it; a missing activity is caught and logged.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.error("打开华为悬浮窗权限界面失败", e);
        }
    }
}
