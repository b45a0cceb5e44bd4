/*
 * Robolectric tests for MonitorFragment, hosted alone in a plain FragmentActivity through openTab
 * and driven through its views. The picker test opens SelectAppActivity from the tab's last child
 * and captures that request in the request field. It then feeds the picker's result back with
 * receiveResult and checks the TargetPackageName that lands in PrefsCache. The session test logs
 * in, sets PrefsCache, and starts a real spinning process named as the BUSY package. It starts
 * monitoring from the start button, polls the files in FileHelper.saveDir and the float window's
 * text, then stops and waits for the upload toast. The static helpers are public, and other test
 * classes import waitFor and lines.
 */
package iflytek.testTech.propertytool.fragments;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.TestServers;
import iflytek.testTech.propertytool.accessibility.CusAccessibilityService;
import iflytek.testTech.propertytool.activity.SelectAppActivity;
import iflytek.testTech.propertytool.adapters.AppListAdapter;
import iflytek.testTech.propertytool.beans.AppItem;
import iflytek.testTech.propertytool.core.CoreService;
import iflytek.testTech.propertytool.download.ApiClient;
import iflytek.testTech.propertytool.util.FileHelper;
import iflytek.testTech.propertytool.util.PrefsCache;
import iflytek.testTech.propertytool.widgets.SpecMonitorLinearLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Configuring and running a monitoring session from the Monitor tab, hosted alone in an activity as MainActivity's pager hosts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorFragmentTest {
    /**
     * One name serves both as the installed package and as the spinning process's argv[0], so the
     * monitor can match the process to the app.
     */
    public static final String BUSY = "com.example.busy";

    /** Idles the main looper (its clock too) until the condition holds, for up to 20 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 400 rounds of 50 ms give about 20 s; each round also moves the main looper's clock
        // forward 50 ms, so delayed messages come due.
        for (int i = 0; i < 400 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    public static void install(String pkg, String label) {
        // Installs the app without an APK; sourceDir stays null.
        install(pkg, label, null);
    }

    /** Installs the app with its APK, when given, as its source. */
    public static void install(String pkg, String label, File apk) {
        // A minimal PackageInfo: nonLocalizedLabel is the name the picker shows, and versionName
        // is fixed at "1.0".
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk == null ? null : apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** A busy process named as an app's process is named, by its package. */
    public static Process startBusy() throws Exception {
        install(BUSY, "Busy");
        // bash prints its own pid with echo $$ and then exec -a replaces itself with sh under
        // argv[0] BUSY, so the same pid keeps spinning under the package's name; bash must be on
        // the host.
        Process busy = new ProcessBuilder("bash", "-c", "echo $$; exec -a " + BUSY + " sh -c 'while :; do :; done'").start();
        // Reading the first line waits until the shell has started and printed its pid; the pid
        // itself is not kept here.
        new BufferedReader(new InputStreamReader(busy.getInputStream())).readLine();
        return busy;
    }

    public static List<String> lines(String name) throws Exception {
        File file = new File(FileHelper.saveDir, name);
        // A missing file gives an empty list, so polling before the first write does not throw.
        return file.exists() ? Files.readAllLines(file.toPath()) : new ArrayList<String>();
    }

    /** Logged in as LoginActivity leaves it: the token the backend stand-in gave. */
    public static void logIn() throws Exception {
        // backend() is called before the ApiClient requests; its return value is unused.
        TestServers.backend();
        ApiClient.getInstance().register("monitor8", "pass8", "m8@example.com", "", "").blockingFirst();
        PrefsCache.putString("token", ApiClient.getInstance().login("monitor8", "pass8").blockingFirst()
                .getJSONObject("data").getString("token"));
    }

    /** The text of the view with this id in the windows CoreService added. */
    public static String windowText(int id) {
        // Scans the views added through the shadowed window manager, and the first one that
        // contains the id wins; the view found is assumed to be a TextView.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view.findViewById(id) != null) {
                return ((TextView) view.findViewById(id)).getText().toString();
            }
        }
        return null;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // The list's adapter is wrapped in a HeaderViewListAdapter, so it is unwrapped to reach
        // AppListAdapter, whose items come back in display order.
        for (AppItem item : ((AppListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getItems()) {
            names.add(item.getName());
        }
        return names;
    }

    private static MonitorFragment openTab(FragmentActivity host) {
        MonitorFragment tab = new MonitorFragment();
        // commitNow runs the transaction at once, so the fragment's view exists when the tab is
        // returned.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return tab;
    }

    /**
     * Set by openPicker and read by confirm, so confirm must follow the openPicker call for the
     * same picker.
     */
    private ShadowActivity.IntentForResult request;

    /** Opens the picker from the tab's add button and waits for its list. */
    private SelectAppActivity openPicker(FragmentActivity host, SpecMonitorLinearLayout apps) throws Exception {
        // The tab's add button is the last child of the app row.
        apps.getChildAt(apps.getChildCount() - 1).performClick();
        request = shadowOf(host).getNextStartedActivityForResult();
        assertTrue(request.intent.getBooleanExtra("isMonitor", false));
        // visible() attaches the window, so the list lays out child rows that the test later
        // reaches with getChildAt.
        SelectAppActivity picker = Robolectric.buildActivity(SelectAppActivity.class, request.intent).setup().visible().get();
        ListView list = picker.findViewById(R.id.appList);
        // The adapter is set after setup returns, so the test waits for it before reading rows.
        waitFor(() -> list.getAdapter() != null);
        return picker;
    }

    private void confirm(FragmentActivity host, SelectAppActivity picker) {
        picker.findViewById(R.id.app_confirm).performClick();
        // ButterKnife takes clicks again once the main looper has run
        shadowOf(Looper.getMainLooper()).idle();
        // The picker's result code and intent are delivered to the host as the result of the
        // captured request, which is how the tab learns the choice.
        shadowOf(host).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * The tall screen lets the list lay out rows 0 to 5 as child views, so getChildAt can reach
     * each of them.
     */
    @Test
    @Config(qualifiers = "h1200dp")
    public void addButtonPicksAppsOrTheWholeDeviceBySearchAndSideBar() throws Exception {
        // Four apps plus iTest make five rows; the expected order puts 微信 after iTest and before
        // Zeta, under W, as the "w" filter and the side bar show below.
        for (String[] app : new String[][]{{"com.example.alpha", "Alpha"}, {"com.tencent.mm", "微信"},
                {"com.example.zeta", "Zeta"}, {"com.example.beta", "Beta"}}) {
            install(app[0], app[1]);
        }
        // An empty TargetPackageName means no app starts out selected.
        PrefsCache.putString("TargetPackageName", "");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SpecMonitorLinearLayout apps = openTab(host).getView().findViewById(R.id.monitor_app);
        SelectAppActivity picker = openPicker(host, apps);
        ListView list = picker.findViewById(R.id.appList);
        assertEquals(Arrays.asList("Alpha", "Beta", "iTest", "微信", "Zeta"), names(list));

        EditText filter = picker.findViewById(R.id.filter_edit);
        filter.setText("微");
        assertEquals(Arrays.asList("微信"), names(list));
        // The filter is cleared before each new term, so each term filters the full list.
        filter.setText("");
        filter.setText("w");
        assertEquals(Arrays.asList("微信"), names(list));
        filter.setText("");
        assertEquals(5, names(list).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // rows 1.. are the apps under the whole-device row; a fourth pick is refused
        for (int row : new int[]{1, 2, 4, 5}) {
            list.performItemClick(list.getChildAt(row), row, row);
        }
        // replaceAll keeps only digits and slashes from the label, so "3/3" means three of a limit
        // of three are picked.
        assertEquals("3/3", ((TextView) picker.findViewById(R.id.app_select)).getText().toString().replaceAll("[^0-9/]", ""));

        // the side bar's W brings 微信 up
        View sideBar = picker.findViewById(R.id.sidebar);
        // The touch lands at 22.5/27 of the bar's height, the middle of band 22 (counting from 0)
        // of 27 equal bands.
        sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, sideBar.getHeight() * 22.5f / 27, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("微信", ((AppItem) list.getSelectedItem()).getName());
        confirm(host, picker);
        // The three packages are stored comma-joined in list order.
        assertEquals("com.example.alpha,com.example.beta,com.tencent.mm", PrefsCache.getString("TargetPackageName", ""));
        // Four children: the three chosen apps plus the add button.
        assertEquals(4, apps.getChildCount());

        picker = openPicker(host, apps);
        ((ListView) picker.findViewById(R.id.appList)).getChildAt(0).performClick();
        confirm(host, picker);
        // Picking row 0 replaces the app choice with "overall", and the tab then shows 全局 (whole
        // device) as its first entry.
        assertEquals("overall", PrefsCache.getString("TargetPackageName", ""));
        assertEquals("全局", ((TextView) apps.getChildAt(0).findViewById(R.id.app_name)).getText().toString());
    }

    @Test
    public void startButtonRecordsTheChosenAppUntilStoppedAndUploadsTheSession() throws Exception {
        TestServers.startAssist();
        logIn();
        Process busy = startBusy();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Lists CusAccessibilityService as enabled in the secure settings.
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                    new ComponentName(app, CusAccessibilityService.class).flattenToString());
            // The session is preset to the busy package, cpu and pss quotas, a 500 ms interval,
            // the float window on, and not started.
            PrefsCache.putString("TargetPackageName", BUSY);
            PrefsCache.putString("quota", "cpu,pss");
            PrefsCache.putInt("Interval", 500);
            PrefsCache.putBoolean("isFloatWindow", true);
            PrefsCache.putBoolean("isStarted", false);
            PrefsCache.putInt("alarm_strategy", 0);
            PrefsCache.putInt("findPids", 0);
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            View tab = openTab(host).getView();
            // Opening the tab asks for CoreService; Robolectric only records that request, so
            // TestServers.startCore is called next.
            assertEquals(CoreService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
            TestServers.startCore();
            shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                    .setMode(24, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
            TextView start = tab.findViewById(R.id.monitor_start);
            start.performClick();
            // File names are the quota plus the package with its dots turned into underscores;
            // more than one line means at least two samples were written.
            waitFor(() -> lines("cpu_com_example_busy.txt").size() > 1 && lines("pss_com_example_busy.txt").size() > 1);
            String[] cpu = lines("cpu_com_example_busy.txt").get(1).split("\t");
            // The timestamp has a year, five two-digit fields and milliseconds, and a tab
            // separates it from a CPU value above 5 % for the spinning process.
            assertTrue(cpu[0].matches("\\d{4}(-\\d\\d){5}-\\d{3}") && Float.parseFloat(cpu[1]) > 5);
            assertTrue(lines("pss_com_example_busy.txt").get(0).matches(".+\t\\d+"));
            assertTrue(windowText(R.id.cpuText).startsWith("CPU:"));
            // The button now reads 停止监控 (stop monitoring).
            assertEquals("停止监控", start.getText().toString());

            // the session's zip is made at once, before finishMonitor goes on: its slices still send its hash
            RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
            start.performClick();
            waitFor(() -> ShadowToast.showedToast("上传成功"));
            // uploadSetting.json holds the session settings as JSON on its first line.
            JSONObject setting = JSONObject.parseObject(lines("uploadSetting.json").get(0));
            assertEquals("cpu,pss", setting.getString("quota"));
            assertEquals(BUSY, setting.getJSONArray("appInfos").getJSONObject(0).getString("packageName"));
            // After upload the button reads 启动监控 (start monitoring) again.
            assertEquals("启动监控", start.getText().toString());
        } finally {
            // The scheduler override is reset in finally so it cannot carry into other tests; the
            // busy process is destroyed either way.
            RxJavaPlugins.reset();
            busy.destroy();
        }
    }
}
