/*
 * Receives broadcast commands for the property tool and routes each action string to a tool
 * singleton, to PrefsCache, or to the CoreService that constructed it. getFilter lists the actions
 * to register for, and onReceive switches on the action of each delivered intent. The four tool
 * actions share one shape. When the open extra is true, a running tool is stopped and then started
 * again with the intent's values; otherwise the tool is stopped. Either way, a refreshUI broadcast
 * follows. terminal_action installs the htmlServer plugin on an IO thread when it is missing, then
 * starts that plugin's service.
 */
package iflytek.testTech.propertytool.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.component.service.PluginServiceClient;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import iflytek.testTech.propertytool.base.LauncherApplication;
import iflytek.testTech.propertytool.config.AppConfig;
import iflytek.testTech.propertytool.tools.CpuMonitor;
import iflytek.testTech.propertytool.tools.LogcatRecorder;
import iflytek.testTech.propertytool.tools.MemTool;
import iflytek.testTech.propertytool.tools.MonkeyRunner;
import iflytek.testTech.propertytool.tools.WeakNetController;
import iflytek.testTech.propertytool.util.FileHelper;
import iflytek.testTech.propertytool.util.Logger;
import iflytek.testTech.propertytool.util.PrefsCache;

import java.io.File;
import java.lang.ref.WeakReference;

public class CommandReceiver extends BroadcastReceiver {
    /**
     * Held weakly, so the receiver does not keep the service from being garbage collected. Once
     * the service is collected, onReceive returns before reading any intent, including the actions
     * that only write preferences.
     */
    private WeakReference<CoreService> serviceRef;

    public CommandReceiver(CoreService service) {
        serviceRef = new WeakReference<>(service);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (serviceRef == null || serviceRef.get() == null)
            return;
        CoreService service = serviceRef.get();
        String action = intent.getAction();
        Logger.info("接收到Intent命令，类型为:" + action);
        // A null or empty action has already been logged above and is then ignored.
        if (TextUtils.isEmpty(action))
            return;

        switch (action) {
            case "SceneMarker":
                // The marker text is kept under "Tips". CoreModel.startMonitor copies that value
                // into the session JSON as "tips", so a marker set before monitorStart is recorded
                // for that run.
                String tips = intent.getStringExtra("markerValue");
                PrefsCache.putString("Tips", tips);
                break;
            case "WeaknetTool":
                // The intent's settings are applied first, so isOpen reflects them when it chooses
                // between refreshing the rules and resetting the controller.
                WeakNetController.getInstance().applyIntentSettings(intent);
                if (WeakNetController.getInstance().isOpen()) {
                    WeakNetController.getInstance().refreshRules();
                } else {
                    WeakNetController.getInstance().reset();
                }
                refreshUI(context);
                break;
            case "LogcatTool":


                // A running recorder is stopped first, so an open command always ends with a
                // recorder started from the intent's filter extra, which is null when that extra
                // is absent.
                if (intent.getBooleanExtra("open", false)) {
                    if (LogcatRecorder.getInstance().isRunning()) {
                        LogcatRecorder.getInstance().stop();
                    }
                    String logTag = intent.getStringExtra("filter");
                    LogcatRecorder.getInstance().start(logTag);
                } else {
                    LogcatRecorder.getInstance().stop();
                }
                refreshUI(context);
                break;
            case "MemkitTool":
                if (intent.getBooleanExtra("open", false)) {
                    if (MemTool.getInstance().isRunning()) {
                        MemTool.getInstance().stopAllocation();
                    }
                    // A missing memValue extra gives 0.
                    int memValue = intent.getIntExtra("memValue", 0);
                    try {
                        MemTool.getInstance().startAllocation(memValue);
                    } catch (OutOfMemoryError e) {
                        MemTool.getInstance().stopAllocation();
                        Logger.error("内存不足:" + e + "\n设置内存大小:" + memValue + "\n当前剩余:" + MemTool.getInstance().getAvailableMemory(context));
                    }
                } else {
                    MemTool.getInstance().stopAllocation();
                }
                refreshUI(context);
                break;
            case "CpuTool":
                if (intent.getBooleanExtra("open", false)) {
                    if (CpuMonitor.getInstance().isRunning()) {
                        CpuMonitor.getInstance().stop();
                    }
                    int cpuValue = intent.getIntExtra("cpuValue", 0);
                    // A missing cpuValue extra gives 0 and a missing cpuNum gives 1. Because a
                    // running monitor is stopped above, the new pair is what the monitor runs
                    // with.
                    int cpuNum = intent.getIntExtra("cpuNum", 1);
                    CpuMonitor.getInstance().start(cpuValue, cpuNum);
                } else {
                    CpuMonitor.getInstance().stop();
                }
                refreshUI(context);
                break;
            case "enableFloatWindow":
                PrefsCache.putBoolean("isFloatWindow", true);
                break;
            case "disableFloatWindow":
                PrefsCache.putBoolean("isFloatWindow", false);
                break;

            case "monitorStart":
                // CoreModel.startMonitor writes isStarted as true and its stopMonitor writes it as
                // false. While a run is active, a new monitorStart is only logged and its pkg,
                // monitor and interval extras are not applied, so monitorFinish must come first to
                // change them.
                if (PrefsCache.getBoolean("isStarted", false)) {
                    Logger.info("monitor is started");
                } else {
                    String startPackages = intent.getStringExtra("pkg");
                    String startQuota = intent.getStringExtra("monitor");
                    // A missing interval defaults to 1000 ms; a missing pkg or monitor extra
                    // arrives as null.
                    int startInterval = intent.getIntExtra("interval", 1000);
                    FileHelper.backupDirectory(FileHelper.saveDir);
                    service.startMonitor(startPackages, startQuota, startInterval);
                }
                break;
            case "monitorFinish":
                service.stopMonitor();
                break;
            case "changedir":
                String saveDir = intent.getStringExtra("savedir");
                PrefsCache.putString("saveDir", saveDir);
                // The preference keeps the bare name, while the static path becomes
                // AppConfig.appDir, a separator, then the name; for example, savedir run1 gives
                // appDir/run1. Files written later, such as the uploadSetting.json from
                // CoreModel.stopMonitor, go to the new directory.
                FileHelper.saveDir = AppConfig.appDir + File.separator + saveDir;
                break;

            case "alert_action":
                String msg = intent.getStringExtra("msg");
                service.showAlarm(msg);
                break;
            case "status_enable":
                boolean statusEnable = intent.getBooleanExtra("statusEnable", false);
                service.setWindowStatusEnable(statusEnable);
                break;
            case "screen_orientation":
                boolean isLandscape = intent.getBooleanExtra("isLandscape", false);
                // Landscape is stored as 1 and portrait as 0 before orientationOption is called.
                PrefsCache.putInt("orientation", isLandscape ? 1 : 0);
                LauncherApplication.getInstance().orientationOption();
                break;
            case "monkey_termination":
                // Shuts the session down in this order: shake sensor off, float-window preference
                // back on, monitoring stopped, window status disabled, the file at awlStringsPath
                // removed if present, and the monkey runner stopped last.
                service.unRegisterAccelerometerSensor();
                PrefsCache.putBoolean("isFloatWindow", true);
                service.stopMonitor();
                service.setWindowStatusEnable(false);
                File awlStringsFile = new File(FileHelper.awlStringsPath);
                if (awlStringsFile.exists())
                    FileHelper.deleteRecursively(new File(FileHelper.awlStringsPath));
                MonkeyRunner.getInstance().stop();
                break;
            case "shake_action":
                if (service != null) {
                    service.registerAccelerometerSensor();
                }
                break;
            case "terminal_action":
                // A missing open extra counts as false, which stops the plugin service when the
                // plugin is already installed.
                final boolean isOpne = intent.getBooleanExtra("open", false);
                // Copying and installing touch files, so that work runs on Schedulers.io() and its
                // results are observed on the main thread. The service starts only if the plugin
                // is installed afterwards and isOpne is true, so a close command for a missing
                // plugin only installs it.
                if (!RePlugin.isPluginInstalled("htmlServer")) {
                    // 插件未安装时，先从assets拷贝并安装插件
                    Observable.create(new ObservableOnSubscribe<Boolean>() {
                        @Override
                        public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                            File zipFile = new File(FileHelper.pluginDir, "htmlServer.apk");
                            // An APK already present in pluginDir is reused; otherwise it is
                            // copied out of the bundled assets first.
                            if (!zipFile.exists()) {
                                FileHelper.copyAssetToFile(context, "external/htmlServer.apk", zipFile);
                            }
                            RePlugin.install(zipFile.getAbsolutePath());
                            if (RePlugin.isPluginInstalled("htmlServer") && isOpne) {
                                PluginServiceClient.startService(context, RePlugin.createIntent("htmlServer", "com.testTech.propertytool.server.CoreService"));
                                emitter.onNext(true);
                            }
                            emitter.onComplete();
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean started) throws Exception {
                                    ;
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    ;
                                }
                            });
                } else {
                    // With the plugin present, the open flag decides whether its CoreService is
                    // started or stopped through RePlugin's service client.
                    if (isOpne) {
                        PluginServiceClient.startService(context, RePlugin.createIntent("htmlServer", "com.testTech.propertytool.server.CoreService"));
                    } else {
                        PluginServiceClient.stopService(context, RePlugin.createIntent("htmlServer", "com.testTech.propertytool.server.CoreService"));
                    }
                }
                break;
            case "FLogChange":
                // A missing level extra sets level 1.
                int level = intent.getIntExtra("level", 1);
                Logger.setLogLevel(level);
                break;
        }

    }

    /**
     * Tells listeners of the refreshUI action that a tool changed state; the intent carries no
     * extras.
     */
    private void refreshUI(Context context) {
        Intent intent = new Intent();
        intent.setAction("refreshUI");
        context.sendBroadcast(intent);
    }

    /**
     * Builds the filter the receiver is meant to be registered with. Only actions listed here are
     * delivered, so a new case in onReceive also needs its action added here.
     */
    public IntentFilter getFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("monitorStart");
        filter.addAction("monitorFinish");
        filter.addAction("changedir");
        filter.addAction("enableFloatWindow");
        filter.addAction("disableFloatWindow");
        filter.addAction("FLogChange");
        filter.addAction("iflytekDebug");
        filter.addAction("LogcatTool");
        filter.addAction("WeaknetTool");
        filter.addAction("MemkitTool");
        filter.addAction("CpuTool");
        filter.addAction("Alarm");
        filter.addAction("SceneMarker");
        filter.addAction("userLogin");
        filter.addAction("userLogout");
        filter.addAction("AssistServer");
        filter.addAction("alert_action");
        filter.addAction("status_enable");
        filter.addAction("monkey_termination");
        filter.addAction("screen_orientation");
        filter.addAction("shake_action");
        filter.addAction("terminal_action");
        return filter;
    }
}
