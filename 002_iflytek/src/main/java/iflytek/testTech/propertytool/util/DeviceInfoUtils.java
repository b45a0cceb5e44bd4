/*
 * Guesses the ROM family by case-insensitive substring match on Build.MANUFACTURER, and in one
 * check also on Build.DISPLAY. Each check is independent.
 */
package iflytek.testTech.propertytool.util;

import android.os.Build;

import java.util.Locale;

/**
 * 手机ROM判断
 */
public class DeviceInfoUtils {

    public static boolean isMiui() {
        return manufacturerIs("xiaomi");
    }

    public static boolean isFlyme() {
        // Also true when the display build string names the ROM, whatever the manufacturer.
        return manufacturerIs("meizu") || (Build.DISPLAY != null && Build.DISPLAY.toLowerCase(Locale.US).contains("flyme"));
    }

    public static boolean isHuawei() {
        return manufacturerIs("huawei");
    }

    public static boolean is360() {
        return manufacturerIs("qiku") || manufacturerIs("360");
    }

    public static boolean isVivo() {
        return manufacturerIs("vivo");
    }

    /**
     * 其他ROM：OPPO（ColorOS）
     */
    public static boolean isOtherRom() {
        return manufacturerIs("oppo");
    }

    private static boolean manufacturerIs(String name) {
        // A null manufacturer gives false. Locale.US keeps lowercasing independent of the device
        // locale.
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase(Locale.US).contains(name);
    }
}
