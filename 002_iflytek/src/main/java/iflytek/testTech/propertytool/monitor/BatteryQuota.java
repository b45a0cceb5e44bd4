/*
 * Samples battery state on demand for the monitor. Each getQuotaResult reads the last battery
 * broadcast and the instantaneous current, adds the current to a running sum for the average, and
 * returns the nine formatted fields in the order given in the class comment. start and stop both
 * reset the average. clear and sampling are synchronized, so a reset never falls between updating
 * a sample's sum and its count.
 */
package iflytek.testTech.propertytool.monitor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import iflytek.testTech.propertytool.base.LauncherApplication;
import iflytek.testTech.propertytool.monitor.interfaces.Quota;
import iflytek.testTech.propertytool.util.MiscUtils;

/**
 * 说明：监控电池的类。
 * 结果为[时间, 瞬时电流mA, 平均电流mA（自开始或清零起）, 温度℃, 电量%, 电压mV, 供电状态, 充放电功率mW, 充电状态]
 **/
public class BatteryQuota implements Quota<String[]> {
    /**
     * Running sum and count of current samples in mA, averaged in getQuotaResult.
     */
    private long currentSum;
    private int currentCount;

    @Override
    public void start(String pkgName) {
        clear();
    }

    @Override
    public void stop() {
        clear();
    }

    @Override
    public long getRefreshFrequency() {
        return 500L;
    }

    @Override
    public synchronized void clear() {
        currentSum = 0;
        currentCount = 0;
    }

    @Override
    public synchronized String[] getQuotaResult() {
        Context context = LauncherApplication.getContext();
        // Passing a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent without
        // registering anything. If that is null, an empty intent makes every extra take its
        // default.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            battery = new Intent();
        }
        BatteryManager manager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // 微安转毫安
        int current = manager == null ? 0 : manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW) / 1000;
        // The integer division above drops fractions of a mA. The sign follows what the device
        // reports, which is why the power calculation below uses the absolute value.
        currentSum += current;
        currentCount++;
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Level as a percentage of scale: level 45 with scale 50 gives 90. A scale of zero or less
        // gives 0 instead of being divided by.
        int level = scale <= 0 ? 0 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale;
        int voltage = battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        // Average: samples of 100, 200 and 300 give 600 / 3 = 200, and the count is raised before
        // this point, so it is never 0. Temperature is in tenths of a degree, so 315 becomes 31.5.
        // Power is |current| × voltage / 1000, so 500 mA at 4000 mV gives 2000 mW.
        return new String[]{
                MiscUtils.formatTime(System.currentTimeMillis()),
                String.valueOf(current),
                MiscUtils.formatFloat((float) currentSum / currentCount, "#.##"),
                String.valueOf(battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f),
                String.valueOf(level),
                String.valueOf(voltage),
                pluggedText(battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)),
                MiscUtils.formatFloat(Math.abs(current) * voltage / 1000f, "#.##"),
                statusText(battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN))
        };
    }

    private String pluggedText(int plugged) {
        // Any value not listed, including 0 when unplugged, is shown as running on battery.
        switch (plugged) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                return "交流电源";
            case BatteryManager.BATTERY_PLUGGED_USB:
                return "USB";
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                return "无线充电";
            default:
                return "电池";
        }
    }

    private String statusText(int status) {
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                return "充电中";
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                return "放电中";
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                return "未充电";
            case BatteryManager.BATTERY_STATUS_FULL:
                return "已充满";
            default:
                return "未知";
        }
    }
}
