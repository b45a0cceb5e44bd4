/*
 * Appends logcat-style entries to logcat.log under ToolJobs.DEVICE as the phone's log, and starts
 * a real process whose argv[0] is a package name. It then drives LogcatActivity's filter and start
 * button. Entries carrying that process's pid must reach the files in appDir/logcatTool, while
 * another pid's entries must not. After stop, a newly appended entry must not appear either.
 */
package iflytek.testTech.propertytool.tools;

import static iflytek.testTech.propertytool.tools.ToolJobs.click;
import static iflytek.testTech.propertytool.tools.ToolJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.TestServers;
import iflytek.testTech.propertytool.activity.LogcatActivity;
import iflytek.testTech.propertytool.config.AppConfig;

/** Logcat capture: the filter and the start button make Assist write that process's log into appDir/logcatTool. */
@RunWith(RobolectricTestRunner.class)
public class LogcatJobTest {
    /**
     * Log file the test appends its entries to.
     */
    private static final File PHONE_LOG = new File(ToolJobs.DEVICE, "logcat.log");

    @Test
    public void startWritesTheFilteredProcessLogAndStopEndsIt() throws Exception {
        TestServers.startAssist();
        TestServers.startCore();
        ToolJobs.DEVICE.mkdirs();
        // Truncated to empty, so only this run's entries are in it.
        Files.write(PHONE_LOG.toPath(), new byte[0]);
        File dir = new File(AppConfig.appDir, "logcatTool");
        // an app's process, named by its package as on a phone: longer than the kernel's 15-character comm
        Process app = new ProcessBuilder("bash", "-c", "echo $$; exec -a com.demo.notebook.pro sleep 60").start();
        try {
            String pid = new BufferedReader(new InputStreamReader(app.getInputStream())).readLine();
            // The exec happens after the pid is printed, so the test waits until
            // /proc/<pid>/cmdline shows the new name.
            waitFor(() -> new String(Files.readAllBytes(Paths.get("/proc", pid, "cmdline"))).startsWith("com.demo.notebook.pro"));
            LogcatActivity screen = Robolectric.setupActivity(LogcatActivity.class);

            ((EditText) screen.findViewById(R.id.edit_filter_by_application_name)).setText("com.demo.notes,com.demo.notebook.pro");
            click(screen, R.id.logcat_start);
            assertEquals("停止", ((TextView) screen.findViewById(R.id.logcat_start)).getText().toString());
            // The pid 1 entry comes first; only the entry with the app's pid may be captured.
            log(entry("1", "other process") + entry(pid, "kept"));
            waitFor(() -> read(dir).contains("kept"));
            assertFalse(read(dir).contains("other process"));

            click(screen, R.id.logcat_start);
            assertEquals("启动", ((TextView) screen.findViewById(R.id.logcat_start)).getText().toString());
            // The first pause lets the stop take effect before the next entry; the second gives a
            // capture still running time to write it.
            Thread.sleep(500);
            log(entry(pid, "after stop"));
            Thread.sleep(1000);
            assertFalse(read(dir).contains("after stop"));
        } finally {
            app.destroy();
        }
    }

    /**
     * One entry in logcat's long layout: a header with a fixed time, the pid used as both pid and
     * tid, priority and tag, then the message and a blank line.
     */
    private static String entry(String pid, String message) {
        return "[ 01-02 03:04:05.678 " + pid + ": " + pid + " I/itest ]\n" + message + "\n\n";
    }

    private static void log(String entries) throws Exception {
        Files.write(PHONE_LOG.toPath(), entries.getBytes(), StandardOpenOption.APPEND);
    }

    /** The logcat files Assist wrote. */
    private static String read(File dir) throws Exception {
        StringBuilder text = new StringBuilder();
        File[] files = dir.listFiles();
        // listFiles returns null while the folder does not exist, giving an empty string.
        for (int i = 0; files != null && i < files.length; i++) {
            text.append(new String(Files.readAllBytes(files[i].toPath()), "UTF-8"));
        }
        return text.toString();
    }
}
