/*
 * Samples network traffic and reports it as a timestamp followed by rows of "tx,usedTx,rx,usedRx"
 * strings. Started with a comma-separated package list, it registers with the shared PidWatcher,
 * which pushes a package-to-uid map through update, and it keeps one NetworkTools per package that
 * getQuotaResult reads to build one row per package. Started with "overall", it registers no
 * watcher, so unless update has supplied uids, getQuotaResult reports device-wide TrafficStats
 * rates and amounts used since a baseline. The update, stop and getQuotaResult methods all lock on
 * CpuQuota.class.
 */
package iflytek.testTech.propertytool.monitor;

import android.net.TrafficStats;

import iflytek.testTech.propertytool.util.Logger;
import iflytek.testTech.propertytool.util.MiscUtils;
import iflytek.testTech.propertytool.monitor.interfaces.Observer;
import iflytek.testTech.propertytool.monitor.interfaces.Quota;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 说明：监控网络速率的类
 **/

public class NetQuota implements Observer<Map<String, List<Integer>>, int[], Map<String, Integer>>, Quota<String[]> {
    /**
     * Previous rate sample for each direction; a zero time or counter means no sample yet, so the
     * next rate call only records and returns 0.
     */
    private long lastRxTime = 0L;
    private long lastTxTime = 0L;
    private long lastRx = 0L;
    private long lastTx = 0L;
    /**
     * Set by clear when there is no per-app data; getQuotaResult consumes it to move the
     * device-wide "used" baselines.
     */
    private boolean triggerReload = false;
    /**
     * Baselines for the device-wide "used" amounts; zero means unset, and the first read sets it
     * to the current counter.
     */
    private long startRx = 0L;
    private long startTx = 0L;

    private PidWatcher pidWatcher;
    /**
     * Replaced by update from the watcher's poll thread; its iteration order fixes the order of
     * the per-app rows.
     */
    private volatile Map<String,Integer> uids;
    private String[] results;
    /**
     * One NetworkTools per package name, keyed by the same names PidWatcher uses as uid keys.
     */
    private Map<String,NetworkTools> toolsMap;

    @Override
    public void start(String configPkg) {
        // "overall" means device-wide figures only, with no process watching.
        if (!"overall".equals(configPkg)) {
            pidWatcher = PidWatcher.newInstance();
            pidWatcher.registerObserver(configPkg, this);

            // Tools from an earlier start are kept, so only package names not seen before get a
            // fresh NetworkTools.
            if(toolsMap == null) {
                toolsMap = new LinkedHashMap<>();
            }
            // Split on commas without trimming, the same way PidWatcher splits its package string,
            // so the keys of both maps match.
            String[] pkgs = configPkg.split(",");
            for(String pkg:pkgs) {
                if(!toolsMap.containsKey(pkg)) {
                    toolsMap.put(pkg, new NetworkTools());
                }
            }

        }
        Logger.info("NetQuota调用了start:" + configPkg);
    }

    @Override
    public void stop() {
        // Shares the CpuQuota.class lock with getQuotaResult and update, so a poll cannot read
        // maps that are half torn down.
        synchronized (CpuQuota.class){
            if (pidWatcher != null) {
                pidWatcher.removeObserver(this);
                pidWatcher.shutDown();
                pidWatcher = null;
            }
            if(uids != null) {
                uids.clear();
            }
            uids = null;

            if(results != null) {
                results = null;
            }

            if(toolsMap != null) {
                toolsMap.clear();
            }
            toolsMap = null;
        }

    }

    @Override
    public long getRefreshFrequency() {
        return 400L;
    }

    @Override
    public void clear() {
        // In per-app mode each package with a tool is reset through trigger; otherwise the
        // device-wide baselines are marked to restart on the next read.
        if(uids != null && toolsMap != null) {
            Iterator<Map.Entry<String,Integer>> iterator = uids.entrySet().iterator();
            while(iterator.hasNext()) {
                Map.Entry<String,Integer> entry = iterator.next();
                if(toolsMap.get(entry.getKey()) != null) {
                    toolsMap.get(entry.getKey()).trigger();
                }
            }
        }else {
            triggerReload = true;
        }

    }

    @Override
    public String[] getQuotaResult() {
        synchronized (CpuQuota.class){
            Logger.info("netQuota开始调用getQuotaResult");
            // Sizes the array before either branch writes to it.
            initResults();
            String nowTime = MiscUtils.formatTime(System.currentTimeMillis());
            int i;

            if(uids != null && uids.size() > 0){
                results[0] = nowTime;
                // 未取到流量的应用沿用前一项的值，初始为-1
                String tx = "-1";
                String rx = "-1";
                String usedTx = "-1";
                String usedRx = "-1";
                // Slot 0 holds the timestamp, so app rows start at 1 and end at uids.size(),
                // within the size initResults gave.
                i = 1;
                Iterator<Map.Entry<String, Integer>> iterator = uids.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Integer> entry = iterator.next();
                    int uid = entry.getValue();
                    String name;
                    // A uid of -1, which PidWatcher stores when lookup fails, or a package without
                    // a tool skips the read. For example, {a=10100, b=-1} gives row 1 from a's
                    // figures and row 2 a copy of row 1.
                    if (uid > 0 && toolsMap.get((name = entry.getKey())) != null) {
                        // flows[2] and flows[3] become the first two fields and flows[0] and
                        // flows[1] the last two, giving tx, usedTx, rx, usedRx.
                        float[] flows = toolsMap.get(name).getAppResult(uid);
                        tx = MiscUtils.formatFloat(flows[2],"#.##");
                        usedTx = MiscUtils.formatFloat(flows[3],"#.##");
                        rx = MiscUtils.formatFloat(flows[0],"#.##");
                        usedRx = MiscUtils.formatFloat(flows[1],"#.##");
                    }
                    results[i] = tx + "," + usedTx + "," + rx + "," + usedRx;
                    i++;
                }

                return results;

            }
            // A pending reset moves the "used" baselines to the counters of the last rate sample,
            // and clearing the flag here means getTxAll and getRxAll do not move them again.
            if (triggerReload) {
                startTx = lastTx;
                startRx = lastRx;
                triggerReload = false;
            }

            float tx = getTxTotal();
            float usedTx = getTxAll();
            float rx = getRxTotal();
            float usedRx = getRxAll();

            // The device-wide branch fills only slot 1.
            results[0] = nowTime;
            // Device-wide field order is tx rate, tx used, rx rate, rx used, the same as the
            // per-app order above.
            results[1] = MiscUtils.formatFloat(tx,"#.##") + "," + MiscUtils.formatFloat(usedTx,"#.##") + "," + MiscUtils.formatFloat(rx,"#.##") + "," + MiscUtils.formatFloat(usedRx,"#.##");
            return results;
        }

    }

    @Override
    public void update(Map<String, List<Integer>> processPids, int[] pids, Map<String, Integer> uids) {
        synchronized (CpuQuota.class){
            // Only the uid map is kept; processPids and pids are ignored.
            this.uids = uids;
        }

    }

    private void initResults() {
        // With no uid map there is one device row plus the timestamp; otherwise one row per
        // package plus the timestamp. For example, three packages give 4 slots.
        int size = uids == null ? 2 : uids.size() + 1;
        // 应用数量增加后需扩容
        if(results == null || results.length < size) {
            results = new String[size];
        }
    }
    /**
     * 获取接收网络流量
     */
    private float getRxTotal() {
        long usedRxNow = 0L;
        float result;
        long nowTime;

        nowTime = System.currentTimeMillis();
        usedRxNow = TrafficStats.getTotalRxBytes();

        if(lastRxTime == 0 || lastRx == 0) {
            lastRxTime = nowTime;
            lastRx = usedRxNow;
            return 0.0f;
        }
        // The rate is in bytes per millisecond. For example, 51200 bytes over 400 ms gives 128.0.
        result = (usedRxNow - lastRx) / ((float)(nowTime - lastRxTime));
        lastRx = usedRxNow;
        lastRxTime = nowTime;
        return result;
    }
    /**
     * 获取启动过来的接收流量
     */
    private float getRxAll(){
        long usedRxNow = TrafficStats.getTotalRxBytes();
        if(triggerReload) {
            startRx = usedRxNow;
            triggerReload = false;
        }
        if(startRx == 0) {
            startRx = usedRxNow;
        }
        // Kilobytes since the baseline. For example, 2048000 more bytes gives 2000.0.
        return (usedRxNow - startRx) / 1024.0f;
    }

    /**
     * 获取从启动至今的上传
     */

    private float getTxAll(){
        long usedTxNow = TrafficStats.getTotalTxBytes();
        if(startTx == 0) {
            startTx = usedTxNow;
        }
        // The difference is taken before any rebase, so a pending reload still reports this call's
        // amount and then counts from here on.
        long result = usedTxNow - startTx;
        if(triggerReload) {
            startTx = usedTxNow;
            triggerReload = false;
        }
        return result/1024.0f;
    }
    /**

     * 获取发送网络流量
     */
    private float getTxTotal(){
        long usedTxNow = 0L;
        float result;
        long nowTime;

        nowTime = System.currentTimeMillis();
        usedTxNow = TrafficStats.getTotalTxBytes();

        // Same first-sample rule as getRxTotal, applied to sent bytes.
        if(lastTxTime == 0 || lastTx == 0) {
            lastTxTime = nowTime;
            lastTx = usedTxNow;
            return 0.0f;
        }
        result = (usedTxNow - lastTx) / ((float)(nowTime - lastTxTime));
        lastTx = usedTxNow;
        lastTxTime = nowTime;
        return result;
    }
}
