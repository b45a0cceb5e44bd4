/*
 * Overlay permission for one vendor ROM: the platform check on API 23+, OverlayPermissionHelper's
 * app-ops check below it. applyPermission opens the vendor's floating-window list.
 */
package iflytek.testTech.propertytool.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

/**
 * OPPO悬浮窗权限
 */
public class OtherRomPermission {

    public static boolean hasPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return OverlayPermissionHelper.getInstance().isAppOpsAllowed(context);
    }

    /**
     * 打开OPPO的悬浮窗权限管理界面
     */
    public static void applyPermission(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity");
        // NEW_TASK allows launching from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // A missing component throws here and is only logged, so the caller gets no signal.
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.error("打开OPPO悬浮窗权限界面失败", e);
        }
    }
}
