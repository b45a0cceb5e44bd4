/*
 * Drives the monitoring screen, where the user picks the target apps and metrics and starts or
 * stops a monitoring session. initViews wires the description watcher and the app picker.
 * initListeners creates the metric adapter, registers a "refreshUI" receiver, restores the screen
 * from PrefsCache through refreshUI, and starts CoreService. A press of the start button passes
 * through the overlay and accessibility permission requests and then reaches toggleMonitor.
 * toggleMonitor broadcasts either "monitorStart" with the package, interval and metric extras, or
 * "monitorFinish". Chosen packages and the description text are stored in PrefsCache under
 * "TargetPackageName" and "Tips", and metric choices are read back from "quota".
 */
package iflytek.testTech.propertytool.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.activity.MainActivity;
import iflytek.testTech.propertytool.activity.SelectAppActivity;
import iflytek.testTech.propertytool.adapters.QuotaAdapter;
import iflytek.testTech.propertytool.base.BaseFragment;
import iflytek.testTech.propertytool.config.AppConfig;
import iflytek.testTech.propertytool.core.CoreService;
import iflytek.testTech.propertytool.util.FileHelper;
import iflytek.testTech.propertytool.util.Logger;
import iflytek.testTech.propertytool.util.PermissionRequester;
import iflytek.testTech.propertytool.util.PrefsCache;
import iflytek.testTech.propertytool.widgets.MyGridView;
import iflytek.testTech.propertytool.widgets.SpecMonitorLinearLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * 监控控制器
 */
public class MonitorFragment extends BaseFragment {
    @BindView(R.id.monitor_app)
    SpecMonitorLinearLayout monitorApp;
    @BindView(R.id.monitor_desc)
    EditText monitorDesc;
    @BindView(R.id.quotas)
    MyGridView myGridView;
    @BindView(R.id.monitor_start)
    Button monitorStart;
    @BindView(R.id.monitor_del_icon)
    ImageView monitorDelIcon;
    @BindView(R.id.monitor_unlock)
    Button monitorUnlock;
    @BindView(R.id.monitor_delete)
    View mEditContainer;

    /**
     * Per-index checked states whose keys index AppConfig.monitorTypes. It stays null until
     * initListeners runs, which is why every helper null-checks it.
     */
    private QuotaAdapter adapter;
    /**
     * Holds the value returned by monitorApp.toggleEditMode(). While it is true, toggleMonitor
     * refuses to start monitoring.
     */
    private boolean editMode = false;// 编辑模式
    /**
     * While true, afterTextChanged skips saving, so showIdleState can clear the box without
     * erasing the stored "Tips" value.
     */
    private boolean suppressDescWatch = false;
    /**
     * Registered in initListeners only when a context is attached, and unregistered in
     * onDestroyView under the same check.
     */
    private RefreshReceiver refreshReceiver;
    /**
     * Time in milliseconds of the last toggleMonitor call. Starting at 0 makes the first press
     * pass the one-second check.
     */
    private long lastClickTime = 0;

    /**
     * 观察文本改变
     */
    private TextWatcher descWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit is written to "Tips" at once, so the description survives a restart
            // without an explicit save.
            if (!suppressDescWatch) {
                PrefsCache.putString("Tips", monitorDesc.getText().toString());
            }
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_monitor;
    }

    @Override
    protected void initViews() {
        //文本内容监听
        monitorDesc.addTextChangedListener(descWatcher);
        //点击进行应用选择
        monitorApp.setAddClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is the code onActivityResult checks before reading the picked
                // packages.
                Intent i = new Intent(getContext(), SelectAppActivity.class);
                i.putExtra("isMonitor", true);
                startActivityForResult(i, 1);
            }
        });
    }

    /**
     * The adapter has to exist before refreshUI, because loadQuotaSelection, lock/unlock and
     * addExtraQuotas all do nothing while it is null.
     */
    @Override
    protected void initListeners() {

        // 适配器
        adapter = new QuotaAdapter(getActivity());
        myGridView.setAdapter(adapter);
        // 注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("refreshUI");
        refreshReceiver = new RefreshReceiver(this);
        if (getContext() != null) {
            getContext().registerReceiver(refreshReceiver, filter);
        }

        // 更新UI数据
        refreshUI();

        // 启动监控服务
        Intent intent = new Intent();
        intent.setClass(getContext(), CoreService.class);
        // From Android 8.0 on, a service started outside the foreground must be started with
        // startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getContext().startForegroundService(intent);
        } else {
            getContext().startService(intent);
        }
    }

    @Override
    protected void lazyLoadData() {

    }

    @OnClick({R.id.monitor_unlock, R.id.monitor_start, R.id.monitor_delete, R.id.quoto_tips})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // The casts require the host activity to be a MainActivity.
            case R.id.monitor_unlock:
                // 分享
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).shakeMenu();
                    ((MainActivity) getActivity()).intentToShare();
                }
                break;
            case R.id.quoto_tips:
                if (getActivity() != null && !getActivity().isFinishing()) {
                    // The dialog cannot be cancelled by back or an outside tap, so the only way
                    // out is the "知道了" button.
                    AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                            .setTitle("提示")
                            .setMessage(R.string.quota_tips)
                            .setCancelable(false)
                            .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).create();
                    alertDialog.show();
                }
                break;
            case R.id.monitor_start:
                // 监控开关
                boolean hasFloatPermission = PermissionRequester.hasOverlayPermission(getActivity());
                // Without overlay permission, only that permission is requested and the toggle
                // does not run even on success, so the user must press start again.
                if (!hasFloatPermission) {
                    // 申请悬浮窗权限
                    PermissionRequester.requestPermissions(Collections.singletonList("float"), new WeakReference<Activity>(getActivity()), new PermissionRequester.PermissionCallback() {
                        @Override
                        public void onResult(boolean success, String permissionName) {
                            if (!success) {
                                showToast(permissionName);
                            }
                        }
                    });
                } else {
                    // 申请无障碍权限
                    PermissionRequester.requestPermissions(Collections.singletonList("assist"), new WeakReference<Activity>(getActivity()), new PermissionRequester.PermissionCallback() {
                        @Override
                        public void onResult(boolean success, String permissionName) {
                            if (!success) {
                                showToast(permissionName);
                            } else {
                                toggleMonitor();
                            }
                        }
                    });
                }
                break;
            case R.id.monitor_delete:
                // 切换编辑模式
                if (monitorApp != null && monitorApp.getPackages() != null && monitorApp.getPackages().size() != 0) {
                    editMode = monitorApp.toggleEditMode();
                    monitorDelIcon.setImageResource(editMode ? R.mipmap.monitor_finished : R.mipmap.monitor_edit);
                    if (!editMode) {
                        //每次编辑模式结束保存数据到SharePref
                        saveTargetPackages();
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker closed without a result returns null data, which leaves the chosen packages
        // unchanged.
        if (data == null) return;
        if (requestCode == 1) {
            ArrayList<String> picked = data.getStringArrayListExtra("packageName");
            // The picker's list replaces the previous selection rather than adding to it.
            monitorApp.setPackages(picked);
            //每次选择应用之后保存数据到SharePref
            saveTargetPackages();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (refreshReceiver != null && getContext() != null) {
            getContext().unregisterReceiver(refreshReceiver);
        }
    }

    /*
     *  启动或停止监控
     */
    private void toggleMonitor() {
        // lastClickTime is updated even for rejected presses, so a quick series keeps being
        // ignored until a gap of more than one second. For example, presses at 5000 ms and 5800 ms
        // give an interval of 800, and the second press is only logged.
        long interval = System.currentTimeMillis() - lastClickTime;
        lastClickTime = System.currentTimeMillis();
        if (interval <= 1000) {
            //防止多次点击
            Logger.info("点击监控按钮过于频繁！");
        } else if (monitorStart != null && monitorStart.getText().toString().contains("启动监控")) {
            // 处于编辑状态
            if (editMode) {
                showToast("监控应用处于可编辑状态，请确认状态！");
            } else {
                startMonitor();
            }
        } else {
            finishMonitor();
        }
    }

    /*
     *  开始监控
     */
    private void startMonitor() {
        // 监控指标
        String metrics = getSelectedMetrics();
        // An empty string means no metric is checked.
        if (metrics.equals("")) {
            showToast("未选择监控指标项！");
            return;
        }
        // 目标包名
        String targetPackageName = PrefsCache.getString("TargetPackageName", "");
        if (TextUtils.isEmpty(targetPackageName)) {
            showToast("未选择监控应用！");
            return;
        }
        // 采样间隔
        int interval = PrefsCache.getInt("Interval", 1000);

        Intent intent = new Intent();
        intent.setAction("monitorStart");
        intent.putExtra("pkg", targetPackageName);
        intent.putExtra("interval", interval);
        intent.putExtra("monitor", metrics);
        if (getActivity() != null) {
            // The button label is not changed here. It changes only in refreshUI, from the stored
            // "isStarted" flag.
            getActivity().sendBroadcast(intent);
        }

        showToast("监控已启动，您可以操作被测应用了。");

        // 主界面后退
        getActivity().moveTaskToBack(getActivity().isTaskRoot());
    }

    /**
     * 结束监控
     */
    private void finishMonitor() {
        Intent intent = new Intent();
        intent.setAction("monitorFinish");
        if (getActivity() != null) {
            getActivity().sendBroadcast(intent);
        }
        // The toast names FileHelper.saveDir as the location of the data.
        showToast("数据已保存至 " + FileHelper.saveDir + " 目录下");
    }

    // 获取监控指标
    private String getSelectedMetrics() {
        String metrics = "";
        if (adapter != null) {
            for (Map.Entry<Integer, Boolean> entry : adapter.getCheckedStates().entrySet()) {
                if (entry.getValue()) {
                    metrics += AppConfig.monitorTypes[entry.getKey()] + ",";
                }
            }
            if (metrics.endsWith(",")) {
                metrics = metrics.substring(0, metrics.lastIndexOf(","));
            }
        }
        return metrics;
    }

    // 保存监控的目标包名
    private void saveTargetPackages() {
        Iterator<String> pkgs = monitorApp.getPackages().iterator();
        String packages = "";
        while (pkgs.hasNext()) {
            packages += pkgs.next() + ",";
        }
        PrefsCache.putString("TargetPackageName", packages.endsWith(",") ? packages.substring(0, packages.length() - 1) : packages);
    }

    // 刷新UI
    private void refreshUI() {

        loadQuotaSelection();

        loadTargetPackages();

        // 描述文本
        monitorDesc.setText(PrefsCache.getString("Tips", ""));

        // 是否需要恢复监控状态
        if (PrefsCache.getBoolean("isStarted", false)) {
            showMonitoringState();
        } else {
            showIdleState();
        }

        // 分享解锁
        monitorUnlock.setVisibility(PrefsCache.getInt("sharedTimes", 0) == 0 ? View.VISIBLE : View.GONE);
        if (PrefsCache.getInt("level", 0) != 0) {
            PrefsCache.putInt("sharedTimes", 1);
        }

        // 更新配额
        if (PrefsCache.getInt("sharedTimes", 0) != 0 && adapter != null) {
            adapter.addExtraQuotas();
        }
    }

    // 加载监控配额条目选择状态
    private void loadQuotaSelection() {
        // 默认 cpu、pss、net
        String quotas = PrefsCache.getString("quota", "cpu,pss,net");
        String[] splits = quotas.split(",");
        if (adapter != null) {
            for (String quota : splits) {
                switch (quota) {
                    case "cpu":
                        adapter.getCheckedStates().put(0, true);
                        break;
                    case "pss":
                        adapter.getCheckedStates().put(1, true);
                        break;
                    case "net":
                        adapter.getCheckedStates().put(2, true);
                        break;
                    case "battery":
                        adapter.getCheckedStates().put(3, true);
                        break;
                    case "cpuTemp":
                        adapter.getCheckedStates().put(4, true);
                        break;
                    case "fps":
                        adapter.getCheckedStates().put(5, true);
                        break;
                    case "response":
                        adapter.getCheckedStates().put(6, true);
                        break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    // 加载监控的目标应用列表
    private void loadTargetPackages() {
        if (monitorApp != null) {
            String packages = PrefsCache.getString("TargetPackageName", "");
            // An empty string becomes null rather than split(","), because "".split(",") yields
            // one empty package name.
            monitorApp.setPackages(TextUtils.isEmpty(packages) ? null : new ArrayList<>(Arrays.asList(packages.split(","))));
        }
    }

    // 显示监控中状态
    private void showMonitoringState() {
        if (monitorStart != null) {
            monitorStart.setText("停止监控");
            monitorStart.setBackgroundResource(R.drawable.button_gray_un);
        }
        if (mEditContainer != null) {
            mEditContainer.setClickable(false);
        }
        if (monitorApp != null) {
            monitorApp.hideAddButton();
        }
        if (adapter != null) {
            adapter.lock();
        }
    }

    // 显示空闲状态
    private void showIdleState() {
        if (monitorStart != null) {
            monitorStart.setText("启动监控");
            monitorStart.setBackgroundResource(R.drawable.button_blue_un);

            if (!suppressDescWatch) {
                suppressDescWatch = true;
                monitorDesc.setText("");
            }
            suppressDescWatch = false;
        }
        if (mEditContainer != null) {
            mEditContainer.setClickable(true);
        }
        if (monitorApp != null) {
            monitorApp.showAddButton();
        }
        if (adapter != null) {
            adapter.unlock();
        }
    }

    /**
     * Holds the fragment through a WeakReference so a live registration does not keep the fragment
     * in memory. Broadcasts whose action is not "refreshUI" are ignored.
     */
    private static class RefreshReceiver extends BroadcastReceiver {

        private WeakReference<MonitorFragment> fragmentRef;

        public RefreshReceiver(MonitorFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            if ("refreshUI".equals(intent.getAction())) {
                if (fragmentRef != null && fragmentRef.get() != null) {
                    fragmentRef.get().refreshUI();
                }
            }
        }
    }
}
