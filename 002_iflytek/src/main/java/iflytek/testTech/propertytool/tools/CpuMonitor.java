package iflytek.testTech.propertytool.tools;

import iflytek.testTech.propertytool.util.TaskScheduler;

/**
 * 通过本地Socket发送cpu_start/cpu_stop指令
 */
public class CpuMonitor {
    private volatile boolean running;
    private int count;
    private int interval;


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

    public int getInterval() {
        return interval;
    }

    public int getCount() {
        return count;
    }

    CpuMonitor() {
    }

    /**
     * For example, start(1000, 60) sends "cpu_start:1000,60". The fields update at once, before
     * the command is sent.
     */
    public synchronized void start(final int interval, final int count) {
        this.interval = interval;
        this.count = count;
        this.running = true;
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                SocketClient.sendCommand("cpu_start:" + interval + "," + count);
            }
        });
    }

    /**
     * The fields are cleared at once and the command goes out later. Dropping the instance makes
     * the next getInstance build a fresh one.
     */
    public synchronized void stop() {
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                SocketClient.sendCommand("cpu_stop");
            }
        });
        running = false;
        count = 0;
        interval = 0;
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
