/*
 * Splits a mixed request list. Toast entries are shown at once, granted entries pass, and the rest
 * go to PermissionDialogActivity as a string-list extra. If nothing is missing, the callback fires
 * at once with true and an empty message. Otherwise the callback waits in a static field until the
 * dialog activity calls answer, which delivers it once and clears it.
 */
package iflytek.testTech.propertytool.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import iflytek.testTech.propertytool.accessibility.CusAccessibilityService;
import iflytek.testTech.propertytool.activity.PermissionDialogActivity;

/**
 * 权限申请：运行时权限，"float"悬浮窗权限，"assist"无障碍服务（或Settings.ACTION_ACCESSIBILITY_SETTINGS），
 * "toast:文字"只提示。已有的权限直接通过，其余交给PermissionDialogActivity逐项申请，结束后回调。
 */
public class PermissionRequester {
    public static final String FLOAT = "float";
    public static final String ASSIST = "assist";
    public static final String TOAST = "toast:";

    public interface PermissionCallback {
        /**
         * @param granted 全部授予
         * @param message 未授予时给用户的提示
         */
        void onResult(boolean granted, String message);
    }

    // 同一时间只有一个申请界面，新的申请替换旧的回调
    private static PermissionCallback pendingCallback;

    public static boolean hasOverlayPermission(Activity activity) {
        return OverlayPermissionHelper.getInstance().hasOverlayPermission(activity);
    }

    public static void requestPermissions(List<String> permissions, WeakReference<Activity> activityRef, PermissionCallback callback) {
        // If the activity has been collected, the method returns with no callback at all.
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (permission.startsWith(TOAST)) {
                // Toast entries are shown only; they never join missing, so they don't affect the
                // granted result.
                Toast.makeText(activity, permission.substring(TOAST.length()), Toast.LENGTH_LONG).show();
            } else if (!isGranted(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onResult(true, "");
            return;
        }
        // An earlier pending callback is dropped here and never answered.
        pendingCallback = callback;
        Intent intent = new Intent(activity, PermissionDialogActivity.class);
        intent.putStringArrayListExtra(PermissionDialogActivity.EXTRA_PERMISSIONS, missing);
        activity.startActivity(intent);
    }

    public static boolean isGranted(Context context, String permission) {
        // FLOAT and the accessibility entries are pseudo-permissions with their own checks;
        // anything else is a runtime permission check.
        if (FLOAT.equals(permission)) {
            return OverlayPermissionHelper.getInstance().hasOverlayPermission(context);
        }
        if (isAccessibility(permission)) {
            return isAccessibilityEnabled(context);
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isAccessibility(String permission) {
        return ASSIST.equals(permission) || Settings.ACTION_ACCESSIBILITY_SETTINGS.equals(permission);
    }

    /**
     * 系统设置里是否开启了本应用的无障碍服务
     */
    public static boolean isAccessibilityEnabled(Context context) {
        // A colon-separated list of flattened component names; null or empty means no service is
        // enabled.
        String services = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(services)) {
            return false;
        }
        ComponentName own = new ComponentName(context, CusAccessibilityService.class);
        for (String service : services.split(":")) {
            // Compared as ComponentName, so the short ".Cls" and full forms both match; a
            // malformed entry unflattens to null and never equals.
            if (own.equals(ComponentName.unflattenFromString(service))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 申请界面结束时调用，回调只答一次
     */
    public static void answer(boolean granted, String message) {
        PermissionCallback callback = pendingCallback;
        // Cleared before the call, so a second answer does nothing and a new request made inside
        // the callback isn't wiped out.
        pendingCallback = null;
        if (callback != null) {
            callback.onResult(granted, message);
        }
    }
}
