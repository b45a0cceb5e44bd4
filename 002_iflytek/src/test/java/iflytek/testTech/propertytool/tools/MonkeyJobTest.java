/*
 * Before each test, setup starts the Assist and Core servers, grants accessibility and overlay
 * permission and turns off the tips prompt. It also installs a target package with two activities
 * and deletes earlier monkey output under appDir. screen builds a MonkeyActivity as if the picker
 * had returned packages, and sets engine, strategy, minutes and throttle. The start tests press
 * start and compare monkey.cmd, the whitelist or apps file and broadcasts with exact expected
 * values. The first one sends monkey_termination and checks the result screen. With one of the
 * target's two activities in window.txt, Coverage is expected at 50.0.
 */
package iflytek.testTech.propertytool.tools;

import static iflytek.testTech.propertytool.tools.ToolJobs.click;
import static iflytek.testTech.propertytool.tools.ToolJobs.idle;
import static iflytek.testTech.propertytool.tools.ToolJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.TestServers;
import iflytek.testTech.propertytool.activity.MonkeyActivity;
import iflytek.testTech.propertytool.activity.MonkeyResultActivity;
import iflytek.testTech.propertytool.activity.SelectAppActivity;
import iflytek.testTech.propertytool.config.AppConfig;
import iflytek.testTech.propertytool.util.FileHelper;
import iflytek.testTech.propertytool.util.PrefsCache;
import iflytek.testTech.propertytool.widgets.ToggleBar;

/**
 * Monkey: the start button writes the command line and its files and has Assist run it
 * (stubs/device's app_process); monkey_termination stops it and opens the result screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MonkeyJobTest {
    private static final String PKG = "com.example.target";
    /**
     * Fixed start of every command line; TAIL ends at the output redirect, after which the
     * monkey.log path follows.
     */
    private static final String HEAD = "CLASSPATH=/sdcard/monkey.jar:/sdcard/framework.jar exec app_process /system/bin "
            + "tv.panda.test.monkey.Monkey -v -v -v -v -v ";
    private static final String TAIL = " --ignore-timeouts --ignore-crashes --ignore-security-exceptions --ignore-native-crashes >";
    /**
     * Application shared by setup, the tests and lastBroadcast.
     */
    private Application app;

    @Before
    public void phone() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestServers.startAssist();
        TestServers.startCore();
        ToolJobs.grantAccessibility();
        ShadowSettings.setCanDrawOverlays(true);
        PrefsCache.putBoolean("showMonkeyTips", false);
        PrefsCache.putString("quota", "cpu");
        PackageInfo target = new PackageInfo();
        target.packageName = PKG;
        // Two activities, so one covered activity comes to 50.0 coverage in the result.
        target.activities = new ActivityInfo[]{new ActivityInfo(), new ActivityInfo()};
        target.activities[0].name = PKG + ".MainActivity";
        target.activities[1].name = PKG + ".SettingsActivity";
        for (ActivityInfo activity : target.activities) {
            activity.packageName = PKG;
        }
        shadowOf(app.getPackageManager()).installPackage(target);
        // Removes earlier output so the existence and content checks see only this run.
        for (String old : new String[]{"monkey", "monkey.log", "monkey.cmd"}) {
            FileHelper.deleteRecursively(new File(AppConfig.appDir, old));
        }
    }

    @Test
    public void startRunsTheCommandAndTerminationOpensTheResultWithCoverage() throws Exception {
        MonkeyActivity screen = screen(PKG, "Maxim", "DFS模式", "200");
        // Delivers the chosen activities, here only MainActivity, which end up in the whitelist
        // file.
        screen.onActivityResult(2000, 2001, new Intent().putStringArrayListExtra("data",
                new ArrayList<>(Arrays.asList(PKG + ".MainActivity"))));
        click(screen, R.id.monkey_start);
        File log = new File(AppConfig.appDir, "monkey.log");
        // Waits until the run writes events into monkey.log.
        waitFor(() -> log.exists() && read(log).contains(":Sending event"));

        // Maxim in DFS mode adds --uiautomatordfs; minutes 1 and throttle 200 come from screen,
        // and a single package gives -p plus the whitelist file.
        assertEquals(HEAD + "--uiautomatordfs --running-minutes 1 --throttle 200 --output-directory " + FileHelper.monkeyOutDir
                        + " -p " + PKG + " --act-whitelist-file " + FileHelper.awlStringsPath + TAIL + AppConfig.appDir + "/monkey.log",
                read(new File(AppConfig.appDir, "monkey.cmd")));
        // Whitelist lines end in CRLF.
        assertEquals(PKG + ".MainActivity\r\n", read(new File(FileHelper.awlStringsPath)));
        // The Maxim config file holds exactly the max_config string resource.
        assertEquals(app.getString(R.string.max_config), read(new File(FileHelper.configPath)));
        // Monitoring starts for the package when the performance toggle is left untouched.
        assertEquals(PKG, lastBroadcast("monitorStart").getStringExtra("pkg"));
        assertEquals("正在运行", ((TextView) screen.findViewById(R.id.monkey_start)).getText().toString());

        // Termination broadcast; after idle, the test waits for the stop line in the log.
        app.sendBroadcast(new Intent("monkey_termination"));
        idle();
        waitFor(() -> read(log).contains("// Monkey stopped"));
        // The whitelist file is removed once the run stops.
        assertFalse(new File(FileHelper.awlStringsPath).exists());
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(MonkeyResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(PKG, result.getStringExtra("pkgs"));
        // The default passed is true, so this passes only if the intent carries dumpHeap set to
        // false.
        assertFalse(result.getBooleanExtra("dumpHeap", true));

        MonkeyResultActivity results = Robolectric.buildActivity(MonkeyResultActivity.class, result).setup().get();
        TextView content = results.findViewById(R.id.content);
        // The result lists output files by name, then window.txt's content, then the coverage
        // JSON.
        waitFor(() -> content.getText().toString().contains("max.activity.statistics.log"));
        assertTrue(content.getText().toString().contains("window.txt\n" + PKG + ".MainActivity"));
        assertTrue(content.getText().toString().contains("\"Coverage\":50.0"));
    }

    @Test
    public void severalAppsWithTheNativeEngineGoInAnAppsFileAndMonitoringIsNotAsked() throws Exception {
        // Two packages, the native engine and no strategy, with performance monitoring switched
        // off.
        MonkeyActivity screen = screen(PKG + ",com.example.other", "原生Monkey", null, "100");
        ((ToggleBar) screen.findViewById(R.id.performanceToggle)).setChecked(false);
        click(screen, R.id.monkey_start);
        File cmd = new File(AppConfig.appDir, "monkey.cmd");
        // Waits for the monitorFinish broadcast before reading monkey.cmd.
        waitFor(() -> lastBroadcast("monitorFinish") != null);

        // With several packages the line has --system and the apps file instead of -p, and no
        // strategy flag, so the exact match includes the double spaces around the minutes and
        // before TAIL.
        assertEquals(HEAD + " --running-minutes 1 --throttle 100 --output-directory " + FileHelper.monkeyOutDir
                + " --system " + FileHelper.appsStringsPath + " " + TAIL + AppConfig.appDir + "/monkey.log", read(cmd));
        // Packages are expected in the order other, then target, each line ending in CRLF.
        assertEquals("com.example.other\r\n" + PKG + "\r\n", read(new File(FileHelper.appsStringsPath)));
        // Stops the run before the test ends.
        app.sendBroadcast(new Intent("monkey_termination"));
        idle();
    }

    @Test
    public void aHeapDumpIsListedByNameWithoutItsContent() throws Exception {
        // exec -a gives sleep the package as its name, so a process of that package runs while the
        // result screen opens with dumpHeap true.
        Process target = new ProcessBuilder("bash", "-c", "exec -a " + PKG + " sleep 60").start();
        try {
            new File(FileHelper.monkeyOutDir).mkdirs();
            // window.txt names one of the target's two activities, hence Coverage 50.0.
            Files.write(new File(FileHelper.monkeyOutDir, "window.txt").toPath(), (PKG + ".MainActivity").getBytes("UTF-8"));
            MonkeyResultActivity results = Robolectric.buildActivity(MonkeyResultActivity.class,
                    new Intent().putExtra("pkgs", PKG).putExtra("dumpHeap", true)).setup().get();
            TextView content = results.findViewById(R.id.content);
            // The .hprof file must be listed by name.
            waitFor(() -> content.getText().toString().contains(PKG + ".hprof\n")
                    && content.getText().toString().contains("\"Coverage\":50.0"));
            // The pause and idle let late updates reach the view before checking that no dump
            // content is shown.
            Thread.sleep(200);
            idle();
            assertFalse(content.getText().toString().contains("heap dump of"));
        } finally {
            target.destroy();
        }
    }

    /** MonkeyActivity with the apps chosen (the picker's answer), an engine, a strategy, 1 minute and a throttle. */
    private static MonkeyActivity screen(String pkgs, String engine, String strategy, String throttle) {
        MonkeyActivity screen = Robolectric.setupActivity(MonkeyActivity.class);
        // Request code 1 with CHOOSE_APP as the result delivers the package list, split from the
        // comma-separated argument.
        screen.onActivityResult(1, SelectAppActivity.CHOOSE_APP,
                new Intent().putStringArrayListExtra("packageName", new ArrayList<>(Arrays.asList(pkgs.split(",")))));
        select(screen.findViewById(R.id.engine_spinner), engine);
        if (strategy != null) {
            select(screen.findViewById(R.id.strategy_spinner), strategy);
        }
        ((EditText) screen.findViewById(R.id.times_edit)).setText("1");
        ((EditText) screen.findViewById(R.id.throttle_edit)).setText(throttle);
        idle();
        return screen;
    }

    /**
     * Selects the item whose label equals the text; with no match the spinner keeps its current
     * choice, and with duplicates the last match wins.
     */
    private static void select(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
    }

    /**
     * Scans every broadcast sent so far and keeps the last one with this action, or null if there
     * is none.
     */
    private Intent lastBroadcast(String action) {
        Intent last = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            last = action.equals(intent.getAction()) ? intent : last;
        }
        return last;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
