/*
 * Process-wide switch for a CPU load job run by a local socket server. start stores the load
 * percent and core count, marks the monitor running and sends the start command on a TaskScheduler
 * thread. stop sends the stop command the same way, resets the fields and drops the shared
 * instance.
 */
package iflytek.testTech.propertytool.tools;

import iflytek.testTech.propertytool.util.TaskScheduler;

/**
 * 通过本地Socket发送cpu_start/cpu_stop指令
 */
public class CpuMonitor {
    /**
     * Volatile so isRunning sees changes made on other threads without taking the lock.
     */
    private volatile boolean running;
    private int cpuNum;
    private int percent;


    private static CpuMonitor instance;

    public static CpuMonitor getInstance() {
        if (CpuMonitor.instance == null) {
            synchronized (CpuMonitor.class) {
                if (CpuMonitor.instance == null) {
                    CpuMonitor.instance = new CpuMonitor();
                }
            }
        }
        return CpuMonitor.instance;
    }

    public int getPercent() {
        return percent;
    }

    public int getCpuNum() {
        return cpuNum;
    }

    CpuMonitor() {
    }

    /**
     * For example, start(50, 2) sends "cpu_start:50,2". The fields update at once, before
     * the command is sent.
     */
    public synchronized void start(final int percent, final int cpuNum) {
        this.percent = percent;
        this.cpuNum = cpuNum;
        this.running = true;
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                SocketClient.sendCommand("cpu_start:" + percent + "," + cpuNum);
            }
        });
    }

    /**
     * The stop command is queued before the fields reset, but it is sent later on another thread.
     * Clearing the instance means the next getInstance builds a fresh object, while a caller still
     * holding this one sees it as stopped.
     */
    public synchronized void stop() {
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                SocketClient.sendCommand("cpu_stop");
            }
        });
        running = false;
        cpuNum = 0;
        percent = 0;
        CpuMonitor.instance = null;

    }

    public int getCoreCount() {
        return countCores();
    }

    private int countCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    public boolean isRunning() {
        return running;
    }

}
