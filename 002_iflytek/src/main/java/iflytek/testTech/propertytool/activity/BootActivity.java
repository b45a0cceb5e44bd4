/*
 * Start screen that runs a fixed sequence before moving on: runtime permissions on Android M and
 * later, then a disclaimer dialog unless it was turned off, then a delayed launch. The launch goes
 * through LaunchHandler, which after 1000 ms opens MainActivity when a saved token exists and
 * LoginActivity otherwise, then finishes this activity. onDestroy removes any pending launch
 * message.
 */
package iflytek.testTech.propertytool.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.base.BaseActivity;
import iflytek.testTech.propertytool.util.OverlayPermissionHelper;
import iflytek.testTech.propertytool.util.PermissionRequester;
import iflytek.testTech.propertytool.util.PrefsCache;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class BootActivity extends BaseActivity {

    /**
     * Created in initData and set to null in onDestroy. While it is null, scheduleLaunch does
     * nothing.
     */
    private LaunchHandler launchHandler;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_boot;
    }

    @Override
    protected void readExtras(Bundle saveInstanceState) {

    }

    @Override
    protected void initViews(Bundle saveInstanceState) {

    }

    @Override
    protected void initData() {
        launchHandler = new LaunchHandler(this);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The sequence runs in onStart, so it repeats whenever the screen becomes visible again.
        // Below M there are no runtime permissions to ask for, so it goes straight to the
        // disclaimer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionRequester.requestPermissions(Arrays.asList(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE}), new WeakReference<>(this), new PermissionRequester.PermissionCallback() {
                @Override
                public void onResult(boolean granted, String permission) {
                    // A refusal leads to one more request limited to the two storage permissions.
                    // The disclaimer step follows either way.
                    if (!granted) {
                        // Ask again for storage access only, then continue whatever the result
                        PermissionRequester.requestPermissions(Arrays.asList(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}), new WeakReference<>(BootActivity.this), new PermissionRequester.PermissionCallback() {
                            @Override
                            public void onResult(boolean granted, String permission) {
                                checkDisclaimer();
                            }
                        });
                    } else {
                        checkDisclaimer();
                    }
                }
            });
        } else {
            checkDisclaimer();
        }
    }

    private void checkDisclaimer() {
        // The preference defaults to true, so the disclaimer appears until the user picks the
        // negative button.
        boolean isDisplay = PrefsCache.getBoolean("displayAlertInfo", true);
        if (isDisplay) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("免责声明")
                    .setMessage(R.string.declareInfot)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            scheduleLaunch();
                        }
                    })
                    .setNegativeButton("不再提示", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Storing false makes checkDisclaimer skip the dialog and launch
                            // directly on later starts.
                            PrefsCache.putBoolean("displayAlertInfo", false);
                            dialog.dismiss();
                            scheduleLaunch();
                        }
                    })
                    .create();
            dialog.show();
            // The size is applied after show(): full screen width and half the height. On a
            // 1080x1920 display this gives 1080 by 960.
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            Display d = getWindowManager().getDefaultDisplay();
            Point p = new Point();
            d.getSize(p);
            lp.height = (int) (p.y * 0.5);
            lp.width = p.x;
            dialog.getWindow().setAttributes(lp);
        } else {
            scheduleLaunch();
        }
    }

    private void scheduleLaunch() {
        if (launchHandler != null) {
            // What 0 is sent here is the only message the handler acts on. It is delivered after
            // 1000 ms. One still pending (the flow ran again on a return to this screen) is
            // replaced, so the next screen opens once.
            launchHandler.removeMessages(0);
            launchHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any dialog held by the overlay permission helper when this screen goes away.
        OverlayPermissionHelper.getInstance().dismissDialog();
        if (launchHandler != null) {
            // Removing the pending message means no next screen is started after this activity is
            // destroyed.
            launchHandler.removeMessages(0);
        }
        launchHandler = null;
    }

    /**
     * Static, and holding the activity only weakly, so a queued message cannot keep a destroyed
     * activity alive. It acts only on what 0 and only while the activity is still reachable.
     */
    private static class LaunchHandler extends Handler {
        private WeakReference<Activity> activityRef;

        LaunchHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Activity act = activityRef.get();
            if (act != null && msg.what == 0) {
                // Any non-empty saved "token" counts as logged in. finish() removes this screen,
                // so going back does not return to it.
                boolean logged = !TextUtils.isEmpty(PrefsCache.getString("token"));
                Intent intent = logged ? new Intent(act, MainActivity.class) : new Intent(act, LoginActivity.class);
                act.startActivity(intent);
                act.finish();
            }
        }
    }
}
