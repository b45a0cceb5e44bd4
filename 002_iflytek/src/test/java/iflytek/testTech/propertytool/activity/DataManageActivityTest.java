/*
 * Builds a throwaway app folder with four session folders of set ages and contents, and points
 * AppConfig.appDir at it for each test before restoring it afterwards. DataManageActivity lists
 * those folders, and rows() reads one view per list row as text, "gone" or "-". From the list,
 * tests open folders and files, delete selected sessions, and chart a session through
 * ChartActivity. They also upload sessions to the backend, logged in through
 * MonitorFragmentTest.logIn. The tall h1200dp screen leaves room for every row, so getChildAt
 * reaches all of them.
 */
package iflytek.testTech.propertytool.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.data.Entry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.TestServers;
import iflytek.testTech.propertytool.config.AppConfig;
import iflytek.testTech.propertytool.util.PrefsCache;

import static iflytek.testTech.propertytool.fragments.MonitorFragmentTest.logIn;
import static iflytek.testTech.propertytool.fragments.MonitorFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Browsing, charting and uploading from the data manager, over recorded sessions laid out as CoreService leaves them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class DataManageActivityTest {
    /**
     * One day in milliseconds.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * Both session names end in a timestamp; NEW is one day after OLD.
     */
    private static final String OLD = "handTest-2024-01-01-10-00-00-000", NEW = "handTest-2024-01-02-10-00-00-000";
    private String appDir;

    /**
     * Every listed file, including the settings and marker files, gets the same three lines of
     * "timestamp TAB value", and the folder's modification time is set to age milliseconds before
     * now.
     */
    private File dir(String name, long age, String... files) throws Exception {
        File dir = new File(AppConfig.appDir, name);
        dir.mkdirs();
        for (String file : files) {
            Files.write(new File(dir, file).toPath(), Arrays.asList("2024-01-01-10-00-00-000\t10",
                    "2024-01-01-10-00-00-500\t30", "2024-01-01-10-00-01-500\t20"));
        }
        dir.setLastModified(System.currentTimeMillis() - age);
        return dir;
    }

    @Before
    public void sessions() throws Exception {
        TestServers.resetFileProvider();
        appDir = AppConfig.appDir;
        // A nanoTime suffix gives each test a fresh folder, so deletions and uploads from one test
        // do not leak into another.
        AppConfig.appDir = new File(Environment.getExternalStorageDirectory(), "iTest" + System.nanoTime()).getPath();
        // Subtracting now % DAY + 12 h from now gives noon of the previous day (UTC). For example,
        // at 09:00 the age is 21 h, so NEW lands on yesterday 12:00 and OLD, an hour older, on
        // yesterday 11:00: same day, different order.
        long yesterdayNoon = System.currentTimeMillis() % DAY + 12 * 3600 * 1000L;
        dir("handTest", 0, "cpuSystem.txt");
        dir(NEW, yesterdayNoon, "cpuSystem.txt", "pssSystem.txt", "uploadSetting.json");
        dir(OLD, yesterdayNoon + 3600 * 1000L, "cpuSystem.txt", "uploadSetting.json", "upload.tmp");
        dir("logcatTool", 2 * DAY, "uploadSetting.json");
        // "handTest" is the session the monitor writes to while running, which the delete test
        // protects.
        PrefsCache.putString("saveDir", "handTest");
    }

    @After
    public void restore() {
        AppConfig.appDir = appDir;
        // The delete test marks monitoring as started; this keeps that from affecting later tests.
        PrefsCache.putBoolean("isStarted", false);
    }

    private static List<String> rows(ListView list, int id) {
        // Lets the adapter's posted work run before the children are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            // A visible view gives its text, a GONE one "gone", and any other hidden state "-".
            rows.add(view.getVisibility() == View.VISIBLE ? view.getText().toString() : view.getVisibility() == View.GONE ? "gone" : "-");
        }
        return rows;
    }

    @Test
    public void rowsAreNewestFirstUnderDayHeadersAndOnlyRecordedSessionsGetChartAndUpload() {
        // A non-empty token makes upload buttons appear.
        PrefsCache.putString("token", "t");
        ListView list = Robolectric.buildActivity(DataManageActivity.class).setup().get().findViewById(R.id.list_datam);
        // Newest first: handTest (now), NEW, OLD (an hour older on the same day), then logcatTool
        // from two days ago.
        assertEquals(Arrays.asList("handTest", NEW, OLD, "logcatTool"), rows(list, R.id.textView_data_name));
        List<String> days = rows(list, R.id.textView_data_title);
        // OLD shares NEW's day, so only OLD's row hides its day header.
        assertEquals(Arrays.asList(false, false, true, false), Arrays.asList(days.get(0).equals("gone"),
                days.get(1).equals("gone"), days.get(2).equals("gone"), days.get(3).equals("gone")));
        // Only NEW and OLD get a chart button.
        assertEquals(Arrays.asList("-", "走势图", "走势图", "-"), rows(list, R.id.button_data_chart));
        // an uploaded session (upload.tmp) keeps a blank, disabled button
        assertEquals(Arrays.asList("-", "上传", "", "-"), rows(list, R.id.button_upload_data));
        // The upload button on OLD's row is disabled, not just blank.
        assertFalse(list.getChildAt(2).findViewById(R.id.button_upload_data).isEnabled());

        // Without a token no row shows an upload button.
        PrefsCache.putString("token", "");
        list = Robolectric.buildActivity(DataManageActivity.class).setup().get().findViewById(R.id.list_datam);
        assertEquals(Arrays.asList("-", "-", "-", "-"), rows(list, R.id.button_upload_data));
    }

    @Test
    public void entersFoldersOpensFilesAndDeletesAllButTheLiveSession() {
        // Marks monitoring as running, which makes handTest (the saveDir) the live session.
        PrefsCache.putBoolean("isStarted", true);
        DataManageActivity manager = Robolectric.buildActivity(DataManageActivity.class).setup().get();
        ListView list = manager.findViewById(R.id.list_datam);
        // Clicking NEW's row opens the folder and lists its files in the same ListView.
        list.performItemClick(list.getChildAt(1), 1, 0);
        List<String> files = rows(list, R.id.textView_data_name);
        assertTrue(files.containsAll(Arrays.asList("cpuSystem.txt", "pssSystem.txt", "uploadSetting.json")));
        int row = files.indexOf("cpuSystem.txt");
        list.performItemClick(list.getChildAt(row), row, 0);
        // Opening a text file sends an ACTION_VIEW intent with a content URI from the app's
        // provider.
        Intent view = shadowOf(manager).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertTrue(view.getData().toString().startsWith("content://iflytek.testTech.propertytool.provider/"));
        // Back leaves the folder for the session list instead of closing the screen.
        manager.onBackPressed();
        assertEquals(4, rows(list, R.id.textView_data_name).size());
        assertFalse(manager.isFinishing());

        // Edit mode turns clicks into selection; handTest and logcatTool are selected.
        manager.findViewById(R.id.app_edit).performClick();
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(3), 3, 0);
        shadowOf(Looper.getMainLooper()).idle();
        manager.findViewById(R.id.data_del).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The live handTest survives with a toast naming it, while logcatTool is deleted from
        // disk.
        assertEquals(Arrays.asList("handTest", NEW, OLD), rows(list, R.id.textView_data_name));
        assertEquals("无法删除正在监控的数据文件夹handTest", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(AppConfig.appDir, "logcatTool").exists());
    }

    @Test
    public void chartGetsTheChosenFilesPointsAndTheirAverage() throws Exception {
        DataManageActivity manager = Robolectric.buildActivity(DataManageActivity.class).setup().get();
        ListView list = manager.findViewById(R.id.list_datam);
        rows(list, R.id.textView_data_name);
        // Row 1 is NEW, whose path goes to ChartActivity as the "path" extra.
        list.getChildAt(1).findViewById(R.id.button_data_chart).performClick();
        Intent intent = shadowOf(manager).getNextStartedActivity();
        assertEquals(new File(AppConfig.appDir, NEW).getPath(), intent.getStringExtra("path"));

        ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, intent).setup().get();
        AppCompatSpinner spinner = chart.findViewById(R.id.spinner);
        // The spinner offers NEW's two data files, cpuSystem and pssSystem, and leaves out
        // uploadSetting.json.
        assertEquals(2, spinner.getCount());
        LineChart lineChart = chart.findViewById(R.id.mLineCharFragment);
        waitFor(() -> lineChart.getData() != null);
        List<Entry> points = lineChart.getData().getDataSets().get(0).getValues();
        // X is milliseconds since the first timestamp: 10-00-00-000 → 0, 00-500 → 500, 01-500 →
        // 1500; Y is the value column.
        assertEquals(Arrays.asList(0f, 500f, 1500f, 10f, 30f, 20f), Arrays.asList(points.get(0).getX(),
                points.get(1).getX(), points.get(2).getX(), points.get(0).getY(), points.get(1).getY(), points.get(2).getY()));
        LimitLine average = lineChart.getAxisLeft().getLimitLines().get(0);
        assertEquals("均值", average.getLabel());
        // The average line sits at (10 + 30 + 20) / 3 = 20.
        assertEquals(20f, average.getLimit(), 0.001);
    }

    @Test
    public void chartSkipsALineWhoseValueIsNotANumber() throws Exception {
        // Both of NEW's data files get a non-numeric middle value.
        for (String file : new String[]{"cpuSystem.txt", "pssSystem.txt"}) {
            Files.write(new File(AppConfig.appDir, NEW + "/" + file).toPath(), Arrays.asList("2024-01-01-10-00-00-000\t10",
                    "2024-01-01-10-00-00-500\t-", "2024-01-01-10-00-01-500\t20"));
        }
        DataManageActivity manager = Robolectric.buildActivity(DataManageActivity.class).setup().get();
        ListView list = manager.findViewById(R.id.list_datam);
        rows(list, R.id.textView_data_name);
        list.getChildAt(1).findViewById(R.id.button_data_chart).performClick();
        ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, shadowOf(manager).getNextStartedActivity()).setup().get();
        LineChart lineChart = chart.findViewById(R.id.mLineCharFragment);
        waitFor(() -> lineChart.getData() != null);
        List<Entry> points = lineChart.getData().getDataSets().get(0).getValues();
        // The "-" line is dropped; the last point keeps its 1500 ms offset from the first
        // timestamp.
        assertEquals(Arrays.asList(0f, 1500f, 10f, 20f), Arrays.asList(points.get(0).getX(), points.get(1).getX(),
                points.get(0).getY(), points.get(1).getY()));
    }

    @Test
    public void uploadSendsTheSessionToTheBackendAndHidesItsButton() throws Exception {
        // Uploads need a logged-in token known to the backend.
        logIn();
        DataManageActivity manager = Robolectric.buildActivity(DataManageActivity.class).setup().get();
        ListView list = manager.findViewById(R.id.list_datam);
        rows(list, R.id.textView_data_name);
        list.getChildAt(1).findViewById(R.id.button_upload_data).performClick();
        waitFor(() -> ShadowToast.showedToast("上传成功"));
        // A successful upload writes "upload success" into the session's upload.tmp.
        assertEquals("upload success", new String(Files.readAllBytes(new File(AppConfig.appDir, NEW + "/upload.tmp").toPath())));
        // NEW's button is now blank like OLD's, since both have upload.tmp.
        assertEquals(Arrays.asList("-", "", "", "-"), rows(list, R.id.button_upload_data));
    }

    @Test
    public void bottomBarUploadSendsEachSelectedSession() throws Exception {
        logIn();
        DataManageActivity manager = Robolectric.buildActivity(DataManageActivity.class).setup().get();
        ListView list = manager.findViewById(R.id.list_datam);
        rows(list, R.id.textView_data_name);
        manager.findViewById(R.id.app_edit).performClick();
        // handTest and NEW are selected for the bottom-bar upload.
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(1), 1, 0);
        manager.findViewById(R.id.data_upload).performClick();
        // Each selected session gets its own upload.tmp once sent.
        waitFor(() -> new File(AppConfig.appDir, "handTest/upload.tmp").exists() && new File(AppConfig.appDir, NEW + "/upload.tmp").exists());
        // No "temp" folder is left in the app folder after the uploads.
        assertFalse(new File(AppConfig.appDir, "temp").exists());
    }
}
