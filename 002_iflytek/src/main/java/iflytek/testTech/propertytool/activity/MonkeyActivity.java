/*
 * Configures a Monkey or Maxim stress run, builds its shell command and hands the command to the
 * MonkeyRunner singleton. Apps, a whitelist and a Maxim config come back from other screens
 * through onActivityResult and are kept in fields. The start button checks two permissions, and
 * only then calls startMonkey. startMonkey validates the inputs and runs an RxJava chain on an io
 * thread that writes the list files, the command file, the config file and the status-bar
 * settings. On the main thread it then broadcasts the monitor settings and starts the run.
 * TerminationReceiver, registered in initData, re-enables the controls and opens the result screen
 * when the run ends.
 */
package iflytek.testTech.propertytool.activity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.trello.rxlifecycle2.android.ActivityEvent;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.adapters.MonkeySpinnerAdapter;
import iflytek.testTech.propertytool.base.BaseActivity;
import iflytek.testTech.propertytool.config.AppConfig;
import iflytek.testTech.propertytool.tools.MonkeyRunner;
import iflytek.testTech.propertytool.beans.DeviceInfoUtil;
import iflytek.testTech.propertytool.util.FileHelper;
import iflytek.testTech.propertytool.util.Logger;
import iflytek.testTech.propertytool.util.MiscUtils;
import iflytek.testTech.propertytool.util.PackageQuery;
import iflytek.testTech.propertytool.util.PermissionRequester;
import iflytek.testTech.propertytool.util.PrefsCache;
import iflytek.testTech.propertytool.widgets.SpecMonitorLinearLayout;
import iflytek.testTech.propertytool.widgets.ToggleBar;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Monkey型测压界面
 */
public class MonkeyActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, ToggleBar.OnToggleButtonClickListener {

    @BindView(R.id.monitor_app)
    SpecMonitorLinearLayout monitorApp;
    @BindView(R.id.hprofLayout)
    RelativeLayout hprofLayout;
    @BindView(R.id.engine_spinner)
    AppCompatSpinner engineSpinner;
    @BindView(R.id.strategy_layout)
    LinearLayout strategyLayout;
    @BindView(R.id.strategy_spinner)
    AppCompatSpinner strategySpinner;
    @BindView(R.id.outText)
    TextView outText;
    @BindView(R.id.throttle_edit)
    EditText throttleEdit;
    @BindView(R.id.times_edit)
    EditText timesEdit;
    @BindView(R.id.statusToggle)
    ToggleBar statusToggle;
    @BindView(R.id.statusToggleLayout)
    RelativeLayout statusToggleLayout;
    @BindView(R.id.performanceToggle)
    ToggleBar performanceToggle;
    @BindView(R.id.hprofToggle)
    ToggleBar hprofToggle;
    @BindView(R.id.monitor_del_icon)
    ImageView monitorDelIcon;
    @BindView(R.id.monkey_start)
    Button monkeyStart;
    @BindView(R.id.nameList)
    RelativeLayout nameList;

    @BindView(R.id.selectedText)
    TextView selectedText;

    /**
     * Whitelist entries returned by WhiteListActivity. It is null until the first result and is
     * cleared whenever a new app selection comes back. It is passed back to the editor, and
     * startMonkey joins it into the whitelist file.
     */
    private List<String> whiteList;

    /**
     * Comma-separated package list, set only when the app picker returns an "allPackage" extra. It
     * is used by startMonkey only when the selection is "overall".
     */
    private String allPackages;
    /**
     * Maxim config text from MaxConfigActivity. If it is still empty at launch, applyMaxConfig
     * fills it with the R.string.max_config default.
     */
    private String maxConfig;

    /**
     * Mirrors monitorApp's edit mode, so startMonkey can refuse to launch while the app list is
     * being edited.
     */
    private boolean monitorEditing = false;
    private TerminationReceiver terminationReceiver;
    /**
     * Time in milliseconds of the previous startMonkey attempt, used to drop repeated starts
     * within one second.
     */
    private long lastClickTime = 0;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_monkey;
    }

    @Override
    protected void readExtras(Bundle savedInstanceState) {
        setStatusBarColor(getResources().getColor(R.color.toolbox_title_blue));
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        // 添加要监控的应用
        monitorApp.setAddClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is handled by the first case in onActivityResult.
                Intent selectIntent = new Intent(MonkeyActivity.this, SelectAppActivity.class);
                selectIntent.putExtra("isMonitor", true);
                selectIntent.putExtra("isFilterMain", true);
                startActivityForResult(selectIntent, 1);
            }
        });

        // Position 1 must stay "Maxim". onItemSelected shows the strategy row by position, while
        // startMonkey tests the selected label against "Maxim".
        engineSpinner.setAdapter(new MonkeySpinnerAdapter(this, new ArrayList<String>() {
            {
                add("原生Monkey");
                add("Maxim");
            }
        }));
        engineSpinner.setOnItemSelectedListener(this);

        strategySpinner.setAdapter(new MonkeySpinnerAdapter(this,
                new ArrayList<String>() {
                    {
                        add("混合模式");
                        // On API 21 and 22 the DFS entry is omitted, so strategy positions shift.
                        // startMonkey maps strategies by label, not position, so each label still
                        // gets its own flag.
                        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP_MR1) {
                            add("DFS模式");
                        }
                        add("Troy模式");
                    }
                }));
        strategySpinner.setOnItemSelectedListener(this);

        // Performance monitoring and status-bar handling default to on. The hprof toggle keeps its
        // layout default and gets a listener below.
        performanceToggle.setChecked(true);
        statusToggle.setChecked(true);

        // The strategy row appears only once Maxim is chosen. The whitelist row appears once a
        // non-"overall" selection returns.
        strategyLayout.setVisibility(View.GONE);
        nameList.setVisibility(View.GONE);
        outText.setText("输出目录:" + FileHelper.monkeyOutDir);

        hprofToggle.setOnToggleButtonClickListener(this);

        // MonkeyRunner outlives this screen, so a reopened screen must show a run that is still in
        // progress as locked.
        updateControlsState();

        // The tips dialog shows on every open until its "不再提示" button stores false under this key.
        boolean showMonkeyTips = PrefsCache.getBoolean("showMonkeyTips", true);
        if (showMonkeyTips) {
            showMonkeyTips();
        }
    }

    @Override
    protected void initData() {
        // Lets the screen re-enable its controls and open the result when Monkey ends. It is
        // unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("monkey_termination");
        terminationReceiver = new TerminationReceiver(this);
        registerReceiver(terminationReceiver, intentFilter);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only when initData actually registered the receiver.
        if (terminationReceiver != null) {
            unregisterReceiver(terminationReceiver);
        }
    }

    @OnClick({R.id.app_back, R.id.monitor_delete, R.id.max_config, R.id.monkey_start, R.id.nameList, R.id.tips})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.app_back:
                onBackPressed();
                break;
            case R.id.monitor_delete:
                // With no selected apps, edit mode cannot be entered. Otherwise the icon and
                // monitorEditing follow the new mode.
                if (monitorApp == null || monitorApp.getPackages() == null
                        || monitorApp.getPackages().size() == 0) {
                    break;
                }
                final boolean isEdit = monitorApp.toggleEditMode();
                monitorDelIcon.setImageResource(isEdit ? R.mipmap.monitor_finished : R.mipmap.monitor_edit);
                monitorEditing = isEdit;
                break;
            case R.id.max_config:
                startActivityForResult(new Intent(this, MaxConfigActivity.class), MaxConfigActivity.REQUEST_CODE);
                break;
            case R.id.nameList:
                // The whitelist editor needs at least one selected app. It receives the current
                // entries and the comma-joined packages.
                String selectPkg = getSelectedPackages();
                if (TextUtils.isEmpty(selectPkg)) {
                    showToast("未选择测试应用！");
                    break;
                }
                Intent intent = new Intent(this, WhiteListActivity.class);
                intent.putStringArrayListExtra("data", (ArrayList<String>) whiteList);
                intent.putExtra("pkg", selectPkg);
                startActivityForResult(intent, WhiteListActivity.REQUEST_CODE);
                break;
            case R.id.tips:
                showMonkeyTips();
                break;
            case R.id.monkey_start:
                // Overlay permission is requested first. If it is missing, this tap only requests
                // it, and the user must tap start again. startMonkey runs only from the granted
                // callback of the "assist" request.
                if (!PermissionRequester.hasOverlayPermission(this)) {
                    PermissionRequester.requestPermissions(Collections.singletonList("float"),
                            new WeakReference<Activity>(this), new PermissionRequester.PermissionCallback() {
                                @Override
                                public void onResult(boolean grant, String message) {
                                    if (!grant) {
                                        showToast(message);
                                    }
                                }
                            });
                    break;
                }
                PermissionRequester.requestPermissions(Collections.singletonList("assist"),
                        new WeakReference<Activity>(this), new PermissionRequester.PermissionCallback() {
                            @Override
                            public void onResult(boolean grant, String message) {
                                if (!grant) {
                                    showToast(message);
                                } else {
                                    startMonkey();
                                }
                            }
                        });
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled screen returns no data, so earlier selections and settings stay unchanged.
        if (data == null) return;

        switch (requestCode) {
            case 1:
                // 选择要监控的应用列表
                if (whiteList != null) {
                    whiteList.clear();
                }
                selectedText.setText("");

                ArrayList<String> selectedPackages = data.getStringArrayListExtra("packageName");
                // allPackages is replaced only when the extra is present, so an older value can
                // survive a later selection.
                if (data.hasExtra("allPackage")) {
                    allPackages = data.getStringExtra("allPackage");
                }

                monitorApp.setPackages(selectedPackages);
                // An "overall" selection hides the whitelist and hprof rows. Any specific
                // selection shows them.
                nameList.setVisibility(selectedPackages.contains("overall") ? View.GONE : View.VISIBLE);
                hprofLayout.setVisibility(selectedPackages.contains("overall") ? View.GONE : View.VISIBLE);
                break;
            case WhiteListActivity.REQUEST_CODE:
                whiteList = data.getStringArrayListExtra("data");
                // Shows the entry count, e.g. three entries give "已添加3个". The text is blank for a
                // null or empty list.
                selectedText.setText(whiteList == null || whiteList.size() == 0
                        ? "" : "已添加" + whiteList.size() + "个");
                break;
            case MaxConfigActivity.REQUEST_CODE:
                // Only stored here. The text reaches disk when applyMaxConfig runs at launch.
                maxConfig = data.getStringExtra("data");
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.engine_spinner:
                // Strategy spinner selections fall through this switch with no effect.
                strategyLayout.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }


    /**
     * While MonkeyRunner reports running, every input and the start button are disabled, the
     * button turns grey with "正在运行", and the add button is hidden. All of this reverses when idle.
     * It is called at init, after a launch and from TerminationReceiver.
     */
    private void updateControlsState() {
        monkeyStart.setBackgroundResource(MonkeyRunner.getInstance().isRunning() ? R.drawable.button_gray_un : R.drawable.button_blue_un);
        monkeyStart.setText(MonkeyRunner.getInstance().isRunning() ? "正在运行" : "启动");

        // 如果monkey正在运行，控件不能再点击编辑
        engineSpinner.setEnabled(!MonkeyRunner.getInstance().isRunning());
        strategySpinner.setEnabled(!MonkeyRunner.getInstance().isRunning());
        throttleEdit.setEnabled(!MonkeyRunner.getInstance().isRunning());
        timesEdit.setEnabled(!MonkeyRunner.getInstance().isRunning());

        performanceToggle.setEnabled(!MonkeyRunner.getInstance().isRunning());
        statusToggle.setEnabled(!MonkeyRunner.getInstance().isRunning());
        hprofToggle.setEnabled(!MonkeyRunner.getInstance().isRunning());

        monkeyStart.setEnabled(!MonkeyRunner.getInstance().isRunning());
        nameList.setEnabled(!MonkeyRunner.getInstance().isRunning());

        if (MonkeyRunner.getInstance().isRunning()) {
            monitorApp.hideAddButton();
        } else {
            monitorApp.showAddButton();
        }
    }

    /**
     * Joins the monitored packages with commas and trims the trailing one, e.g. [a, b] becomes
     * "a,b". An empty list gives "".
     */
    private String getSelectedPackages() {
        String selectedPkg = "";
        for (String pkg : monitorApp.getPackages()) {
            selectedPkg += pkg + ",";
        }
        if (selectedPkg.endsWith(",")) {
            selectedPkg = selectedPkg.substring(0, selectedPkg.length() - 1);
        }
        return selectedPkg;
    }

    /**
     * Monkey使用注意事项
     */
    private void showMonkeyTips() {
        // Both buttons close the dialog. Only "不再提示" also stores false, so initViews stops showing
        // it.
        showAlertDialog("提示", getString(R.string.monkey_alert),
                "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                },
                "不再提示",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                        PrefsCache.putBoolean("showMonkeyTips", false);
                    }
                });
    }

    @SuppressLint("CheckResult")
    private void startMonkey() {
        // While a run is active, the whole method does nothing.
        if (!MonkeyRunner.getInstance().isRunning()) {

            // lastClickTime is updated even when the attempt is rejected or later fails
            // validation. With lastClickTime still 0 the first call passes. A call 800 ms later is
            // dropped because 800 <= 1000, and a corrected retry within one second of a failed one
            // is dropped too.
            long intervalTime = System.currentTimeMillis() - lastClickTime;
            lastClickTime = System.currentTimeMillis();
            if (intervalTime <= 1 * 1000) {
                Logger.info("点击监控按钮过于频繁！");
                return;
            }


            if (monitorEditing) {
                showToast("监控应用处于可编辑状态，请确认状态！");
                return;
            }

            final String packageNames = getSelectedPackages();
            final String times = timesEdit.getText().toString();
            final String throttle = throttleEdit.getText().toString();

            // Checks run in order: apps, then running minutes, then throttle. Blank or "0" (after
            // trimming) is rejected, and focus moves to the faulty field.
            if (TextUtils.isEmpty(packageNames)) {
                showToast("未选择测试应用！");
            } else if (TextUtils.isEmpty(times) || "0".equals(times.trim())) {
                showToast("请设置执行时间！");
                timesEdit.setFocusable(true);
                timesEdit.requestFocus();
                timesEdit.setFocusableInTouchMode(true);
            } else if (TextUtils.isEmpty(throttle) || "0".equals(throttle.trim())) {
                showToast("请设置间隔时间！");
                throttleEdit.setFocusable(true);
                throttleEdit.requestFocus();
                throttleEdit.setFocusableInTouchMode(true);
            } else {
                // 组装命令
                Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        emitter.onNext(MiscUtils.joinLines(whiteList));
                        emitter.onComplete();
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .flatMap(new Function<String, ObservableSource<String>>() {
                            @Override
                            public ObservableSource<String> apply(String whiteListText) throws Exception {
                                String whitePkgNameArgs = "";


                                // 白名单写入文件系统
                                File appsFile = new File(FileHelper.awlStringsPath);
                                if (appsFile.exists()) {
                                    appsFile.delete();
                                }
                                boolean written = !TextUtils.isEmpty(whiteListText) &&
                                        FileHelper.writeString(appsFile, whiteListText, false);
                                if (written) {
                                    whitePkgNameArgs += "--act-whitelist-file " + FileHelper.awlStringsPath;
                                }

                                return Observable.just(whitePkgNameArgs);
                            }
                        })
                        .flatMap(new Function<String, ObservableSource<String>>() {
                            @Override
                            public ObservableSource<String> apply(String whitePkgNameArgs) throws Exception {

                                String packageNameArg;

                                // For several apps, e.g. "a,b", the apps file gets lines a and b
                                // and the flag is " --system <appsStringsPath> ". For "overall",
                                // the same happens with allPackages, or no package flag at all
                                // when allPackages is empty. A single app "a" gives " -p a ". The
                                // whitelist flag follows in every case.
                                if (packageNames.contains(",")) {
                                    File appsFile = new File(FileHelper.appsStringsPath);
                                    FileHelper.writeString(appsFile,
                                            MiscUtils.joinLines(Arrays.asList(packageNames.split(","))), false);
                                    packageNameArg = " --system " + FileHelper.appsStringsPath + " " + whitePkgNameArgs;
                                } else if (packageNames.equals("overall")) {
                                    if(TextUtils.isEmpty(allPackages)){
                                        packageNameArg = "" + whitePkgNameArgs;
                                    }else{
                                        File appsFile = new File(FileHelper.appsStringsPath);
                                        FileHelper.writeString(appsFile,
                                                MiscUtils.joinLines(Arrays.asList(allPackages.split(","))), false);
                                        packageNameArg = " --system " + FileHelper.appsStringsPath + " " + whitePkgNameArgs;
                                    }
                                } else {
                                    packageNameArg = " -p " + packageNames + " " + whitePkgNameArgs;
                                }
                                return Observable.just(packageNameArg);
                            }
                        })
                        .flatMap(new Function<String, ObservableSource<String>>() {
                            @Override
                            public ObservableSource<String> apply(String monkeyOpt) throws Exception {
                                // Runs the Monkey class through app_process with the jars on
                                // /sdcard, at the verbosity the five -v flags give.
                                String commonCmd = "CLASSPATH=/sdcard/monkey.jar:/sdcard/framework.jar exec app_process /system/bin tv.panda.test.monkey.Monkey";
                                String monkeyglv = " -v -v -v -v -v";
                                StringBuilder monkeyCmd = new StringBuilder(commonCmd + monkeyglv);
                                String strategyArg = "";
                                // For the native engine strategyArg stays empty, which only leaves
                                // an extra space in the command.
                                boolean isMaxim = "Maxim".equals(engineSpinner.getSelectedItem());
                                if (isMaxim) {
                                    String strategy = (String) strategySpinner.getSelectedItem();

                                    switch (strategy) {
                                        case "混合模式":
                                            strategyArg = "--uiautomatormix";
                                            break;
                                        case "DFS模式":
                                            strategyArg = "--uiautomatordfs";
                                            break;
                                        case "Troy模式":
                                            strategyArg = "--uiautomatortroy";
                                            break;
                                    }
                                }
                                // Example with 60 minutes, throttle 500 and app a: "...
                                // --running-minutes 60 --throttle 500 --output-directory
                                // <monkeyOutDir> -p a ... --ignore-native-crashes
                                // >appDir/monkey.log". monkeyOpt starts with a space, so it is
                                // appended directly after the directory.
                                monkeyCmd.append(" ").append(strategyArg).append(" ")
                                        .append("--running-minutes").append(" ").append(times).append(" ")
                                        .append("--throttle").append(" ").append(throttle).append(" ")
                                        .append("--output-directory").append(" ").append(FileHelper.monkeyOutDir).append(monkeyOpt)
                                        .append(" --ignore-timeouts --ignore-crashes --ignore-security-exceptions --ignore-native-crashes ").append(">" + AppConfig.appDir + "/monkey.log");

                                // 执行命令写入文件备查
                                File monkeyFile = new File(AppConfig.appDir + File.separator + "monkey.cmd");
                                FileHelper.writeString(monkeyFile, monkeyCmd.toString(), false);

                                return Observable.just(monkeyCmd.toString());
                            }
                        }).flatMap(new Function<String, ObservableSource<String>>() {
                            @Override
                            public ObservableSource<String> apply(String monkeyCmd) throws Exception {
                                // The config file is rewritten on every launch, whichever engine
                                // is chosen.
                                applyMaxConfig();
                                return Observable.just(monkeyCmd);
                            }
                        })
                        .flatMap(new Function<String, ObservableSource<String>>() {
                            @Override
                            public ObservableSource<String> apply(String monkeyCmd) throws Exception {
                                // Status-bar handling is applied before the run starts.
                                updateStatusToggle();
                                return Observable.just(monkeyCmd);
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String monkeyCmd) throws Exception {
                                // start monitor service
                                Logger.info("monkey cmd:" + monkeyCmd);

                                // Performance monitoring is started or stopped before MonkeyRunner
                                // launches.
                                sendMonitorBroadcast(packageNames);

                                // Dump hprof
                                if (hprofToggle.isChecked()) {
                                    monkeyCmd += " --dumpHeap";
                                }

                                MonkeyRunner.getInstance().start(monkeyCmd);
                                updateControlsState();

                                // After launch the screen locks its controls, broadcasts
                                // "shake_action" and moves its task to the background.
                                sendBroadcast(new Intent("shake_action"));
                                moveTaskToBack(true);
                                showToast("即将开始monkey");
                            }
                        });
            }
        }
    }

    /**
     * With performance on, broadcasts "monitorStart" with the packages, an interval (default 1000)
     * and a metric list (default "cpu,pss,net") from PrefsCache, and stores Tips as "monkey
     * scene". With performance off it broadcasts "monitorFinish". isFloatWindow is cleared in both
     * cases.
     */
    private void sendMonitorBroadcast(String packages) {
        if (TextUtils.isEmpty(packages)) {
            showToast("未选择测试应用！");
        } else {
            PrefsCache.putBoolean("isFloatWindow", false);
            final Intent monitorIntent = new Intent();
            if (performanceToggle.isChecked()) {
                monitorIntent.setAction("monitorStart");
                monitorIntent.putExtra("pkg", packages);
                PrefsCache.putString("Tips", "monkey scene");
                int interval_time = PrefsCache.getInt("Interval", 1000);
                String monitor = PrefsCache.getString("quota", "cpu,pss,net");
                monitorIntent.putExtra("interval", interval_time);
                monitorIntent.putExtra("monitor", monitor);
            } else {
                monitorIntent.setAction("monitorFinish");
            }
            sendBroadcast(monitorIntent);
        }
    }


    /**
     * 写入Maxim配置文件
     */
    private void applyMaxConfig() {
        // Falls back to the bundled default text, and keeps it in maxConfig for later launches.
        if (TextUtils.isEmpty(maxConfig)) {
            maxConfig = getResources().getString(R.string.max_config);
        }
        FileHelper.writeString(new File(FileHelper.configPath), maxConfig, false);

    }

    /**
     * 同步状态栏开关设置
     */
    private void updateStatusToggle() {
        // Below Android O the toggle state is broadcast as "status_enable". From O up, only a
        // checked toggle acts: it adds an entry covering the whole screen to the widget black list
        // file. An unchecked toggle leaves the file as it is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Intent statusToggleIntent = new Intent();
            statusToggleIntent.setAction("status_enable");
            statusToggleIntent.putExtra("statusEnable", statusToggle.isChecked());
            sendBroadcast(statusToggleIntent);
        } else {
            if (statusToggle.isChecked()) {
                File file = new File(FileHelper.widgetBlackPath);
                JSONArray jsonArray = null;
                // If the file cannot be read or parsed, the error is printed and a new array is
                // used. The file is then rewritten with only the new entry.
                if (file.exists()) {
                    try {
                        String jsonStr = FileUtils.readFileToString(file);
                        jsonArray = JSON.parseArray(jsonStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                int sw = DeviceInfoUtil.getScreenWidth(this);
                int sh = DeviceInfoUtil.getScreenHeight(this);
                // The bounds span the full screen, e.g. a 1080x1920 screen gives
                // "[0,0][1080,1920]".
                String bunds = "[0,0][" + sw + "," + sh + "]";
                JSONObject jobj = new JSONObject();
                jobj.put("bounds", bunds);
                if (jsonArray == null) {
                    jsonArray = new JSONArray();
                }

                // Duplicates are found by comparing serialized JSON, so repeated launches at the
                // same screen size add nothing. A different width or height adds a second entry.
                boolean isExsit = false;
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject != null && !TextUtils.isEmpty(jsonObject.toJSONString()) && jobj.toJSONString().trim().equals(jsonObject.toJSONString().trim())) {
                        isExsit = true;
                        break;
                    }
                }
                if (!isExsit) {
                    jsonArray.add(jobj);
                }
                FileHelper.writeString(file, jsonArray.toJSONString(), false);
            }
        }
    }

    @Override
    public void onToggleButtonClicked(View v, boolean isChecked) {
        // The check runs whether the toggle was turned on or off. No apps selected unchecks it.
        // For specific apps, every package failing isDebuggable is listed one per line, the toggle
        // is unchecked and a dialog shows the list. "overall" skips the check.
        if (v.getId() == R.id.hprofToggle) {
            // 检查选中应用是否可以dump
            String selectedPkg = getSelectedPackages();
            if (TextUtils.isEmpty(selectedPkg)) {
                hprofToggle.setChecked(false);
                showToast("未选择测试应用");
            } else if(!selectedPkg.equals("overall")){
                PackageQuery pkgq = PackageQuery.getInstance(this);
                String[] selectPkgArray = selectedPkg.split(",");
                StringBuilder stringBuilder = new StringBuilder();
                for (String pkg : selectPkgArray) {
                    if(!pkgq.isDebuggable(pkg)){
                        stringBuilder.append(pkg).append("\r\n");
                    }
                }
                String res = stringBuilder.toString();
                if(!TextUtils.isEmpty(res)){
                    hprofToggle.setChecked(false);

                    showAlertDialog("提示", res +
                            "上述包名Apk的AndroidManifest必须打开android:debuggable");
                }
            }
        }
    }

    /**
     * 打开本次Monkey的结果界面：所选应用及是否dump内存
     */
    private void showResult() {
        // The selection and hprof state are read when the termination broadcast arrives. Controls
        // stay locked during a run, so they normally match the run that ended.
        Intent intent = new Intent(this, MonkeyResultActivity.class);
        intent.putExtra("pkgs", getSelectedPackages());
        intent.putExtra("dumpHeap", hprofToggle.isChecked());
        startActivity(intent);
    }

    /**
     * Monkey 终止广播
     */
    private static class TerminationReceiver extends BroadcastReceiver {
        /**
         * Held weakly so the registered receiver does not keep the activity alive. Once it is
         * collected, broadcasts are ignored.
         */
        private WeakReference<MonkeyActivity> activityRef;

        public TerminationReceiver(MonkeyActivity activity) {
            this.activityRef = new WeakReference<MonkeyActivity>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Unlocks the controls before opening the result screen.
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().updateControlsState();
                activityRef.get().showResult();
            }

        }
    }
}
