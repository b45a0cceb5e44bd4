/*
 * Checks CpuAlarm against thresholds stored in PrefsCache by collecting the msg extra of every
 * alert_action broadcast the application sent. In mode one, a single value above alarm_cpu_num1
 * raises an alarm, unless alarm_strategy is 0. In mode two, an alarm is expected once the share of
 * samples over alarm_cpu_num2 in an alarm_cpu_time window reaches the percentage in
 * alarm_cpu_num3. Robolectric's clock is moved by hand between samples.
 */
package iflytek.testTech.propertytool.alarm;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import iflytek.testTech.propertytool.util.PrefsCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CpuAlarmTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * This reads every broadcast sent so far, so counts add up within a test.
     */
    private List<String> alarms() {
        List<String> msgs = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("alert_action".equals(intent.getAction())) {
                msgs.add(intent.getStringExtra("msg"));
            }
        }
        return msgs;
    }

    @Test
    public void modeOneAlarmsAboveTheLimitUnlessStrategyIsNone() {
        PrefsCache.putInt("alarm_strategy", 1);
        PrefsCache.putInt("alarm_cpu", 1);
        PrefsCache.putInt("alarm_cpu_num1", 50);
        CpuAlarm alarm = new CpuAlarm(app, "com.a");
        // A value of 50 equals the limit and -1 is below it, so neither raises an alarm; the value
        // must exceed the limit.
        alarm.check(50);
        alarm.check(-1);
        assertEquals(0, alarms().size());
        alarm.check(51);
        assertEquals(1, alarms().size());
        assertTrue(alarms().get(0).contains("com.a"));

        // With strategy 0 there is no alarm even at 90, and the count stays at 1.
        PrefsCache.putInt("alarm_strategy", 0);
        alarm.check(90);
        assertEquals(1, alarms().size());
    }

    @Test
    public void modeTwoAlarmsWhenTheShareOverTheLimitInTheWindowIsReached() {
        PrefsCache.putInt("alarm_strategy", 2);
        PrefsCache.putInt("alarm_cpu", 2);
        PrefsCache.putInt("alarm_cpu_time", 3);
        PrefsCache.putInt("alarm_cpu_num2", 10);
        PrefsCache.putInt("alarm_cpu_num3", 80);
        CpuAlarm alarm = new CpuAlarm(app, "com.a");
        // one second apart: 5 then 20s; the first full window (4 samples) holds 75 % over 10
        int[] values = {5, 20, 20, 20, 20};
        for (int i = 0; i < values.length; i++) {
            alarm.check(values[i]);
            // At i = 3, the first full window has 3 of 4 samples over 10, which is 75 % and short
            // of the 80 % in alarm_cpu_num3. The single alarm is expected only at i = 4.
            assertEquals(i == 4 ? 1 : 0, alarms().size());
            // The clock is advanced after each sample so the samples are one second apart in
            // Robolectric time.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        }
    }
}
