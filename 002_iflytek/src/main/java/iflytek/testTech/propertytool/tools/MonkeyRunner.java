/*
 * Singleton that starts and stops a monkey run through the local socket server, sending each
 * command on a TaskScheduler thread. The running flag flips at once under the lock, and stop
 * leaves the shared instance in place.
 */
package iflytek.testTech.propertytool.tools;

import iflytek.testTech.propertytool.util.TaskScheduler;

public class MonkeyRunner {
    private static MonkeyRunner instance;
    private volatile boolean running = false;

    public MonkeyRunner() {
    }

    public static MonkeyRunner getInstance() {
        if (MonkeyRunner.instance == null) {
            synchronized (MonkeyRunner.class) {
                if (MonkeyRunner.instance == null) {
                    MonkeyRunner.instance = new MonkeyRunner();
                }
            }
        }

        return MonkeyRunner.instance;
    }

    public synchronized void start(final String argument) {
        this.running = true;
        TaskScheduler.execute(new Runnable() {
            public void run() {
                // The argument is passed unchanged after the prefix, so "-p pkg 100" yields
                // "monkey_start:-p pkg 100".
                SocketClient.sendCommand("monkey_start:" + argument);
            }
        });
    }

    public synchronized void stop() {
        this.running = false;
        TaskScheduler.execute(new Runnable() {
            public void run() {
                Thread.currentThread().setName("monkey_stop_runnable");
                SocketClient.sendCommand("monkey_stop");
            }
        });
    }

    public boolean isRunning() {
        return this.running;
    }
}
