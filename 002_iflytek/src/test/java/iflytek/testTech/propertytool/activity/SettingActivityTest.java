/*
 * Tests the settings screen's toggles and two choice dialogs against what lands in PrefsCache and
 * what a rebuilt screen shows. It also tests the alarm screen's threshold form the same way. Time
 * moves only when the paused main looper is idled for a given number of milliseconds. The interval
 * picker is driven with built MotionEvents; where it should settle, frames are drawn so that its
 * scroll advances. The last test goes furthest: it saves a 1 % CPU limit and starts the core
 * against a busy process from MonitorFragmentTest, then waits for the alarm text in the floating
 * window.
 */
package iflytek.testTech.propertytool.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.TestServers;
import iflytek.testTech.propertytool.util.PrefsCache;
import iflytek.testTech.propertytool.widgets.EasyPickerView;
import iflytek.testTech.propertytool.widgets.ToggleBar;

import static iflytek.testTech.propertytool.fragments.MonitorFragmentTest.BUSY;
import static iflytek.testTech.propertytool.fragments.MonitorFragmentTest.startBusy;
import static iflytek.testTech.propertytool.fragments.MonitorFragmentTest.waitFor;
import static iflytek.testTech.propertytool.fragments.MonitorFragmentTest.windowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Monitoring settings and alarm thresholds, from the settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static void idle(long ms) {
        // This advances the paused main looper's clock by ms and runs everything that falls due in
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Draws the dialog a frame each 16 ms, as the display does, so that a view's scroll runs. */
    private static void frames(Dialog dialog, long ms) {
        // A 400x400 offscreen bitmap only gives draw a target; nothing reads its pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        // Steps are 16 ms apart, so ms = 1000 gives 63 draws, at t = 0, 16, …, 992.
        for (long t = 0; t < ms; t += 16) {
            idle(16);
            dialog.getWindow().getDecorView().draw(canvas);
        }
    }

    /** Taps the setting's row and gives back the dialog it opens. */
    private static Dialog open(SettingActivity settings, int id) {
        settings.findViewById(id).performClick();
        // Ten milliseconds lets the click's posted work show the dialog before the latest dialog
        // is read.
        idle(10);
        return ShadowDialog.getLatestDialog();
    }

    private static void toggle(SettingActivity settings, int id) {
        // The tap goes to the ToggleBar's inner toogleTitleBarRoot view, not to the bar itself.
        settings.findViewById(id).findViewById(R.id.toogleTitleBarRoot).performClick();
    }

    @Test
    public void settingsAreStoredAndShown() {
        // These are known starting values, because PrefsCache keeps values from earlier tests.
        PrefsCache.putBoolean("isFloatWindow", true);
        PrefsCache.putInt("orientation", 0);
        PrefsCache.putInt("Interval", 500);
        PrefsCache.putInt("findPids", 1);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        toggle(settings, R.id.disPlayFlow);
        assertFalse(PrefsCache.getBoolean("isFloatWindow", true));
        // Toggling orientation from 0 stores 1 and requests landscape; a second toggle returns the
        // activity to portrait.
        toggle(settings, R.id.orientationToggle);
        assertEquals(1, PrefsCache.getInt("orientation", 0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, settings.getRequestedOrientation());
        toggle(settings, R.id.orientationToggle);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, settings.getRequestedOrientation());

        // the picker, at 500, is dragged up until 1500 is in the middle
        Dialog dialog = open(settings, R.id.timesetting);
        EasyPickerView picker = dialog.findViewById(R.id.easyPickerView);
        long t = SystemClock.uptimeMillis();
        // The touch starts at the vertical centre of the picker, which holds its current row.
        int y = picker.getHeight() / 2;
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        // The finger moves up until the current index is 2, the value saved as 1500 below. The y >
        // -1000 bound ends the loop after about (height/2 + 1000)/5 moves if index 2 is never
        // reached.
        while (picker.getCurIndex() < 2 && y > -1000) {
            // t += 100 and y -= 5 are evaluated inside the call, so each event is 100 ms later and
            // 5 px higher than the previous one.
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t += 100, MotionEvent.ACTION_MOVE, 5, y -= 5, 0));
        }
        // The lift comes one second after the last move, at the same point.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 5, y, 0));
        dialog.findViewById(R.id.interval_btn).performClick();
        assertEquals(1500, PrefsCache.getInt("Interval", 0));

        dialog = open(settings, R.id.findProcessLayout);
        // Picking the second row and confirming stores 0 for findPids; the rebuilt screen below
        // shows that mode's label.
        dialog.findViewById(R.id.findprocess_linearlayout2).performClick();
        dialog.findViewById(R.id.findprocess_btn).performClick();
        assertEquals(0, PrefsCache.getInt("findPids", 1));

        // A fresh activity reads back the stored values, proving the choices outlive the instance.
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((ToggleBar) settings.findViewById(R.id.disPlayFlow)).isChecked());
        assertEquals("1500ms", ((TextView) settings.findViewById(R.id.timeinterval)).getText().toString());
        assertEquals("根据包名筛选进程(只监控主进程)", ((TextView) settings.findViewById(R.id.tv_process2)).getText().toString());
    }

    @Test
    public void dialogsKeepTheStoredChoiceUntilOneIsPicked() {
        // The values are set before the screen is built so that the dialogs open on them.
        PrefsCache.putInt("Interval", 500);
        PrefsCache.putInt("findPids", 2);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // a tap on the picker's middle row (the view is taller than its rows) keeps 500
        Dialog dialog = open(settings, R.id.timesetting);
        EasyPickerView picker = dialog.findViewById(R.id.easyPickerView);
        long t = SystemClock.uptimeMillis();
        int y = picker.getHeight() / 2;
        // This is a tap with no movement, at the view's centre.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 5, y, 0));
        // A second of frames lets any scroll started by the tap finish before the value is
        // confirmed.
        frames(dialog, 1000);
        dialog.findViewById(R.id.interval_btn).performClick();
        assertEquals(500, PrefsCache.getInt("Interval", 0));
        // the process dialog confirmed as it opens keeps the stored mode
        open(settings, R.id.findProcessLayout).findViewById(R.id.findprocess_btn).performClick();
        assertEquals(2, PrefsCache.getInt("findPids", 1));
    }

    @Test
    public void netIntervalAndSizeWithSpacesAroundAreStored() {
        // Only the net alarm is enabled, in its second mode, with spaces around both numbers. The
        // stored 10 and 200 show the inputs are trimmed before parsing.
        AlarmActivity alarms = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        ((CheckBox) alarms.findViewById(R.id.cpuCheckOne)).setChecked(false);
        ((CheckBox) alarms.findViewById(R.id.pssCheckOne)).setChecked(false);
        ((CheckBox) alarms.findViewById(R.id.netCheckTwo)).setChecked(true);
        ((EditText) alarms.findViewById(R.id.netEditTime)).setText(" 10");
        ((EditText) alarms.findViewById(R.id.netEditNum1)).setText("200 ");
        ((CheckBox) alarms.findViewById(R.id.strategyCheckOne)).setChecked(true);
        alarms.findViewById(R.id.saveBtn).performClick();
        idle(10);
        assertEquals(10, PrefsCache.getInt("alarm_net_time", 0));
        assertEquals(200, PrefsCache.getInt("alarm_net_num1", 0));
        // These reset the net alarm and the strategy so later tests start with them off.
        PrefsCache.putInt("alarm_net", 0);
        PrefsCache.putInt("alarm_strategy", 0);
    }

    @Test
    public void thresholdsAreStoredAndASessionPassingThemRaisesTheAlarm() throws Exception {
        // A CPU limit of 100 is refused with a toast and the screen stays open; 1 is accepted and
        // the screen finishes.
        AlarmActivity alarms = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        ((CheckBox) alarms.findViewById(R.id.cpuCheckOne)).setChecked(true);
        ((EditText) alarms.findViewById(R.id.cpuEditNum)).setText("100");
        ((CheckBox) alarms.findViewById(R.id.pssCheckOne)).setChecked(false);
        ((CheckBox) alarms.findViewById(R.id.netCheckOne)).setChecked(false);
        ((CheckBox) alarms.findViewById(R.id.strategyCheckOne)).setChecked(true);
        alarms.findViewById(R.id.saveBtn).performClick();
        idle(10);
        assertEquals("请设置正确的cpu告警上限", ShadowToast.getTextOfLatestToast());
        assertFalse(alarms.isFinishing());
        ((EditText) alarms.findViewById(R.id.cpuEditNum)).setText("1");
        alarms.findViewById(R.id.saveBtn).performClick();
        assertTrue(alarms.isFinishing());
        // With cpuCheckOne checked, alarm_cpu is stored as 1 with the limit in alarm_cpu_num1, the
        // same keys CpuAlarmTest sets for mode one.
        assertEquals(1, PrefsCache.getInt("alarm_cpu", 0));
        assertEquals(1, PrefsCache.getInt("alarm_cpu_num1", 0));
        assertEquals(1, PrefsCache.getInt("alarm_strategy", 0));

        TestServers.startAssist();
        // These set fresh session state: no token, no running session, and the floating window on,
        // since the alarm text is read from it.
        PrefsCache.putString("token", "");
        PrefsCache.putBoolean("isStarted", false);
        PrefsCache.putBoolean("isFloatWindow", true);
        PrefsCache.putInt("findPids", 0);
        // A separate OS process, monitored as package BUSY, supplies CPU use meant to pass the 1 %
        // limit.
        Process busy = startBusy();
        Application app = RuntimeEnvironment.getApplication();
        try {
            TestServers.startCore();
            // This starts a CPU-only session at a 500 ms interval with the same broadcast used
            // from adb.
            app.sendBroadcast(new Intent("monitorStart").putExtra("pkg", BUSY).putExtra("monitor", "cpu").putExtra("interval", 500));
            // This polls until the window's alarm text starts with the package name;
            // String.valueOf keeps a still-null text from throwing.
            waitFor(() -> String.valueOf(windowText(R.id.alarmText)).startsWith(BUSY + " CPU占用"));
            assertTrue(windowText(R.id.alarmText).endsWith("超过告警上限1%"));
        } finally {
            // The finally block always ends the session, kills the busy process and turns the
            // strategy off, even when the wait fails.
            app.sendBroadcast(new Intent("monitorFinish"));
            idle(10);
            busy.destroy();
            PrefsCache.putInt("alarm_strategy", 0);
        }
    }
}
