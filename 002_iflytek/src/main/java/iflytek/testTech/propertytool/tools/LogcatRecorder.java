/*
 * Singleton that asks a local socket server to record logcat output, optionally filtered, into a
 * fixed file under the app directory, and to stop recording. The flag and filter change at once
 * under the lock, while each command is sent on a TaskScheduler thread.
 */
package iflytek.testTech.propertytool.tools;

import java.io.File;

import iflytek.testTech.propertytool.config.AppConfig;
import iflytek.testTech.propertytool.util.TaskScheduler;

public class LogcatRecorder {
    private static LogcatRecorder instance;
    private volatile boolean running = false;
    private String filter;

    public LogcatRecorder() {
    }

    public String getFilter() {
        return this.filter;
    }

    public static LogcatRecorder getInstance() {
        if (LogcatRecorder.instance == null) {
            synchronized (LogcatRecorder.class) {
                if (LogcatRecorder.instance == null) {
                    LogcatRecorder.instance = new LogcatRecorder();
                }
            }
        }

        return LogcatRecorder.instance;
    }

    public synchronized void start(final String filter) {
        this.running = true;
        this.filter = filter;
        TaskScheduler.execute(new Runnable() {
            public void run() {
                Thread.currentThread().setName("logcat_start_runnable");
                String fileName = AppConfig.appDir +
                        File.separator + "logcatTool";
                // The filter "overall" leaves the middle field empty. With appDir "/data/x" it
                // gives "logcat_start::/data/x/logcatTool", while filter "tag" gives
                // "logcat_start:tag:/data/x/logcatTool".
                if ("overall".equals(filter)) {
                    SocketClient.sendCommand("logcat_start::" + fileName);
                } else {
                    SocketClient.sendCommand(
                            "logcat_start:" + filter + ":" + fileName);
                }
            }

        });
    }

    public synchronized void stop() {
        this.running = false;
        this.filter = "";
        TaskScheduler.execute(new Runnable() {
            public void run() {
                SocketClient.sendCommand("logcat_stop");
                // The instance is cleared only after the stop command has been sent, so
                // getInstance keeps returning this object until then.
                LogcatRecorder.instance = null;
            }
        });
    }

    public boolean isRunning() {
        return this.running;
    }
}
