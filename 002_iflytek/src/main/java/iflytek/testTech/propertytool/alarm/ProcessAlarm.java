/*
 * Reuses CpuAlarm's check and sample window but treats the value as PSS in MB: mode 1 alarms above
 * a fixed limit, and mode 2 alarms when the whole window shows steady growth.
 */
package iflytek.testTech.propertytool.alarm;

import android.content.Context;

import java.util.Locale;

import iflytek.testTech.propertytool.util.PrefsCache;

/**
 * 内存告警：按告警设置检查一个应用的PSS（MB）。
 * 方式1：超过上限（alarm_pss_num）；方式2：检查时间（alarm_pss_time秒）内PSS持续增长。
 */
public class ProcessAlarm extends CpuAlarm {

    public ProcessAlarm(Context context, String pkg) {
        super(context, pkg);
    }

    @Override
    protected String judge(int value) {
        switch (PrefsCache.getInt("alarm_pss", 0)) {
            case 1:
                int limit = PrefsCache.getInt("alarm_pss_num", 80);
                // Strictly greater, as in the CPU mode 1.
                if (value > limit) {
                    return String.format(Locale.CHINA, "%s 内存%dMB，超过告警上限%dMB", pkg, value, limit);
                }
                break;
            case 2:
                int time = PrefsCache.getInt("alarm_pss_time", 5);
                if (!addSample(value, time)) {
                    break;
                }
                // 检查时间内没有下降，且整体上涨
                long last = samples.getFirst()[1];
                // Any drop between neighbouring samples rejects the window without clearing it, so
                // the window keeps sliding: 100, 102, 101 never alarms.
                for (long[] sample : samples) {
                    if (sample[1] < last) {
                        return null;
                    }
                    last = sample[1];
                }
                // A flat window such as 100, 100, 100 is not growth, while 100, 101, 101, 103
                // alarms.
                if (last <= samples.getFirst()[1]) {
                    return null;
                }
                samples.clear();
                return String.format(Locale.CHINA, "%s 内存%d秒内持续增长，当前%dMB", pkg, time, value);
        }
        return null;
    }
}
