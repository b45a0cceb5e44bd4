/*
 * Runs the lcd plug-in's MainActivity against an Assist server started once, in this JVM, on a
 * daemon thread. Each test sets the screen-off timeout with the set button and reads it back from
 * the toast the query button shows. The server and its stored value outlive a single test, so a
 * static flag under the class lock starts the server only once, after the stored settings file is
 * deleted.
 */
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import iflytek.testTech.plugin.lcd.MainActivity;
import iflytek.testTech.plugin.lcd.R;

import static org.junit.Assert.assertEquals;

/**
 * The screen-off timeout, from the plug-in's MainActivity, with Assist (001_part) running in
 * this process and stubs/device first on PATH (004's pom). In the default package, as Assist is.
 */
@RunWith(RobolectricTestRunner.class)
public class LcdMainActivityTest {
    private static boolean assistStarted;
    private MainActivity activity;

    @Before
    public void setUp() {
        // The class lock makes the check and the start of the server one step, so two setUp calls
        // cannot each start a server.
        synchronized (LcdMainActivityTest.class) {
            if (!assistStarted) {
                // A fresh phone: no stored settings from an earlier run
                new File(System.getenv("ITEST_DEVICE_DIR"), "settings").delete();
                final Assist assist = new Assist();
                Thread t = new Thread(() -> assist.run(false));
                // A daemon thread keeps the running server from holding the JVM open after the
                // tests.
                t.setDaemon(true);
                t.start();
                assistStarted = true;
            }
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void set(String value) {
        ((EditText) activity.findViewById(R.id.editSleepTime)).setText(value);
        activity.findViewById(R.id.btnSetSleepTime).performClick();
    }

    /**
     * Clicks the view showing the query text and returns the toast that click produced.
     */
    private String query() {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, "查询休眠时间", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void setStoresTimeoutAndQueryShowsIt() {
        set("30000");
        assertEquals("系统休眠时间已更改为30000！", ShadowToast.getTextOfLatestToast());
        assertEquals("当前系统休眠时间为： 30000 ms！", query());
    }

    @Test
    public void emptyTooShortOrNotALongSendsNothing() {
        // The current value is read first, so the final check shows the refused inputs changed
        // nothing.
        String before = query();
        set("99999999999999999999");
        // A 20-digit value does not fit in a long and is refused.
        assertEquals("请输入正确的时长", ShadowToast.getTextOfLatestToast());
        set("");
        assertEquals("请输入正确的时长", ShadowToast.getTextOfLatestToast());
        set("999");
        // 999 is refused too, so none of the three inputs reached the server.
        assertEquals("请输入正确的时长", ShadowToast.getTextOfLatestToast());
        assertEquals(before, query());
    }
}
