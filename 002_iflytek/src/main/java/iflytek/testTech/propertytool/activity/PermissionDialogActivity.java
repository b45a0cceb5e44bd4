package iflytek.testTech.propertytool.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.base.BaseActivity;
import iflytek.testTech.propertytool.util.OverlayPermissionHelper;
import iflytek.testTech.propertytool.util.PermissionRequester;

/**
 * PermissionRequester的申请界面：逐项检查，运行时权限交给系统询问，悬浮窗和无障碍服务要用户去设置里开启，
 * 回到本界面时重新检查。全部通过、用户取消或拒绝时结束并回调。
 */
public class PermissionDialogActivity extends BaseActivity {
    public static final String EXTRA_PERMISSIONS = "permissions";
    private static final int REQUEST_RUNTIME = 1;

    TextView permissionPassed;
    TextView permissionTotal;
    ProgressBar progressBar;
    TextView permissionText;
    LinearLayout actionLayout;
    LinearLayout positiveButton;
    TextView positiveBtnText;
    LinearLayout negativeButton;
    TextView negativeBtnText;

    private ArrayList<String> permissions;
    private String current;
    private boolean requesting = false;
    private boolean answered = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_permission_dialog;
    }

    @Override
    protected void readExtras(Bundle savedInstanceState) {
        permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        if (permissions == null) {
            permissions = new ArrayList<>();
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setFinishOnTouchOutside(false);
        permissionTotal.setText(String.valueOf(permissions.size()));
        progressBar.setMax(permissions.size());
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionRequester.FLOAT.equals(current)) {
                    OverlayPermissionHelper.getInstance().openPermissionSettings(PermissionDialogActivity.this);
                } else {
                    startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                }
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(false, describe(current) + "未开启");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从设置界面回来时重新检查
        if (!requesting) {
            askNext();
        }
    }

    private void askNext() {
        int passed = 0;
        current = null;
        List<String> runtime = new ArrayList<>();
        for (String permission : permissions) {
            if (PermissionRequester.isGranted(this, permission)) {
                passed++;
            } else {
                if (current == null) {
                    current = permission;
                }
                if (!PermissionRequester.FLOAT.equals(permission) && !PermissionRequester.isAccessibility(permission)) {
                    runtime.add(permission);
                }
            }
        }
        permissionPassed.setText(String.valueOf(passed));
        progressBar.setProgress(passed);
        if (current == null) {
            finishWith(true, "");
        } else if (runtime.contains(current)) {
            // 运行时权限一次交给系统询问
            permissionText.setText("正在申请" + describe(current) + "等权限");
            actionLayout.setVisibility(View.GONE);
            requesting = true;
            ActivityCompat.requestPermissions(this, runtime.toArray(new String[0]), REQUEST_RUNTIME);
        } else {
            permissionText.setText("请在设置中开启" + describe(current) + "，开启后返回此界面");
            actionLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_RUNTIME) {
            return;
        }
        requesting = false;
        StringBuilder denied = new StringBuilder();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.append(denied.length() == 0 ? "" : "、").append(describe(permissions[i]));
            }
        }
        if (denied.length() != 0 || grantResults.length == 0) {
            finishWith(false, "用户拒绝了权限：" + denied);
        } else {
            askNext();
        }
    }

    private void finishWith(boolean granted, String message) {
        if (answered) {
            return;
        }
        answered = true;
        finish();
        PermissionRequester.answer(granted, message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 按返回键离开算作取消
        finishWith(false, "已取消授权");
    }

    private static String describe(String permission) {
        if (PermissionRequester.FLOAT.equals(permission)) {
            return "悬浮窗权限";
        }
        if (PermissionRequester.isAccessibility(permission)) {
            return "iTest无障碍服务";
        }
        return permission.substring(permission.lastIndexOf('.') + 1);
    }
}
