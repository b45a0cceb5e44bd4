/*
 * A singleton that polls, on one scheduled thread, for the process ids and uids of a
 * comma-separated package list and pushes them to registered observers. registerObserver adds an
 * observer, starts the polling task once and replaces the package list. Each run of
 * TimeWatcherRunnable reschedules itself, reads process lines per package through RootUtil, and
 * picks pids by the "findPids" strategy: 0 matches the exact package name, 1 also adds lines
 * sharing the first column, and 2 intersects that set with thread filters. It then looks up uids
 * through PackageManager and calls notifyObserver. shutDown stops the executor, drops the
 * observers and clears the singleton, so the next newInstance builds a fresh watcher.
 */
package iflytek.testTech.propertytool.monitor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import iflytek.testTech.propertytool.base.LauncherApplication;
import iflytek.testTech.propertytool.util.RootUtil;
import iflytek.testTech.propertytool.util.Logger;
import iflytek.testTech.propertytool.util.PrefsCache;
import iflytek.testTech.propertytool.util.ThreadFilterLoader;
import iflytek.testTech.propertytool.monitor.interfaces.Observer;
import iflytek.testTech.propertytool.monitor.interfaces.Observerable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 说明：进程监控
 **/

public class PidWatcher implements Observerable<Map<String, List<Integer>>, int[], Map<String, Integer>> {
    private static PidWatcher pidWatcher = null;
    private  volatile boolean isRunning;
    /**
     * The poll period is twice the stored "Interval" preference, so the default 1000 gives 2000
     * ms; it is read once per instance.
     */
    private int interval = PrefsCache.getInt("Interval", 1000) * 2;
    private Runnable task = new TimeWatcherRunnable(this);
    private String[] pkgs;
    /**
     * Read once per instance: 0 and 1 choose filterProcess modes, and any other value takes the
     * thread-filter path.
     */
    private int findPidStrategy = PrefsCache.getInt("findPids", 1);
    private ScheduledExecutorService scheduledExecutor;
    private List<Observer>list;
    private WeakReference<Context> contextWeakReference;
    private PackageManager packageManager;
    private ThreadFilterLoader threadFilter;

    /**
     * LauncherApplication.getContext() must return a live context here, because its PackageManager
     * is fetched at once through the weak reference.
     */
    private PidWatcher(){
        scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
        list = new ArrayList<>();
        contextWeakReference = new WeakReference<>(LauncherApplication.getContext());
        packageManager = contextWeakReference.get().getPackageManager();
        // Only strategy 2 builds a filter loader. Other values beyond 0 and 1 reach
        // processPsLine's last branch with no filter and so behave like strategy 1.
        if(findPidStrategy == 2) {
            threadFilter = new ThreadFilterLoader();
        }

    }

    /**
     * Returns the shared instance, building one on the first call or after shutDown has cleared
     * it.
     */
    static PidWatcher newInstance(){
        if (pidWatcher == null) {
            synchronized (PidWatcher.class) {
                if (pidWatcher == null) {
                     pidWatcher = new PidWatcher();
                }
            }
        }
        return pidWatcher;
    }

    @Override
    public void registerObserver(String pkgString, Observer observer) {
        synchronized (PidWatcher.class){
            Logger.info("PidWatcher调用了registerObserver：" + pkgString + ",Observer；" + observer.getClass().getName());
            // A repeated observer is not added twice, and after shutDown the list is null, so
            // nothing is added.
            if(!(list == null) && !list.contains(observer)) {
                list.add(observer);
            }
            // isRunning makes only the first registration start the self-rescheduling task; later
            // ones just change the package list.
            if (!(scheduledExecutor == null) && !isRunning) {
                Logger.info("pidWatcher is start running");
                isRunning = true;
                scheduledExecutor.schedule(task,0L,TimeUnit.MILLISECONDS);
            }
            // The last registration's package list replaces any earlier one, and every later poll
            // reads it.
            pkgs = pkgString.split(",");

            //获取过滤的线程名
            if(threadFilter != null && findPidStrategy == 2) {
                threadFilter.load(pkgs);
            }

            Logger.info("pidWatcher is started");
        }

    }

    @Override
    public void removeObserver(Observer observer) {
        synchronized (PidWatcher.class){
            Logger.info("PidWatcher调用了removeObserver；" + observer.getClass().getName());
            if(list != null && !list.isEmpty()) {
                list.remove(observer);
            }
        }

    }

    @Override
    public void notifyObserver(Map<String, List<Integer>> processPids, int[] pids,  Map<String, Integer> uids) {
        // Runs on the poll thread without the PidWatcher.class lock and passes the same maps to
        // each observer.
        for(Observer observer:list) {
            if(observer == null) {
                continue;
            }
            observer.update(processPids,pids,uids);
        }

    }

    @Override
    public void shutDown() {
        synchronized (PidWatcher.class){
            Logger.info("pidWatcher执行了终止方法");
            // shutdownNow also interrupts a poll that is running.
            isRunning = false;
            if (scheduledExecutor != null) {
                if (!scheduledExecutor.isShutdown()) {
                    // shutdownNow also drops the delayed poll still waiting.
                    scheduledExecutor.shutdownNow();
                }
            }
            scheduledExecutor = null;
            task = null;

            if(list != null) {
                list.clear();
            }
            list = null;
            if(contextWeakReference != null) {
                contextWeakReference.clear();
            }
            contextWeakReference = null;
            packageManager = null;
            threadFilter = null;

            // Clearing the static field lets newInstance create a new watcher after this one is
            // gone.
            pidWatcher = null;
        }

    }

    private List<Integer> processPsLine(String pkg, String[] lines) {
        Log.i("pid_watch","findPidStrategy:" + findPidStrategy);
        List<Integer> pids = null;
        if(findPidStrategy == 0) {
            pids = filterProcess(pkg,lines,false);
        }else if(findPidStrategy == 1){
            pids = filterProcess(pkg,lines,true);
        }else {
            // The full pid set of strategy 1 is narrowed only when filters exist for this package.
            pids = filterProcess(pkg,lines,true); //获取所有了进程pid
            if(threadFilter != null && threadFilter.getFilters() != null && threadFilter.getFilters().containsKey(pkg)) {
                List<Integer> threadPids = getFilterPids(threadFilter.getFilters().get(pkg),lines);//获取元配置文件中指定线程的pid
                if(pids != null && threadPids != null) {
                    // Keeps the pids found both ways. For example, [100, 101] retained with [101]
                    // leaves [101].
                    pids.retainAll(threadPids); //求交集
                }
            }
        }
        return pids;
    }

    /**
     * Collects column 1 as the pid of each line whose last column equals a filter name; a line
     * matching several filter names adds its pid more than once.
     */
    private List<Integer> getFilterPids(String[] filters,String[] lines) {
        if(filters == null || lines == null) {
            return null;
        }
        List<Integer> lispid = new ArrayList<>();
        for (String line : lines) {
            String[] sects = line.trim().split("\\s+");
            int length = sects.length;
            if (length > 2) {
                String last = sects[length - 1];
                for (String filter : filters) {
                    if (last.equals(filter)) {
                        try {
                            lispid.add(Integer.valueOf(sects[1]));
                        } catch (Exception e) {
                            Logger.error("integer type of exception! contents: " + sects[1],e);
                        }
                    }
                }
            }
        }
        return lispid;
    }

    /**
     * Returns null only when there are no lines; otherwise the list may be empty.
     */
    private List<Integer> filterProcess(String pkg,String[] lines,boolean chooseMultiProcess) {
        Log.i("pid_watch","chooseMultiProcess:" + chooseMultiProcess);
        List<Integer> lispid = null;
        if ((lines == null) || (lines.length == 0)) {
            return lispid;
        }
        lispid = new ArrayList();
        List<String[]> multiProcessUid = new ArrayList();

        String parentUid = null;
        for (String line : lines) {
            // Lines need more than two whitespace-separated columns. Column 0 serves as the owner,
            // column 1 as the pid and the last column as the process name.
            String[] sects = line.trim().split("\\s+");
            int length = sects.length;
            if (length > 2) {
                String last = sects[(length - 1)];
                // An exact name match. For example, "u0_a88 1234 … com.x" adds 1234 and records
                // owner u0_a88, while "com.x:push" lines are set aside.
                if (pkg.equals(last)) {
                    try {
                        lispid.add(Integer.valueOf(sects[1]));
                    } catch (Exception e) {
                       Logger.error("integer type of exception! contents: " + sects[1],e);
                    }
                    // Each match overwrites the owner, so the last matching line decides which
                    // other lines are added.
                    parentUid = sects[0];
                } else {
                    multiProcessUid.add(sects);
                }
            }
        }

        // Modes 1 and 2 add every set-aside line with the same owner column. For example, "u0_a88
        // 1250 … com.x:push" adds 1250.
        if ((chooseMultiProcess) && (multiProcessUid.size() != 0) && (!TextUtils.isEmpty(parentUid))) {
            for (String[] content : multiProcessUid) {
                if ((parentUid != null) && (parentUid.equals(content[0]))) {
                    try {
                        lispid.add(Integer.valueOf(content[1]));
                    } catch (Exception e) {
                        Logger.error("integer type of exception! contents: " + content[1],e);
                    }
                }
            }
        }

        return lispid;
    }

    private class TimeWatcherRunnable implements Runnable{
        private WeakReference<PidWatcher> watcherWeakReference;
        /**
         * Both maps are created once and refilled on each run, so observers keep receiving the
         * same map objects, which change under them on later runs.
         */
        private Map<String, List<Integer>> processPids ;
        private Map<String, Integer> uids;

        TimeWatcherRunnable(PidWatcher pidWatcher) {
            this.processPids = new LinkedHashMap<>();
            this.uids = new LinkedHashMap<>();
            this.watcherWeakReference = new WeakReference<>(pidWatcher);
        }

        @Override
        public void run() {
           // 耗时统计
            Logger.info("pidWatcher执行中");
            Thread.currentThread().setName("pidWatcher_runnable");

            if (watcherWeakReference == null || watcherWeakReference.get() == null) {
                return;
            }
            PidWatcher pidWatcher = watcherWeakReference.get();
            long startTime = System.currentTimeMillis();
            List<Integer> integers = new ArrayList<>();
            // Returns before rescheduling, so with no packages no further run is queued.
            if (pidWatcher.pkgs == null || pidWatcher.pkgs.length == 0) {
                return;
            }

            // Rescheduled before the work, so runs start about interval ms apart. The
            // single-thread executor keeps the next run from overlapping this one.
            pidWatcher.scheduledExecutor.schedule(this, interval, TimeUnit.MILLISECONDS);
            for (String pkg : pidWatcher.pkgs) {
                String[] lines = RootUtil.getProcessLines(pkg);
                List<Integer> pids = pidWatcher.processPsLine(pkg, lines);
                if (pids != null)
                    integers.addAll(pids);

                // A package whose lines were null is still stored, with a null pid list.
                processPids.put(pkg, pids);
            }
            // Flattens the pids of all packages, in package order, into one array.
            int[] pids = new int[integers.size()];
            for (int i = 0; i < integers.size(); i++) {
                pids[i] = integers.get(i);
            }
            integers.clear();

            for (String pkg : pidWatcher.pkgs) {
                try {
                    if (pidWatcher.packageManager != null) {
                        // A lookup failure stores -1, which NetQuota's uid check skips. If
                        // packageManager is null, the previous uid entry is left as it was.
                        ApplicationInfo appInfo = pidWatcher.packageManager.getApplicationInfo(pkg, PackageManager.GET_UNINSTALLED_PACKAGES);
                        this.uids.put(pkg, appInfo.uid);
                    }
                } catch (Exception e) {
                    this.uids.put(pkg, -1);
                    Logger.error(String.format("get uid error for %s", pkg), e);
                }
            }
            long costTime = System.currentTimeMillis() - startTime;
            Logger.info("调用PidWatcher耗时"+costTime+"ms");

            // 回调接口
            pidWatcher.notifyObserver(processPids, pids, uids);
            Logger.info("pidWatcher一个轮回执行完成");
        }
    }
}
