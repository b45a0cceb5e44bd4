/*
 * Drives CoreService the way adb would: it broadcasts command intents to the application and idles
 * the main looper after each. The first test writes a fixed device state to files in
 * ITEST_DEVICE_DIR. It runs a whole-device session with six metrics, then checks each metric's
 * text file, the floating window and the uploadSetting.json written on finish. The second test
 * logs in and leaves a 31 MB incompressible file in the save directory. It captures the io
 * scheduler's tasks so the zip and each slice request run one at a time, with the main looper
 * idled after each before the next task runs.
 */
package iflytek.testTech.propertytool.core;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.TestServers;
import iflytek.testTech.propertytool.config.AppConfig;
import iflytek.testTech.propertytool.fragments.MonitorFragmentTest;
import iflytek.testTech.propertytool.util.FileHelper;
import iflytek.testTech.propertytool.util.PrefsCache;

import static iflytek.testTech.propertytool.fragments.MonitorFragmentTest.lines;
import static iflytek.testTech.propertytool.fragments.MonitorFragmentTest.waitFor;
import static iflytek.testTech.propertytool.fragments.MonitorFragmentTest.windowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A monitoring session from adb: `am broadcast -a <action> [extras]` reaches the CommandReceiver that CoreService registers.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void adb(Intent intent) {
        // Idling after the broadcast runs the receiver's main-thread work, so the caller's next
        // assertion sees its effect.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone's state the stand-ins report: a focused window with 10 frames, the battery. */
    public static void deviceState() throws Exception {
        // ITEST_DEVICE_DIR must be set in the environment; without it, new File(null) throws a
        // NullPointerException.
        File dir = new File(System.getenv("ITEST_DEVICE_DIR"));
        dir.mkdirs();
        Files.write(new File(dir, "focus").toPath(), "com.example.game/com.example.game.Main".getBytes());
        Files.write(new File(dir, "battery").toPath(), "level: 77\nscale: 100\ntemperature: 312\n".getBytes());
        // The first row is written as given; the ten frame rows follow it.
        StringBuilder rows = new StringBuilder("1,1,1,0,0,1,1,1,1,1,1,1,2,9000000000000,0,0,\n");
        for (int i = 0; i < 10; i++) {
            // IntendedVsync every 100 ms; eight frames take 10 ms, two 40 ms
            long start = 5_000_000_000L + i * 100_000_000L, end = start + (i % 5 == 4 ? 40_000_000L : 10_000_000L);
            // Every timing column holds start except the last two, which hold end. For example,
            // for i = 4, start is 5_400_000_000 and end is 5_440_000_000.
            rows.append(String.format("0,%d,%d,0,0,%d,%d,%d,%d,%d,%d,%d,%d,%d,0,0,\n", start, start, start, start, start, start, start, start, start, end, end));
        }
        Files.write(new File(dir, "framestats").toPath(), rows.toString().getBytes());
    }

    @Test
    public void broadcastsMarkTheSceneSwitchWindowAndDirAndRecordTheWholeDevice() throws Exception {
        TestServers.startAssist();
        deviceState();
        PrefsCache.putString("token", "");
        PrefsCache.putBoolean("isStarted", false);
        PrefsCache.putInt("alarm_strategy", 0);
        // The battery intent, at 77 of 100, is sticky and sent before the core starts, so a
        // receiver registered later still gets it.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 77).putExtra(BatteryManager.EXTRA_SCALE, 100));
        TestServers.startCore();

        adb(new Intent("disableFloatWindow"));
        assertFalse(PrefsCache.getBoolean("isFloatWindow", true));
        // Enable is sent last, so the floating window is on and the window text read below exists.
        adb(new Intent("enableFloatWindow"));
        assertTrue(PrefsCache.getBoolean("isFloatWindow", false));
        adb(new Intent("SceneMarker").putExtra("markerValue", "冷启动"));
        adb(new Intent("changedir").putExtra("savedir", "adbTest"));
        // changedir points FileHelper.saveDir at a folder under AppConfig.appDir, and the finally
        // block sets it back to handTest.
        assertEquals(new File(AppConfig.appDir, "adbTest").getPath(), FileHelper.saveDir);
        try {
            adb(new Intent("monitorStart").putExtra("pkg", "overall").putExtra("interval", 500)
                    .putExtra("monitor", "cpu,pss,net,battery,cpuTemp,fps"));
            String[] keys = {"cpuSystem", "pssSystem", "pssSystemLeft", "upflow_system", "downflowSum_system",
                    "batteryLevel", "cpuTemperature", "fps", "fpsJunkCount", "fpsMaxJunk", "fpsJunkPercent"};
            // This waits until every key's file has at least one line, because each metric arrives
            // on its own timing.
            waitFor(() -> {
                for (String key : keys) {
                    if (lines(key + ".txt").isEmpty()) return false;
                }
                return true;
            });
            for (String key : keys) {
                // Each first line holds a four-digit year, five two-digit groups, and three-digit
                // milliseconds joined by dashes. Then comes a tab and a number that may be
                // negative or have a decimal point.
                assertTrue(key, lines(key + ".txt").get(0).matches("\\d{4}(-\\d\\d){5}-\\d{3}\t-?[0-9.]+"));
            }
            assertTrue(lines("batteryLevel.txt").get(0).endsWith("\t77"));
            // The rate 56, taken from the frame rows deviceState wrote, appears both in the file
            // and in the window text.
            assertTrue(lines("fps.txt").get(0).endsWith("\t56"));
            assertTrue(windowText(R.id.cpuText).startsWith("CPU:"));
            assertTrue(windowText(R.id.fpsText).contains("帧率:56"));

            adb(new Intent("monitorFinish"));
            // uploadSetting.json carries the scene marker as tips and the requested monitor list
            // as quota.
            JSONObject setting = JSONObject.parseObject(lines("uploadSetting.json").get(0));
            assertEquals("冷启动", setting.getString("tips"));
            assertEquals("cpu,pss,net,battery,cpuTemp,fps", setting.getString("quota"));
            assertFalse(PrefsCache.getBoolean("isStarted", true));
        } finally {
            adb(new Intent("changedir").putExtra("savedir", "handTest"));
        }
    }

    @Test
    public void aSessionOver30MbReachesTheBackendWholeWhenItsSlicesAreAnsweredOneByOne() throws Exception {
        TestServers.startAssist();
        MonitorFragmentTest.logIn();
        PrefsCache.putInt("alarm_strategy", 0);
        TestServers.startCore();
        adb(new Intent("monitorStart").putExtra("pkg", "overall").putExtra("interval", 500).putExtra("monitor", "cpu"));
        // a long session: 31 MB that do not compress, two slices
        byte[] data = new byte[31 * 1024 * 1024];
        // A fixed seed gives the same random, incompressible bytes on every run.
        new Random(1).nextBytes(data);
        File big = new File(FileHelper.saveDir, "heap.bin");
        big.getParentFile().mkdirs();
        Files.write(big.toPath(), data);
        // The list is synchronized because tasks may be added from other threads while the loop
        // below removes them.
        List<Runnable> io = Collections.synchronizedList(new ArrayList<Runnable>());
        // Every io task is only queued here; nothing runs until the loop takes it.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.from(io::add));
        try {
            adb(new Intent("monitorFinish"));
            // the zip, then each slice's request, its answer handled before the next one goes
            while (!io.isEmpty()) {
                io.remove(0).run();
                shadowOf(Looper.getMainLooper()).idle();
            }
            // showedToast checks every toast shown so far, not just the latest.
            assertTrue(ShadowToast.showedToast("上传成功"));
        } finally {
            // reset restores the default schedulers, and the big file is deleted so it does not
            // remain in the save directory.
            RxJavaPlugins.reset();
            big.delete();
        }
    }
}
