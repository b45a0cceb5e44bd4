/*
 * Samples memory every 10 ms as a row of strings: the time, available device memory in MB, and
 * then either used device memory (for "overall") or one "pss,privateDirty" MB pair per watched
 * package. For a package list, start registers with PidWatcher, whose update calls supply the
 * package-to-pid map and the flat pid array. start also builds one ProcessAlarm per
 * comma-separated package to check each PSS value. Before Android Q the figures come from
 * ActivityManager, and from Q on from dumpsys meminfo through SocketClient. getQuotaResult and
 * stop lock CpuQuota.class, so a teardown cannot interleave with a sample.
 */
package iflytek.testTech.propertytool.monitor;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.text.TextUtils;

import iflytek.testTech.propertytool.alarm.CpuAlarm;
import iflytek.testTech.propertytool.alarm.ProcessAlarm;
import iflytek.testTech.propertytool.base.LauncherApplication;
import iflytek.testTech.propertytool.monitor.interfaces.Observer;
import iflytek.testTech.propertytool.monitor.interfaces.Quota;
import iflytek.testTech.propertytool.tools.SocketClient;
import iflytek.testTech.propertytool.util.Logger;
import iflytek.testTech.propertytool.util.MiscUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemoryQuota implements Observer<Map<String, List<Integer>>, int[]
        , Map<String, Integer>>
        , Quota<String[]> {
    private ActivityManager.MemoryInfo mi;
    private final int BYTES_PER_MEGA = 1024 * 1024;
    /**
     * Written by update on the PidWatcher side and read here under the lock, hence volatile.
     */
    private volatile Map<String, List<Integer>> pids;
    private PidWatcher pidWatcher;
    private volatile int[] allPids;
    private WeakReference<Context> contextWeakReference;
    private Map<String, CpuAlarm> alarmMap;
    private String[] results;
    private ActivityManager activityManager;

    @Override
    public void start(String pkgName) {
        contextWeakReference = new WeakReference<>(LauncherApplication.getContext());
        // Needs a live application context, since the weak reference is dereferenced straight
        // away.
        activityManager = (ActivityManager) contextWeakReference.get().getSystemService(Context.ACTIVITY_SERVICE);
        mi = new ActivityManager.MemoryInfo();
        if(!"overall".equals(pkgName)) {
            pidWatcher = PidWatcher.newInstance();
            pidWatcher.registerObserver(pkgName, this);
            if (null == alarmMap) {
                alarmMap = new HashMap<>();
            }
            // Alarm keys are the comma-separated names and are matched against the pid map's keys
            // when sampling.
            String[] pkgArr = pkgName.split(",");
            for (String item : pkgArr) {
                alarmMap.put(item, new ProcessAlarm(LauncherApplication.getContext(), item));
            }
        }

        Logger.info("memoryQuota调用了start："+pkgName);
    }


    @Override
    public void stop() {
        synchronized (CpuQuota.class) {
            activityManager = null;
            mi = null;
            if (contextWeakReference != null) {
                contextWeakReference.clear();
            }
            contextWeakReference = null;

            // removeObserver runs before shutDown, so no further update reaches this instance
            // after teardown.
            if (pidWatcher != null) {
                pidWatcher.removeObserver(this);
                pidWatcher.shutDown();
                pidWatcher = null;
            }
            if (pids != null) {
                pids.clear();
            }
            pids = null;
            allPids = null;

            if (results != null) results = null;

            if (alarmMap != null) {
                alarmMap.clear();
            }
            alarmMap = null;

        }

    }

    @Override
    public long getRefreshFrequency() {
        return 10L;
    }

    @Override
    public void clear() {

    }

    @Override
    public String[] getQuotaResult() {
        synchronized (CpuQuota.class) {
            Logger.info("memoryQuota开始调用getQuotaResult");
            // A fresh array per sample, sized from the pids known now.
            initResults();
            try {
                String time = MiscUtils.formatTime(System.currentTimeMillis());
                long availMemory = getAvailMemory();
                results[0] = time;
                results[1] = String.valueOf(availMemory);

                if (null != pids && allPids != null) {
                    Logger.info("memory:" + Arrays.toString(allPids));

                    int index = 0;
                    //遍历进程列表，获取pid列表
                    int resultsIndex = 2;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        // Returns one MemoryInfo per entry of allPids, in that order. index walks
                        // this array across all map entries in iteration order, so the pid lists
                        // must together follow allPids' order; the length check below gives -1
                        // when the counts differ.
                        Debug.MemoryInfo[] infoArr = activityManager.getProcessMemoryInfo(allPids);
                        for (Map.Entry<String, List<Integer>> pidEntry : pids.entrySet()) {
                            List<Integer> pidList = pidEntry.getValue();
                            // -1 marks a package with no pids or unusable memory info, and it is
                            // also what the alarm sees in that case.
                            int processPss = -1;
                            int processPrivate = -1;

                            if (null != pidList && pidList.size() != 0 && null != infoArr && infoArr.length == allPids.length) {
                                processPss = 0;
                                processPrivate = 0;
                                for (Integer pid : pidList) {
                                    // Totals are in KB and the compound assignment truncates to
                                    // whole MB, so 153600 KB adds 150.
                                    processPss += ((float) infoArr[index].getTotalPss()) / 1024;
                                    processPrivate += ((float) infoArr[index].getTotalPrivateDirty()) / 1024;
                                    index += 1;
                                    Logger.info("memory:" + pid + "," + processPss + "," + processPrivate);
                                }
                            }
                            if (alarmMap != null && alarmMap.containsKey(pidEntry.getKey())) {
                                CpuAlarm alarm = alarmMap.get(pidEntry.getKey());
                                if (alarm != null) {
                                    alarm.check(processPss);
                                }
                            }

                            // Package pairs fill the array from index 2 on, in the map's iteration
                            // order.
                            results[resultsIndex++] = processPss + "," + processPrivate;
                        }
                    } else {
                        for (Map.Entry<String, List<Integer>> pidEntry : pids.entrySet()) {
                            List<Integer> pidList = pidEntry.getValue();
                            int processPss = -1;
                            int processPrivate = -1;

                            if (null != pidList && pidList.size() != 0) {
                                processPss = 0;
                                processPrivate = 0;
                                for (Integer pid : pidList) {
                                    // In the TOTAL row the fields after the label start with PSS
                                    // and then private dirty, both in KB. An empty reply or fewer
                                    // than five fields resets both sums to -1.
                                    String response = SocketClient.sendCommand("cmd:dumpsys meminfo " + pid + " --local | grep TOTAL");
                                    if (TextUtils.isEmpty(response)) {
                                        processPss = -1;
                                        processPrivate = -1;
                                    } else {
                                        String[] items = response.trim().split("\\s+");
                                        if (items.length > 4) {
                                            processPss += ((float) Integer.parseInt(items[1])) / 1024;
                                            processPrivate += ((float) Integer.parseInt(items[2])) / 1024;
                                        } else {
                                            processPss = -1;
                                            processPrivate = -1;
                                        }
                                    }
                                }
                            }
                            if (alarmMap != null && alarmMap.containsKey(pidEntry.getKey())) {
                                CpuAlarm alarm = alarmMap.get(pidEntry.getKey());
                                if (alarm != null) {
                                    alarm.check(processPss);
                                }
                            }

                            results[resultsIndex++] = processPss + "," + processPrivate;
                        }

                    }

                    return results;
                } else if (pidWatcher == null) {
                    // The whole device only: a package's sample waits for its pids.
                    long totalMemory = getTotalMemory();
                    // Used memory is total minus available, both in whole MB.
                    results[2] = String.valueOf(totalMemory - availMemory);
                    return results;
                }
            } catch (Exception e) {
                Logger.error("memory getQuotaResult:", e);
            }
            // A failed sample, or a package's before its pids arrive, gives no result, so the last
            // whole one stays in place.
            return null;
        }
    }

    private void initResults() {

        // Pids may arrive after the first sample, and the package count may change.
        results = new String[pids == null ? 3 : (pids.size() + 2)];
    }

    @Override
    public void update(Map<String, List<Integer>> pids, int[] allPids, Map<String, Integer> uids) {
        this.pids = pids;
        this.allPids = allPids;
    }

    private Long getTotalMemory() {

        if (activityManager == null) return 0L;
        activityManager.getMemoryInfo(mi);
        // Integer division turns bytes into whole MB and drops the remainder; after stop,
        // activityManager is null and 0 is returned.
        return mi.totalMem / BYTES_PER_MEGA;
    }

    private Long getAvailMemory() {
        if (activityManager == null) return 0L;
        activityManager.getMemoryInfo(mi);
        return mi.availMem / BYTES_PER_MEGA;
    }
}
