/*
 * Checks whether the app may draw overlay windows and, when it may not, shows a dialog that leads
 * the user to the matching settings screen. Below Android M the check and the request branch on
 * the ROM reported by DeviceInfoUtils and hand off to a per-ROM helper class; from M on,
 * checkDefaultOverlay uses AppOps on P and later, or Settings.canDrawOverlays reached by
 * reflection on M through O. checkPermission joins the two: it returns true when permission is
 * held and otherwise starts a request and returns false. The one piece of shared state is the
 * dialog field, which each new prompt replaces after dismissing the previous one and which
 * dismissDialog clears.
 */
package iflytek.testTech.propertytool.util;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 悬浮窗权限相关帮助类
 */
@SuppressWarnings("all")
public class OverlayPermissionHelper {
    // 双重检查锁定的单例
    private volatile static OverlayPermissionHelper instance = null;

    /**
     * The prompt on screen, if any, kept so that a new prompt or dismissDialog can close it and
     * only one prompt shows at a time.
     */
    private Dialog dialog;

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The reference is dropped even when the dialog was not showing, so the context it was
        // built from is no longer held here.
        dialog = null;
    }

    /**
     * Lazily creates the shared instance; volatile on instance keeps other threads from seeing a
     * half-built object between the two null checks.
     */
    public static OverlayPermissionHelper getInstance() {
        if (instance == null) {
            synchronized (OverlayPermissionHelper.class) {
                if (instance == null) {
                    instance = new OverlayPermissionHelper();
                }
            }
        }
        return instance;
    }

    /**
     * The constructor is public, so an instance made directly has its own dialog field, apart from
     * the one getInstance returns.
     */
    public OverlayPermissionHelper() {
    }

    /**
     * The false result comes back as soon as the dialog is shown; the user's answer arrives later
     * through a callback, so callers have to check again to learn the outcome.
     */
    public boolean checkPermission(final Context context) {
        Logger.info("Start check permission");
        if (hasOverlayPermission(context)) {
            return true;
        } else {
            requestOverlayPermission(context);
            return false;
        }
    }

    public boolean hasOverlayPermission(Context context) {
        // Below M the ROM checks run in this order and the first match decides; a device below M
        // that matches none of them, and every device from M on, falls through to
        // checkDefaultOverlay.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (DeviceInfoUtils.isMiui()) {
                // MIUI is checked through MiuiPermission, and Huawei through HuaweiPermission.
                return checkMiuiOverlay(context);
            } else if (DeviceInfoUtils.isFlyme()) {
                return checkFlymeOverlay(context);
            } else if (DeviceInfoUtils.isHuawei()) {
                return checkHuaweiOverlay(context);
            } else if (DeviceInfoUtils.is360()) {
                return check360Overlay(context);
            } else if (DeviceInfoUtils.isOtherRom()) {
                return checkOtherRomOverlay(context);
            } else if (DeviceInfoUtils.isVivo()) {
                return checkVivoOverlay(context);
            }
        }
        return checkDefaultOverlay(context);
    }

    private boolean checkHuaweiOverlay(Context context) {
        return HuaweiPermission.hasPermission(context);
    }

    private boolean checkMiuiOverlay(Context context) {
        return MiuiPermission.hasPermission(context);
    }

    private boolean checkFlymeOverlay(Context context) {
        return FlymePermission.hasPermission(context);
    }

    private boolean check360Overlay(Context context) {
        return Qihoo360Permission.hasPermission(context);
    }

    private boolean checkOtherRomOverlay(Context context) {
        return OtherRomPermission.hasPermission(context);
    }

    private boolean checkVivoOverlay(Context context) {
        return VivoPermission.hasPermission(context);
    }

    private boolean checkDefaultOverlay(Context context) {
        Boolean result = true;//注意！！！！当系统版本小于23的时候，是默认有悬浮窗权限的
        // Flyme and Vivo use their own checks at every version; any other device below M keeps the
        // default true.
        if (DeviceInfoUtils.isFlyme()) {
            result = checkFlymeOverlay(context);
        } else if (DeviceInfoUtils.isVivo()) {
            //检测Vivo是否禁止悬浮窗
            result = checkVivoOverlay(context);
        } else {
            // If the reflective canDrawOverlays call throws, the error is logged and result stays
            // true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                //android P及以上通过AppOps检测悬浮窗权限
                result = isAppOpsAllowed(context);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //android 6.0 ~ androidO判断是否拥有悬浮窗权限
                try {
                    Method canDrawOverlays = Settings.class.getDeclaredMethod("canDrawOverlays", Context.class);
                    // canDrawOverlays is static, so it is invoked with a null receiver.
                    result = (Boolean) canDrawOverlays.invoke(null, context);
                } catch (Exception e) {
                    Logger.error(Log.getStackTraceString(e));
                }
            }
        }
        return result;
    }

    /**
     * Calls AppOpsManager.checkOp by reflection with the op code, the caller's uid and the package
     * name; a missing service, any exception or a mode other than MODE_ALLOWED gives false.
     */
    public boolean isAppOpsAllowed(Context context) {
        try {
            Object appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOpsManager == null) {
                return false;
            }
            Class appOpsClass = appOpsManager.getClass();
            Class[] paramTypes = new Class[3];
            paramTypes[0] = Integer.TYPE;
            paramTypes[1] = Integer.TYPE;
            paramTypes[2] = String.class;
            Method method = appOpsClass.getMethod("checkOp", paramTypes);
            if (method == null) {
                return false;
            }
            // 24 为 OP_SYSTEM_ALERT_WINDOW
            int code = ((Integer) method.invoke(appOpsManager, new Object[]{Integer.valueOf(24), Integer.valueOf(Binder.getCallingUid()), context.getPackageName()}));

            if (AppOpsManager.MODE_ALLOWED == code) {
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    public void requestOverlayPermission(Context context) {
        // Below M a device that matches none of these five ROM checks gets no prompt.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (DeviceInfoUtils.isMiui()) {
                requestMiuiPermission(context);
            } else if (DeviceInfoUtils.isFlyme()) {
                requestFlymePermission(context);
            } else if (DeviceInfoUtils.isHuawei()) {
                requestHuaweiPermission(context);
            } else if (DeviceInfoUtils.is360()) {
                request360Permission(context);
            } else if (DeviceInfoUtils.isOtherRom()) {
                requestOtherRomPermission(context);
            }
        } else {
            requestAndroidMPermission(context);
        }
    }

    /**
     * Opens the settings screen directly, without the dialog; from M on Flyme and Vivo get their
     * own screens and every other device gets the system overlay screen, with any error logged.
     */
    public void openPermissionSettings(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (DeviceInfoUtils.isMiui()) {
                MiuiPermission.applyPermission(context);
            } else if (DeviceInfoUtils.isHuawei()) {
                HuaweiPermission.applyPermission(context);
            } else if (DeviceInfoUtils.is360()) {
                Qihoo360Permission.applyPermission(context);
            } else if (DeviceInfoUtils.isOtherRom()) {
                OtherRomPermission.applyPermission(context);
            } else if (DeviceInfoUtils.isVivo()) {
                VivoPermission.applyPermission(context);
            }
        } else {
            if (DeviceInfoUtils.isFlyme()) {
                FlymePermission.applyPermission(context);
            } else if (DeviceInfoUtils.isVivo()) {
                VivoPermission.applyPermission(context);
            } else {
                try {
                    openOverlaySettings(context);
                } catch (Exception e) {
                    Logger.error("Throw exception " + e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Each per-ROM request shows the shared dialog; the positive button opens that ROM's
     * permission screen through its helper class and the negative button only logs the refusal.
     */
    private void request360Permission(final Context context) {
        Logger.info("Request 360 permission");
        showPermissionDialog(context, new ResultCallback() {
            @Override
            public void onResult(boolean jumpToPermissionManager) {
                if (jumpToPermissionManager) {
                    Qihoo360Permission.applyPermission(context);
                } else {
                    Logger.error("ROM:360, user manually refuse OVERLAY_PERMISSION");
                }
            }
        });
    }

    private void requestHuaweiPermission(final Context context) {
        Logger.info("Request HAWEI permission");
        showPermissionDialog(context, new ResultCallback() {
            @Override
            public void onResult(boolean jumpToPermissionManager) {
                if (jumpToPermissionManager) {
                    HuaweiPermission.applyPermission(context);
                } else {
                    Logger.error("ROM:huawei, user manually refuse OVERLAY_PERMISSION");
                }
            }
        });
    }

    private void requestFlymePermission(final Context context) {
        Logger.info("Request Flyme permission");
        showPermissionDialog(context, new ResultCallback() {
            @Override
            public void onResult(boolean jumpToPermissionManager) {
                if (jumpToPermissionManager) {
                    FlymePermission.applyPermission(context);
                } else {
                    Logger.error("ROM:meizu, user manually refuse OVERLAY_PERMISSION");
                }
            }
        });
    }

    private void requestMiuiPermission(final Context context) {
        Logger.info("Request MIUI permission");
        showPermissionDialog(context, new ResultCallback() {
            @Override
            public void onResult(boolean jumpToPermissionManager) {
                if (jumpToPermissionManager) {
                    MiuiPermission.applyPermission(context);
                } else {
                    Logger.error("ROM:miui, user manually refuse OVERLAY_PERMISSION");
                }
            }
        });
    }

    private void requestOtherRomPermission(final Context context) {
        showPermissionDialog(context, new ResultCallback() {
            @Override
            public void onResult(boolean jumpToPermissionManager) {
                if (jumpToPermissionManager) {
                    OtherRomPermission.applyPermission(context);
                } else {
                    Logger.error("ROM:miui, user manually refuse OVERLAY_PERMISSION");
                }
            }
        });
    }

    private void requestAndroidMPermission(final Context context) {
        // Flyme keeps its own permission screen even on M and later; every other device gets the
        // system overlay screen after the dialog.
        if (DeviceInfoUtils.isFlyme()) {
            requestFlymePermission(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//android6.0以上
            showPermissionDialog(context, new ResultCallback() {
                @Override
                public void onResult(boolean jumpToPermissionManager) {
                    if (jumpToPermissionManager) {
                        try {
                            // A failure to open the settings screen is only logged, leaving the
                            // user where they are.
                            openOverlaySettings(context);
                        } catch (Exception e) {
                            Logger.error(Log.getStackTraceString(e));
                        }
                    } else {
                        Logger.info("user manually refuse OVERLAY_PERMISSION");
                    }
                }
            });
        }
    }

    /**
     * 跳转到系统的悬浮窗权限设置界面
     *
     * @param context 上下文
     * @throws NoSuchFieldException
     * @throws IllegalAccessException
     */
    public static void openOverlaySettings(Context context) throws NoSuchFieldException, IllegalAccessException {
        // The action name is read from the Settings field by reflection, so where that field is
        // absent NoSuchFieldException goes to the caller.
        Field field = Settings.class.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
        Intent intent = new Intent(field.get(null).toString());
        // NEW_TASK lets the screen start from a context that is not an Activity, such as a Service
        // or the Application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The package: URI makes the screen open on this app's own entry.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    private void showPermissionDialog(Context context, ResultCallback callback) {
        // Uses the default message, which tells the user overlay permission has not been granted
        // and asks them to enable it and try again.
        showPermissionDialog(context, "您的手机没有授予悬浮窗权限，请开启后再试", callback);
    }

    private void showPermissionDialog(Context context, String message, final ResultCallback callback) {
        // The earlier prompt is dismissed before its field is overwritten, so repeated requests
        // through this instance don't leave dialogs stacked on screen.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new AlertDialog.Builder(context)
                .setCancelable(true)
                .setTitle("")
                .setMessage(message)
                .setPositiveButton("现在去开启",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The callback runs before dismiss; cancelling with back or a
                                // touch outside clicks neither button, so no callback runs at all
                                // in that case.
                                callback.onResult(true);
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton("暂不开启",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.onResult(false);
                                dialog.dismiss();
                            }
                        }).create();
        dialog.show();
    }

    /**
     * Carries the user's choice: true for the positive button, false for the negative one.
     */
    private interface ResultCallback {
        void onResult(boolean jumpToPermissionManager);
    }
}
