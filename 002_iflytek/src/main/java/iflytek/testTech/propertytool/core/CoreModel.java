/*
 * Runs a periodic sampling session over monitors chosen by name and hands the latest readings to
 * an ICoreModel callback. startMonitor checks its arguments and stops any session flagged in
 * PrefsCache. It then builds executors and maps in init, starts one Quota per recognised name in
 * loadMonitorItem, and schedules task on a single-thread scheduler. Each run of task reschedules
 * itself and passes cachedContent to the callback. It then submits one runnable per idle wrapper
 * to a thread pool, and each runnable writes its wrapper's String[] content into cachedContent.
 * stopMonitor stops every quota, shuts both executors down, writes the session JSON and nulls the
 * shared state, which the next startMonitor rebuilds.
 */
package iflytek.testTech.propertytool.core;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import iflytek.testTech.propertytool.base.LauncherApplication;
import iflytek.testTech.propertytool.beans.DeviceInfoUtil;
import iflytek.testTech.propertytool.monitor.BatteryQuota;
import iflytek.testTech.propertytool.monitor.CpuQuota;
import iflytek.testTech.propertytool.monitor.CpuTempQuota;
import iflytek.testTech.propertytool.monitor.FpsQuota;
import iflytek.testTech.propertytool.monitor.MemoryQuota;
import iflytek.testTech.propertytool.monitor.NetQuota;
import iflytek.testTech.propertytool.monitor.ResponseQuota;
import iflytek.testTech.propertytool.monitor.interfaces.Quota;
import iflytek.testTech.propertytool.util.FileHelper;
import iflytek.testTech.propertytool.util.Logger;
import iflytek.testTech.propertytool.util.PrefsCache;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class CoreModel {
    /**
     * True while a self-rescheduling chain of task exists. startMonitor schedules only when
     * getAndSet flips this from false, and it returns to false on stopMonitor or when task finds
     * no wrappers.
     */
    private AtomicBoolean startRefresh = new AtomicBoolean(false);
    /**
     * Set by task around its dispatch loop. A run that finds it true skips the callback and the
     * dispatch, but it has already rescheduled itself.
     */
    private volatile boolean isRunning = false;
    /**
     * Maps a quota name such as cpu or net to its wrapper. init creates it as a ConcurrentHashMap
     * because task and the display runnables read it from other threads.
     */
    private Map<String, MonitorWrapper> runQuota;
    /**
     * Holds the latest String[] per quota name. The display runnables fill it, and it is handed
     * whole to ICoreModel.update.
     */
    private Map<String, String[]> cachedContent;
    private ThreadPoolExecutor executorService;
    private ScheduledExecutorService scheduledExecutor;
    private int interval;
    /**
     * Session description built in startMonitor; only stopMonitor writes it out, after adding an
     * end time.
     */
    private JSONObject jsonObject;
    private ICoreModel iCoreModel;

    interface ICoreModel<T> {
        void monitorFinish();

        void monitorStarting(String pkg, String quota);

        void update(T content);
    }

    private Runnable task = new Runnable() {
        @Override
        public void run() {
            Thread.currentThread().setName("scheduledRunnable");
            // Read once: stopMonitor may null these, or a restart replace them, while this runs.
            Map<String, MonitorWrapper> runQuota = CoreModel.this.runQuota;
            ScheduledExecutorService scheduledExecutor = CoreModel.this.scheduledExecutor;
            ThreadPoolExecutor executorService = CoreModel.this.executorService;
            // A snapshot taken after stopMonitor has nulled the fields ends the chain here.
            if (runQuota == null || scheduledExecutor == null) {
                return;
            }
            Logger.info("iTest定时任务执行中runQuota大小：" + runQuota.size() + ",isRunning:" + isRunning);
            // With no wrappers, the chain stops and startRefresh is cleared so a later
            // startMonitor can schedule a new chain. Otherwise the next run is scheduled before
            // any work, so it is timed from the start of this run.
            if (runQuota.size() == 0) {
                startRefresh.set(false);
                return;
            } else {
                // 重新调度自身，实现周期执行
                scheduledExecutor.schedule(this, interval, TimeUnit.MILLISECONDS);
            }
            if (isRunning) {
                Logger.info("正在运行,或者处于暂停中，不进行操作");
                return;
            }
            // The callback receives the live map, not a copy, holding what the previous run's
            // runnables stored. The first run therefore passes an empty map, and the second passes
            // the readings the first run collected.
            if (iCoreModel != null) {
                iCoreModel.update(cachedContent);
            }
            isRunning = true;
            for (Map.Entry<String, MonitorWrapper> item : runQuota.entrySet()) {
                // Wrappers flagged as running are skipped. When the pool is shut down or gone,
                // every wrapper is skipped for this run.
                if (!item.getValue().isRunning) {
                    Logger.info("iTest定时任务执行中executorService.isShutdown：" + (executorService == null || executorService.isShutdown()));
                    if (executorService == null || executorService.isShutdown()) {
                        continue;
                    }
                    Logger.info("iTest定时任务执行中,遍历runQuota：" + item.getKey());
                    executorService.execute(getDisplayRunnable(item.getKey(), runQuota, cachedContent));
                }
            }
            isRunning = false;
        }
    };

    /**
     * init runs before the callback is stored, so the executors exist from construction, but
     * nothing is scheduled until startMonitor.
     */
    public CoreModel(ICoreModel iCoreModel) {
        init();
        this.iCoreModel = iCoreModel;
    }

    public void startMonitor(String pkgs, String quota, int interval) {
        Logger.info("startMonitor:pkg:" + pkgs + ",quota:" + quota + ",interval:" + interval);
        // An empty package list, an empty quota list or an interval of 0 leaves every field and
        // preference untouched.
        if (TextUtils.isEmpty(pkgs) || TextUtils.isEmpty(quota) || interval == 0) {
            Logger.info("startMonitor方法启动参数有误，请检查后执行");
            return;
        }
        this.interval = interval;
        // A session still flagged in PrefsCache is fully stopped, which nulls the executors and
        // maps, so init below builds fresh ones.
        if (PrefsCache.getBoolean("isStarted", false)) {
            stopMonitor();
        }


        init();
        // pkgs is passed whole to every quota, for example "com.a,com.b" or "overall".
        loadMonitorItem(pkgs, quota);
        iCoreModel.monitorStarting(pkgs, quota);
        try {
            // Blocks the caller for 1.5 s before the first run is scheduled, so with an interval
            // of 1000 the first run starts about 2.5 s after this call.
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (scheduledExecutor != null && !startRefresh.getAndSet(true)) {
            Logger.info("开始执行定时任务");
            scheduledExecutor.schedule(task, interval, TimeUnit.MILLISECONDS);
        }
        // These preferences are written after scheduling; CommandReceiver reads isStarted to
        // reject a second monitorStart.
        PrefsCache.putBoolean("isStarted", true);
        PrefsCache.putString("TargetPackageName", pkgs);
        PrefsCache.putInt("Interval", interval);
        PrefsCache.putString("quota", quota);

        jsonObject = new JSONObject();
        jsonObject.put("start", System.currentTimeMillis());
        jsonObject.put("tips", PrefsCache.getString("Tips"));
        jsonObject.put("quota", quota);
        jsonObject.put("deviceId", DeviceInfoUtil.getSerial());
        // For "overall", no appInfos key is added. Otherwise each package gets its label, name and
        // versionName, and a package whose lookup throws is logged and left out of the array.
        if (!pkgs.equals("overall")) {
            JSONArray jsonArray = new JSONArray();
            jsonObject.put("appInfos", jsonArray);
            PackageManager pm = LauncherApplication.getContext().getPackageManager();
            for (String pkg : pkgs.split(",")) {
                try {
                    JSONObject app = new JSONObject();
                    app.put("applicationName", pm.getApplicationLabel(pm.getApplicationInfo(pkg, PackageManager.GET_UNINSTALLED_PACKAGES)));
                    app.put("packageName", pkg);
                    app.put("version", pm.getPackageInfo(pkg, 0).versionName);
                    jsonArray.add(app);
                } catch (Exception e) {
                    Logger.error(String.format("startMonitor getAppInfo error for %s", pkgs), e);
                }
            }
        }
    }

    public void stopMonitor() {
        // Nothing happens unless the isStarted preference is true, so fields built by the
        // constructor's init stay in place until a started session stops.
        if (!PrefsCache.getBoolean("isStarted", false)) {
            return;
        }

        Logger.info("stopMonitor");
        // Clearing startRefresh lets the next startMonitor schedule a new chain.
        startRefresh.set(false);
        PrefsCache.putBoolean("isStarted", false);

        if (runQuota != null) {
            for (String key : runQuota.keySet()) {
                MonitorWrapper monitorWrapper = runQuota.get(key);
                Logger.info("指标任务：" + monitorWrapper.getClass().getName() + "执行stop方法");
                // Each Quota is stopped through its wrapper's reference before the map is emptied
                // and dropped.
                monitorWrapper.reference.stop();
            }
            runQuota.clear();
        }
        runQuota = null;
        if (scheduledExecutor != null && !scheduledExecutor.isShutdown()) {
            // shutdownNow cancels the pending self-scheduled run and interrupts the workers. A run
            // of task that is already executing is handled by its own snapshot checks.
            scheduledExecutor.shutdownNow();
        }

        scheduledExecutor = null;

        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdownNow();
        }

        executorService = null;

        if (jsonObject != null) {
            Logger.info("stopMonitor thread id:" + Thread.currentThread().getId());
            jsonObject.put("end", System.currentTimeMillis());
            // The session JSON, now with its end time, goes to uploadSetting.json under the
            // current FileHelper.saveDir, which a changedir command may have moved during the run.
            FileHelper.writeString(new File(FileHelper.saveDir, "uploadSetting.json"),
                    jsonObject.toJSONString(), false);
            jsonObject.clear();
            jsonObject = null;
        }

        if (cachedContent != null) {
            cachedContent.clear();
        }
        cachedContent = null;

        if (iCoreModel != null) {
            // The callback is told last, after every executor and map has been released.
            iCoreModel.monitorFinish();
        }

    }

    public void clearNet() {
        // Delegates to the net wrapper's clear; it does nothing when no session exists or net was
        // not requested.
        if (runQuota != null && runQuota.get("net") != null) {
            runQuota.get("net").clear();
        }
    }

    public void clearBattery() {
        if (runQuota != null && runQuota.get("battery") != null) {
            runQuota.get("battery").clear();
        }
    }

    /**
     * The maps are passed in rather than read from fields, so a runnable dispatched before
     * stopMonitor still works on that run's maps. A null content leaves the previous reading in
     * the cache.
     */
    private Runnable getDisplayRunnable(final String quotaName, final Map<String, MonitorWrapper> runQuota, final Map<String, String[]> cachedContent) {

        return new Runnable() {
            @Override
            public void run() {

                Thread.currentThread().setName("DisplayRunnable");
                String[] content;
                MonitorWrapper wrapper;
                if (runQuota == null || (wrapper = runQuota.get(quotaName)) == null) {
                    return;
                }
                Logger.info("开始调研wrapper.getContent");
                content = (String[]) wrapper.getContent();
                if (null == cachedContent || content == null) {
                    return;
                }
                cachedContent.put(quotaName, content);
            }
        };
    }

    private void init() {
        if (null == scheduledExecutor) {
            scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
        }
        if (null == executorService) {
            // Core size is half the processors, or 1 on a single-processor device. For example, 8
            // processors give 4 core threads and a maximum of 16, while 3 processors give 1 core
            // thread. ThreadPoolExecutor adds threads beyond core size only when its queue is
            // full, and this LinkedBlockingQueue is unbounded, so tasks queue at core size.
            int cprocess = Runtime.getRuntime().availableProcessors();
            cprocess = cprocess == 1 ? cprocess : cprocess / 2;
            executorService = new ThreadPoolExecutor(cprocess, Runtime.getRuntime().availableProcessors() * 2,
                    1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        }
        // Applied on every init, including to an existing pool, so idle threads, core ones
        // included, exit after the 1 s keep-alive.
        executorService.allowCoreThreadTimeOut(true);
        if (runQuota == null) {
            runQuota = new ConcurrentHashMap<>();
        }
        if (cachedContent == null) {
            cachedContent = new ConcurrentHashMap<>();
        }
    }

    private void loadMonitorItem(String pkg, String quota) {
        if (TextUtils.isEmpty(quota)) {
            return;
        }

        // Names must match exactly after splitting on commas, so " cpu" with a leading space, or
        // an unknown name, is ignored. Each recognised name starts a new Quota for pkg, and the
        // map keeps only the first wrapper stored under a name.
        String[] quotaItems = quota.split(",");
        for (String quotaItem : quotaItems) {
            Quota item;
            switch (quotaItem) {
                case "cpu":
                    item = new CpuQuota();
                    item.start(pkg);
                    if (!runQuota.containsKey("cpu")) {
                        runQuota.put("cpu", new MonitorWrapper<>(item));
                    }
                    break;


                case "pss":
                    item = new MemoryQuota();
                    item.start(pkg);
                    if (!runQuota.containsKey("pss")) {
                        runQuota.put("pss", new MonitorWrapper<>(item));
                    }
                    break;

                case "net":
                    item = new NetQuota();
                    item.start(pkg);
                    if (!runQuota.containsKey("net")) {
                        runQuota.put("net", new MonitorWrapper<>(item));
                    }
                    break;

                case "battery":
                    item = new BatteryQuota();
                    item.start(pkg);
                    if (!runQuota.containsKey("battery")) {
                        runQuota.put("battery", new MonitorWrapper<>(item));
                    }
                    break;

                case "cpuTemp":
                    item = new CpuTempQuota();
                    item.start(pkg);
                    if (!runQuota.containsKey("cpuTemp")) {
                        runQuota.put("cpuTemp", new MonitorWrapper<>(item));
                    }
                    break;

                case "fps":
                    item = new FpsQuota();
                    item.start(pkg);
                    if (!runQuota.containsKey("fps")) {
                        runQuota.put("fps", new MonitorWrapper<>(item));
                    }
                    break;

                case "response":
                    item = new ResponseQuota();
                    item.start(pkg);
                    if (!runQuota.containsKey("response")) {
                        runQuota.put("response", new MonitorWrapper<>(item));
                    }
                    break;

            }
        }
    }

}
