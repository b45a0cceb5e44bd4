/*
 * Tests start each quota on "overall" after TestServers.startAssist, and some first call
 * deviceState from CommandReceiverTest. They then check the strings in getQuotaResult, where index
 * 0 is left unchecked and the values follow. The presenter tests build a CorePresenter over a
 * fresh temp saveDir, call startMonitor and update, and read back the one-line files written per
 * key. Each presenter test puts the previous saveDir back in finally.
 */
package iflytek.testTech.propertytool.monitor;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import iflytek.testTech.propertytool.TestServers;
import iflytek.testTech.propertytool.core.CorePresenter;
import iflytek.testTech.propertytool.util.FileHelper;
import iflytek.testTech.propertytool.util.PrefsCache;

import static iflytek.testTech.propertytool.core.CommandReceiverTest.deviceState;
import static iflytek.testTech.propertytool.fragments.MonitorFragmentTest.lines;
import static iflytek.testTech.propertytool.fragments.MonitorFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * How the quotas read the phone's answers that Assist relays (dumpsys stand-in, /sys), and the lines
 * CorePresenter writes from the quotas' arrays.
 */
@RunWith(RobolectricTestRunner.class)
public class AssistAnswersTest {

    /**
     * Indices 1 to 4 of the result are fps, jank count, slowest jank in ms and jank percent.
     */
    @Test
    public void fpsJankAndSlowestFrameComeFromTheFocusedWindowsFramestats() throws Exception {
        TestServers.startAssist();
        deviceState();
        FpsQuota fps = new FpsQuota();
        fps.start("overall");
        // ten frames in the last second, two spanning three vsyncs: 60 - 14 + 10 fps, 2 janks of 40 ms, 20 %
        assertEquals(Arrays.asList("56", "2", "40", "20"), Arrays.asList(fps.getQuotaResult()).subList(1, 5));
        // With the focus file gone, all four values fall to 0.
        new File(System.getenv("ITEST_DEVICE_DIR"), "focus").delete();
        assertEquals(Arrays.asList("0", "0", "0", "0"), Arrays.asList(fps.getQuotaResult()).subList(1, 5));
    }

    @Test
    public void memoryIsTheMeminfoTotalRowsPssAndPrivateDirtyInMb() throws Exception {
        TestServers.startAssist();
        MemoryQuota memory = new MemoryQuota();
        memory.start("overall");
        // This JVM's own pid is a process that surely exists, and Integer.MAX_VALUE is used as a
        // pid that does not.
        int self = (int) ProcessHandle.current().pid();
        Map<String, List<Integer>> pids = new LinkedHashMap<>();
        pids.put("jvm", Collections.singletonList(self));
        pids.put("gone", Collections.singletonList(Integer.MAX_VALUE));
        memory.update(pids, new int[]{self, Integer.MAX_VALUE}, null);
        String[] result = memory.getQuotaResult();
        String[] jvm = result[2].split(",");
        // Each package's entry is "pss,privateDirty" in MB; this JVM shows more than 20 MB of
        // each.
        assertTrue(result[2], Integer.parseInt(jvm[0]) > 20 && Integer.parseInt(jvm[1]) > 20);
        // A pid with no meminfo gives "-1,-1".
        assertEquals("-1,-1", result[3]);
    }

    @Test
    public void memoryReportsEveryPackageWhosePidsArriveAfterTheFirstSample() throws Exception {
        TestServers.startAssist();
        MemoryQuota memory = new MemoryQuota();
        memory.start("overall");
        // Before any pids arrive, the result has three entries.
        assertEquals(3, memory.getQuotaResult().length);
        Map<String, List<Integer>> pids = new LinkedHashMap<>();
        pids.put("gone", Collections.singletonList(Integer.MAX_VALUE));
        pids.put("gone2", Collections.singletonList(Integer.MAX_VALUE - 1));
        memory.update(pids, new int[]{Integer.MAX_VALUE, Integer.MAX_VALUE - 1}, null);
        // Both packages that arrive on the first update get an entry, at indices 2 and 3.
        assertEquals(Arrays.asList("-1,-1", "-1,-1"), Arrays.asList(memory.getQuotaResult()).subList(2, 4));
    }

    @Test
    public void cpuTemperatureComesFromTheThermalZoneElseFromTheBattery() throws Exception {
        TestServers.startAssist();
        deviceState();
        float temperature = Float.parseFloat(new CpuTempQuota().getQuotaResult()[1]);
        File thermal = new File("/sys/class/thermal/thermal_zone0/temp");
        // The expected value is the thermal zone's reading in thousandths divided by 1000, or 31.2
        // when that file is unreadable; the test allows a margin of 3.
        float expected = thermal.canRead()
                ? Integer.parseInt(new String(Files.readAllBytes(thermal.toPath())).trim()) / 1000f : 31.2f;
        assertEquals(expected, temperature, 3);
    }

    /** The presenter holds its handler weakly; the test keeps it, as CoreService keeps its own. */
    private Handler handler;

    /** A presenter writing into a new save folder, with no float window and no upload. */
    private CorePresenter presenter() throws Exception {
        // Every presenter gets a new temp folder, so line counts start from empty files.
        FileHelper.saveDir = Files.createTempDirectory("lines").toString();
        PrefsCache.putBoolean("isFloatWindow", false);
        PrefsCache.putString("token", "");
        handler = new Handler(Looper.getMainLooper());
        return new CorePresenter(handler, RuntimeEnvironment.getApplication());
    }

    @Test
    public void presenterWritesATimeTabValueLinePerKey() throws Exception {
        String saveDir = FileHelper.saveDir;
        CorePresenter presenter = presenter();
        try {
            presenter.startMonitor("com.a,com.b.c", "", 1000);
            Map<String, String[]> sample = new HashMap<>();
            sample.put("cpu", new String[]{"t", "50", "10", "20"});
            sample.put("pss", new String[]{"t", "900", "30,5", "40,6"});
            sample.put("net", new String[]{"t", "1,2,3,4", "5,6,7,8"});
            // Only some battery fields are checked; "USB" and "充电中" (charging) are not among the
            // expected files.
            sample.put("battery", new String[]{"t", "-300", "-250", "30.5", "80", "4000", "USB", "1200", "充电中"});
            sample.put("fps", new String[]{"t", "58", "2", "33", "3.45"});
            sample.put("response", new String[]{"t", "120", "300", "click"});
            Thread.sleep(300);
            presenter.update(sample);
            // Net entries split as up rate, up total, down rate, down total; response and refresh
            // lines append the action after a tab.
            String[][] expected = {{"cpu_com_a", "10"}, {"cpu_com_b_c", "20"}, {"cpuSystem", "50"},
                    {"pss_com_b_c", "40"}, {"privateDirty_com_a", "5"}, {"pssSystemLeft", "900"},
                    {"upflow_com_a", "1"}, {"upflowSum_com_b_c", "6"}, {"downflow_com_a", "3"}, {"downflowSum_com_b_c", "8"},
                    {"batteryInstant", "-300"}, {"batteryAvg", "-250"}, {"batteryTemperature", "30.5"},
                    {"batteryLevel", "80"}, {"batteryVoltage", "4000"}, {"batteryPower", "1200"},
                    {"fps", "58"}, {"fpsJunkCount", "2"}, {"fpsMaxJunk", "33"}, {"fpsJunkPercent", "3.45"},
                    {"response", "120\tclick"}, {"refresh", "300\tclick"}};
            // The test waits for refresh.txt before checking that each file holds exactly one
            // "t\t<value>" line.
            waitFor(() -> !lines("refresh.txt").isEmpty());
            for (String[] line : expected) {
                assertEquals(line[0], Collections.singletonList("t\t" + line[1]), lines(line[0] + ".txt"));
            }
        } finally {
            // The monitor is finished and saveDir restored even if an assertion fails.
            presenter.monitorFinish();
            FileHelper.saveDir = saveDir;
        }
    }

    @Test
    public void presenterWritesASampleRightAfterTheStartAndNoneAfterTheFinish() throws Exception {
        String saveDir = FileHelper.saveDir;
        CorePresenter presenter = presenter();
        try {
            presenter.startMonitor("overall", "", 1000);
            presenter.update(Collections.singletonMap("cpu", new String[]{"t1", "50"}));
            waitFor(() -> !lines("cpuSystem.txt").isEmpty());
            presenter.monitorFinish();
            presenter.update(Collections.singletonMap("cpu", new String[]{"t2", "60"}));
            assertEquals(Collections.singletonList("t1\t50"), lines("cpuSystem.txt"));
        } finally {
            FileHelper.saveDir = saveDir;
        }
    }
}
