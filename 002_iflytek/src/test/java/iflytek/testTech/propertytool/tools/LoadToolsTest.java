/*
 * Drives CpuSimulatorActivity and MemKitActivity with the Assist and Core servers running, and
 * checks the toasts for bad input. It then measures the effect inside this JVM: CPU load shows as
 * threads named cpu_load_, and memory filling as growth of this process's VmRSS. phoneMemory makes
 * the shadowed ActivityManager report free memory as 4 GB less the current resident size. The free
 * figure the memory screen shows therefore falls as the filler allocates.
 */
package iflytek.testTech.propertytool.tools;

import static iflytek.testTech.propertytool.tools.ToolJobs.click;
import static iflytek.testTech.propertytool.tools.ToolJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.TestServers;
import iflytek.testTech.propertytool.activity.CpuSimulatorActivity;
import iflytek.testTech.propertytool.activity.MemKitActivity;
import iflytek.testTech.propertytool.beans.MenuItem;

/** CPU load and memory filler, from their screens through CommandReceiver. */
@RunWith(RobolectricTestRunner.class)
public class LoadToolsTest {

    @Test
    public void cpuLoadRunsInAssistAndTheToolListShowsIt() throws Exception {
        TestServers.startAssist();
        TestServers.startCore();
        // The tool list is built before the CPU screen, so its first item's state reflects what
        // the CPU tool reports.
        ListView tools = ToolJobs.toolList();
        CpuSimulatorActivity screen = Robolectric.setupActivity(CpuSimulatorActivity.class);
        EditText value = screen.findViewById(R.id.edit_cpu);
        // An empty value and 101, just past a percentage, are both refused with the same toast.
        for (String wrong : new String[]{"", "101"}) {
            value.setText(wrong);
            click(screen, R.id.btn_cpu);
            assertEquals("请输入正确的需要模拟的CPU占用率", ShadowToast.getTextOfLatestToast());
        }

        value.setText("50");
        click(screen, R.id.btn_cpu);
        // A 50% load runs as one cpu_load_ thread; once it exists, the list's first item and the
        // button show the running state.
        waitFor(() -> loadThreads() == 1);
        assertEquals("模拟CPU占有率50%", ((MenuItem) tools.getAdapter().getItem(0)).getState());
        assertEquals("停止", ((TextView) screen.findViewById(R.id.btn_cpu)).getText().toString());

        // The same button stops the load; the count falling to zero shows the thread has ended.
        click(screen, R.id.btn_cpu);
        waitFor(() -> loadThreads() == 0);
        assertEquals("未启动", ((MenuItem) tools.getAdapter().getItem(0)).getState());
    }

    @Test
    public void memoryFillerHoldsTheSizeAndTheFreeMemoryShownFalls() throws Exception {
        TestServers.startCore();
        phoneMemory();
        MemKitActivity screen = Robolectric.setupActivity(MemKitActivity.class);
        TextView shown = screen.findViewById(R.id.currentAvail);
        // Free memory shown on opening, digits only with units stripped; asking for all of it is
        // over the advised 90% and must be refused.
        long before = Long.parseLong(shown.getText().toString().replaceAll("\\D", ""));
        EditText size = screen.findViewById(R.id.edit_mem);
        size.setText(String.valueOf(before));
        click(screen, R.id.btn_memkit);
        assertEquals("请输入正确的内存大小,未避免iTest崩溃，设置的值建议在剩余内存的90%以内", ShadowToast.getTextOfLatestToast());

        // Resident size in kB before filling, the baseline for both checks below.
        long rss = residentKb();
        size.setText("100");
        click(screen, R.id.btn_memkit);
        // A 100 MB fill counts as held once resident memory has grown by more than 90 * 1024 =
        // 92160 kB, leaving slack for measurement.
        waitFor(() -> residentKb() - rss > 90 * 1024);
        // Free memory is recomputed from the larger resident size, and the main looper runs for
        // two seconds so the screen can update its figure.
        phoneMemory();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        long after = Long.parseLong(shown.getText().toString().replaceAll("\\D", ""));
        // The shown figure must drop by more than 90 in the same unit as before; the message
        // carries both values if it fails.
        assertTrue(before + " -> " + after, before - after > 90);

        // Pressing again releases the memory: resident size must come back within 30 MB of the
        // baseline, and the button returns to its start label.
        click(screen, R.id.btn_memkit);
        assertTrue(residentKb() - rss < 30 * 1024);
        assertEquals("开始", ((TextView) screen.findViewById(R.id.btn_memkit)).getText().toString());
    }

    /** Threads of Assist's CPU load (Assist runs in this JVM). */
    private static long loadThreads() {
        // Counts live threads across the whole JVM by name prefix.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("cpu_load_")).count();
    }

    /** The phone's free memory as ActivityManager reports it: 4 GB less what this process holds. */
    private static void phoneMemory() throws Exception {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 4096L << 20;
        // availMem in bytes: the resident size in kB shifted left by 10.
        info.availMem = info.totalMem - (residentKb() << 10);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    /**
     * Reads VmRSS, the resident set in kB, from this process's status file; throws if the line is
     * absent.
     */
    private static long residentKb() throws Exception {
        for (String line : Files.readAllLines(Paths.get("/proc/self/status"))) {
            if (line.startsWith("VmRSS:")) {
                return Long.parseLong(line.replaceAll("\\D", ""));
            }
        }
        throw new IllegalStateException("no VmRSS");
    }
}
