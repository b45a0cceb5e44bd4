/*
 * Decides whether one app's CPU samples should raise an alarm and, if so, broadcasts an
 * "alert_action" intent carrying the message under "msg". check drops missing samples, judge
 * applies the mode chosen in settings, and addSample keeps a sliding time window of samples that
 * mode 2 and the ProcessAlarm subclass share. Every setting is read again from PrefsCache on each
 * sample, so a change takes effect from the next call.
 */
package iflytek.testTech.propertytool.alarm;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.LinkedList;
import java.util.Locale;

import iflytek.testTech.propertytool.util.PrefsCache;

/**
 * CPU告警：按告警设置检查一个应用的CPU占用率，超限时发出alert_action广播（msg为告警内容）。
 * 方式1：单次超过上限（alarm_cpu_num1）；
 * 方式2：检查时间（alarm_cpu_time秒）内，超过上限（alarm_cpu_num2）的次数占比达到alarm_cpu_num3%。
 * 执行策略alarm_strategy为0时不告警。
 */
public class CpuAlarm {
    protected Context context;
    protected String pkg;

    /**
     * 方式2检查时间内的采样：{时间, 数值}
     */
    protected LinkedList<long[]> samples = new LinkedList<>();

    public CpuAlarm(Context context, String pkg) {
        this.context = context;
        this.pkg = pkg;
    }

    /**
     * @param value 采样值，-1为无数据，不检查
     */
    public void check(int value) {
        if (value < 0) {
            return;
        }
        String msg = judge(value);
        // judge runs before the strategy test, so with strategy 0 the sample window still fills
        // and is cleared whenever an alarm would have fired; switching alarms on later starts with
        // a window that is already filled.
        if (msg != null && PrefsCache.getInt("alarm_strategy", 0) != 0) {
            Intent intent = new Intent("alert_action");
            intent.putExtra("msg", msg);
            context.sendBroadcast(intent);
        }
    }

    /**
     * @return 告警内容，不告警时为null
     */
    protected String judge(int value) {
        switch (PrefsCache.getInt("alarm_cpu", 0)) {
            case 1:
                int limit = PrefsCache.getInt("alarm_cpu_num1", 10);
                // Strictly greater: with limit 10, a value of 10 passes and 11 raises the alarm.
                if (value > limit) {
                    return String.format(Locale.CHINA, "%s CPU占用%d%%，超过告警上限%d%%", pkg, value, limit);
                }
                break;
            case 2:
                int time = PrefsCache.getInt("alarm_cpu_time", 5);
                int limit2 = PrefsCache.getInt("alarm_cpu_num2", 10);
                int percent = PrefsCache.getInt("alarm_cpu_num3", 80);
                // No verdict is given until the window spans the whole check time.
                if (!addSample(value, time)) {
                    break;
                }
                int over = 0;
                for (long[] sample : samples) {
                    if (sample[1] > limit2) {
                        over++;
                    }
                }
                // Cross-multiplied to stay in integers: with 10 samples and percent 80 the test is
                // over*100 >= 800, so 8 samples above the limit are needed.
                if (over * 100 >= percent * samples.size()) {
                    // Clearing means the next alarm needs a fresh window of time seconds.
                    samples.clear();
                    return String.format(Locale.CHINA, "%s %d秒内CPU占用超过%d%%的次数达到%d%%", pkg, time, limit2, percent);
                }
                break;
        }
        return null;
    }

    /**
     * 记录采样，只保留最近time秒
     *
     * @return 采样已覆盖整个检查时间
     */
    protected boolean addSample(int value, int time) {
        long now = SystemClock.elapsedRealtime();
        samples.add(new long[]{now, value});
        // Measured against the oldest kept sample before trimming; time*1000L keeps the product in
        // long arithmetic so it cannot overflow an int.
        boolean full = now - samples.getFirst()[0] >= time * 1000L;
        // Samples exactly time seconds old stay. With time 5 and samples every second from 0 to
        // 6000 ms, the one at 0 is dropped and 1000..6000 remain. For time >= 0 the newest sample
        // is never removed, so getFirst never sees an empty list.
        while (now - samples.getFirst()[0] > time * 1000L) {
            samples.removeFirst();
        }
        return full;
    }
}
