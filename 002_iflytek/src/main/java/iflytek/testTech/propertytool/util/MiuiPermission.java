/*
 * Overlay permission for one vendor ROM: the platform check on API 23+, the app-ops check below
 * it. applyPermission opens the vendor's per-app permission editor.
 */
package iflytek.testTech.propertytool.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

/**
 * MIUI悬浮窗权限
 */
public class MiuiPermission {

    public static boolean hasPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return OverlayPermissionHelper.getInstance().isAppOpsAllowed(context);
    }

    /**
     * 打开MIUI的悬浮窗权限管理界面
     */
    public static void applyPermission(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
        // The editor is told which package to show through the "extra_pkgname" extra.
        intent.putExtra("extra_pkgname", context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // startActivity failures, such as the activity being absent on other ROMs, are caught and
        // only logged.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.error("打开MIUI悬浮窗权限界面失败", e);
        }
    }
}
