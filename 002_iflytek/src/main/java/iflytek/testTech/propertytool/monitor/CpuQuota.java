/*
 * Samples whole-device and per-package CPU usage. start registers with a PidWatcher, whose update
 * calls keep a package-to-pid map current. Each getQuotaResult sends one SocketClient command for
 * /proc/stat plus the stat file of each known pid, diffs the tick counters against the previous
 * sample, and returns percentages. The first sample after start or clear only sets the baseline
 * and returns null. Sampling, clear and stop all lock CpuQuota.class, so they serialise across all
 * instances. update writes pids without the lock; the field is volatile and is read once per
 * sample.
 */
package iflytek.testTech.propertytool.monitor;

import iflytek.testTech.propertytool.alarm.CpuAlarm;
import iflytek.testTech.propertytool.base.LauncherApplication;
import iflytek.testTech.propertytool.monitor.interfaces.Observer;
import iflytek.testTech.propertytool.monitor.interfaces.Quota;
import iflytek.testTech.propertytool.tools.SocketClient;
import iflytek.testTech.propertytool.util.Logger;
import iflytek.testTech.propertytool.util.MiscUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 说明：监控CPU占用率的类。
 * 结果为[时间, 整机CPU%, 各应用CPU%（按包名顺序）]，"overall"时只有前两项；应用无进程时为-1。
 * 占用率取两次采样之间/proc/stat与/proc/<pid>/stat的时间片差值，应用读不到这些文件，经Assist服务读取。
 **/
public class CpuQuota implements Observer<Map<String, List<Integer>>, int[], Map<String, Integer>>, Quota<String[]> {
    private PidWatcher pidWatcher;
    /**
     * Package name to pids, replaced wholesale by update; null before the first update and after
     * stop.
     */
    private volatile Map<String, List<Integer>> pids;
    private String[] pkgs;
    private Map<String, CpuAlarm> alarmMap;

    /**
     * 上次采样：整机总时间片、空闲时间片，各进程已用时间片
     */
    private long lastTotal;
    private long lastIdle;
    /**
     * Replaced, not merged, each sample, so a pid missing from the latest read drops out of the
     * baseline.
     */
    private Map<Integer, Long> lastPidTimes = new HashMap<>();

    @Override
    public void start(String pkgName) {
        // For "overall" no watcher or alarms are created, so pkgs and alarmMap stay null and
        // results hold only time and device percent.
        if (!"overall".equals(pkgName)) {
            // Example: "a,b" gives pkgs {a, b}, filling result columns 2 and 3 in that order.
            pkgs = pkgName.split(",");
            alarmMap = new HashMap<>();
            for (String pkg : pkgs) {
                alarmMap.put(pkg, new CpuAlarm(LauncherApplication.getContext(), pkg));
            }
            pidWatcher = PidWatcher.newInstance();
            pidWatcher.registerObserver(pkgName, this);
        }
        Logger.info("CpuQuota调用了start：" + pkgName);
    }

    @Override
    public void stop() {
        // Takes the same lock as sampling so a running getQuotaResult never sees alarmMap or the
        // baselines change mid-loop.
        synchronized (CpuQuota.class) {
            if (pidWatcher != null) {
                pidWatcher.removeObserver(this);
                pidWatcher.shutDown();
                pidWatcher = null;
            }
            pids = null;
            alarmMap = null;
            lastPidTimes.clear();
        }
    }

    @Override
    public long getRefreshFrequency() {
        return 200L;
    }

    @Override
    public void clear() {
        synchronized (CpuQuota.class) {
            // Zeroing lastTotal makes the next sample count as first, so it only re-baselines.
            lastTotal = 0;
            lastPidTimes.clear();
        }
    }

    @Override
    public String[] getQuotaResult() {
        synchronized (CpuQuota.class) {
            // Read the volatile field once so the command and the per-package lookups use the same
            // map.
            Map<String, List<Integer>> pidMap = pids;
            // One command reads the device line and every pid file, so both counters come from
            // nearly the same moment.
            StringBuilder cmd = new StringBuilder("cmd:cat /proc/stat");
            if (pidMap != null) {
                for (List<Integer> list : pidMap.values()) {
                    if (list != null) {
                        for (Integer pid : list) {
                            cmd.append(" /proc/").append(pid).append("/stat");
                        }
                    }
                }
            }
            // -1 marks that no aggregate "cpu " line came back; per-core lines start "cpu0" and
            // don't match.
            long total = -1;
            long idle = 0;
            Map<Integer, Long> pidTimes = new HashMap<>();
            for (String line : SocketClient.sendCommand(cmd.toString()).split("\n")) {
                String[] items = line.trim().split("\\s+");
                if (line.startsWith("cpu ")) {
                    // cpu user nice system idle iowait irq softirq steal ...
                    total = 0;
                    // Sums at most eight fields, user through steal. Example: 100 5 50 800 20 0 5
                    // 0 gives total 980.
                    for (int i = 1; i < items.length && i <= 8; i++) {
                        total += Long.parseLong(items[i]);
                    }
                    // idle plus iowait count as not busy; in the example above, 800 + 20 = 820.
                    idle = Long.parseLong(items[4]) + Long.parseLong(items[5]);
                } else if (line.contains(") ")) {
                    // pid (name) state ... utime stime：名称可能含空格，从最后一个')'后数起
                    String[] fields = line.substring(line.lastIndexOf(')') + 2).split("\\s+");
                    pidTimes.put(Integer.valueOf(items[0]), Long.parseLong(fields[11]) + Long.parseLong(fields[12]));
                }
            }
            // A failed read returns before the baselines are touched, so the next good read still
            // diffs against the last good one.
            if (total < 0) {
                Logger.warn("CpuQuota未读到/proc/stat");
                return null;
            }
            long deltaTotal = total - lastTotal;
            long deltaIdle = idle - lastIdle;
            // A non-positive delta is treated like the first sample, which also keeps the
            // divisions below from dividing by zero.
            boolean first = lastTotal == 0 || deltaTotal <= 0;
            // Keep the old pid map for the diff before the baseline is replaced.
            Map<Integer, Long> lastTimes = lastPidTimes;
            lastTotal = total;
            lastIdle = idle;
            lastPidTimes = pidTimes;
            // 第一次采样只作基准
            if (first) {
                return null;
            }

            String[] results = new String[pkgs == null ? 2 : pkgs.length + 2];
            results[0] = MiscUtils.formatTime(System.currentTimeMillis());
            // Busy share, e.g. deltaTotal 200 and deltaIdle 150 give 25.
            results[1] = MiscUtils.formatFloat((deltaTotal - deltaIdle) * 100f / deltaTotal, "#.##");
            for (int i = 2; i < results.length; i++) {
                // percent stays -1 when the package has no pids yet.
                List<Integer> list = pidMap == null ? null : pidMap.get(pkgs[i - 2]);
                float percent = -1;
                if (list != null && list.size() != 0) {
                    long used = 0;
                    for (Integer pid : list) {
                        // 两次都读到的进程才计入
                        if (pidTimes.containsKey(pid) && lastTimes.containsKey(pid)) {
                            used += pidTimes.get(pid) - lastTimes.get(pid);
                        }
                    }
                    // Relative to device-wide ticks, e.g. 30 of 200 gives 15.
                    percent = used * 100f / deltaTotal;
                }
                results[i] = MiscUtils.formatFloat(percent, "#.##");
                CpuAlarm alarm = alarmMap == null ? null : alarmMap.get(pkgs[i - 2]);
                if (alarm != null) {
                    // The alarm gets the truncated value, -1 when the package has no pid.
                    alarm.check((int) percent);
                }
            }
            return results;
        }
    }

    @Override
    public void update(Map<String, List<Integer>> pids, int[] allPids, Map<String, Integer> uids) {
        // Only the pid map is kept; allPids and uids are not stored.
        this.pids = pids;
    }
}
