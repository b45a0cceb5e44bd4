/*
 * Gathers device properties from Build constants, system services, display metrics and Linux proc
 * and sys files, and collectDeviceInfo copies each result into a DeviceInfo. Most getters stand
 * alone and can be called in any order. The serial is the exception: initSerial must first run
 * with an Activity to put a value into PrefsCache, and getSerial only reads that cache. The file
 * readers catch I/O errors and fall back to 0 or null, and getCpuCount falls back to 1 when
 * listing throws.
 */
package iflytek.testTech.propertytool.beans;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import iflytek.testTech.propertytool.util.PrefsCache;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

public class DeviceInfoUtil {
    /**
     * Calls each getter once and stores the result through a setter; since DeviceInfo's fields are
     * static, the returned object and every other DeviceInfo expose these values. The Context must
     * supply telephony and Wi-Fi services and resources.
     */
    public static DeviceInfo collectDeviceInfo(Context context) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setBrand(getBrand());
        deviceInfo.setModel(getModel());
        deviceInfo.setSystemName(getSystemName());
        deviceInfo.setBootLoader(getBootLoader());
        deviceInfo.setSerial(getSerial());
        deviceInfo.setHardware(getHardware());
        deviceInfo.setAndroidVersion(getAndroidVersion());
        deviceInfo.setCpuModel(getCpuModel());
        deviceInfo.setCpuCount(getCpuCount());
        deviceInfo.setCpuFrequency(getCpuMaxFreq());
        deviceInfo.setImei(getImei(context));
        deviceInfo.setImsi(getImsi(context));
        deviceInfo.setMemorySize(String.valueOf(getMemorySize(context)));
        deviceInfo.setScreenHeight(getScreenHeight(context));
        deviceInfo.setScreenWidth(getScreenWidth(context));
        deviceInfo.setScreenDensity(getScreenDensity(context));
        deviceInfo.setBuildNumber(getBuildId());
        deviceInfo.setMacAddress(getMacAddress(context));
        deviceInfo.setOperator(getOperatorName(context));
        return deviceInfo;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSystemName() {
        return Build.DISPLAY;
    }

    public static String getBootLoader() {
        return Build.BOOTLOADER;
    }

    /**
     * Reads only the cache; until initSerial has stored a value, the result is whatever PrefsCache
     * returns for a missing key.
     */
    public static String getSerial() {
        return PrefsCache.getString("serial");
    }

    /**
     * Without READ_PHONE_STATE it only requests the permission with request code 1003 and skips
     * Build.getSerial; the grant arrives later, so a caller wanting the real serial has to call
     * again once it is granted. With the permission on API 26 and up, it stores Build.getSerial,
     * or, when that equals Build.UNKNOWN, the setting named by Settings.Secure.ANDROID_ID read
     * through Settings.System.
     */
    public static void initSerial(Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 1003);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Build.UNKNOWN.equals(Build.getSerial())) {
                PrefsCache.putString("serial", Settings.System.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
            } else {
                PrefsCache.putString("serial", Build.getSerial());
            }
        }

        // fall back to reading Build.SERIAL reflectively
        if (TextUtils.isEmpty(PrefsCache.getString("serial"))) {
            // Reached on every path whose cache is still empty, including the permission-request
            // path and API levels below 26.
            PrefsCache.putString("serial", readBuildField("SERIAL"));
        }
    }

    /**
     * Looks up a public static Build field by name and stringifies its value; any exception, such
     * as a missing field, leaves the default Build.UNKNOWN.
     */
    private static String readBuildField(String field) {
        String value = Build.UNKNOWN;
        try {
            value = Build.class.getField(field).get(new Build()).toString();
        } catch (Exception e) {
        }
        return value;
    }

    public static String getHardware() {
        return Build.HARDWARE;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Only cpu0's file is read: its first line is trimmed and parsed as an int. A missing file or
     * another I/O error is printed and yields 0.
     */
    public static int getCpuMaxFreq() {
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        int freq = 0;
        try {
            fileReader = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
            bufferedReader = new BufferedReader(fileReader);
            String nextLine = bufferedReader.readLine().trim();
            freq = Integer.parseInt(nextLine);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return freq;
    }

    /**
     * Takes the text after the first colon and whitespace on the first line of /proc/cpuinfo, e.g.
     * a line "model : X" gives "X". The split limit of 2 keeps any later colons inside the value.
     * Returns null after an I/O error.
     */
    public static String getCpuModel() {
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        String processor = null;
        try {
            fileReader = new FileReader("/proc/cpuinfo");
            bufferedReader = new BufferedReader(fileReader);
            String[] split = bufferedReader.readLine().split(":\\s+", 2);
            processor = split[1];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return processor;
    }

    public static int getCpuCount() {
        class CpuDirFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                // Only names from cpu0 to cpu9 match; sibling entries such as cpufreq or cpuidle
                // do not.
                return Pattern.matches("cpu[0-9]", pathname.getName());
            }
        }

        // Starts at 1 so that a failure, such as listFiles returning null and files.length
        // throwing, reports one CPU.
        int cpuCount = 1;
        try {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuDirFilter());
            cpuCount = files.length;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cpuCount;
    }

    public static String getImei(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns "" instead of calling getDeviceId when READ_PHONE_STATE is not granted; getImsi
        // below does the same for getSubscriberId.
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED ? "" : telephonyManager.getDeviceId();
    }

    public static String getImsi(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED ? "" : telephonyManager.getSubscriberId();
    }

    /**
     * Reads only the first line of /proc/meminfo, takes its second whitespace-separated token, and
     * divides by 1024 with integer division: "MemTotal: 3906240 kB" gives 3814. An I/O error
     * leaves 0. The context argument is not read.
     */
    public static long getMemorySize(Context context) {
        long memSize = 0;
        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
            String firstLine = bufferedReader.readLine();
            memSize = Long.parseLong(firstLine.split("\\s+")[1]) / 1024;
            bufferedReader.close();
        } catch (IOException ignored) {
        }
        return memSize;
    }

    //手机屏幕高
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    //手机屏幕宽
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    //手机屏幕密度
    public static float getScreenDensity(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.density;
    }

    //手机系统版本编号
    public static String getBuildId() {
        return Build.ID;
    }

    //手机mac地址
    public static String getMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Takes the address from the current Wi-Fi connection info; unlike getImei, no permission
        // is checked first.
        return wifi.getConnectionInfo().getMacAddress();
    }

    //获取运营商
    public static String getOperatorName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns the registered network operator's name without a permission check.
        return telephonyManager.getNetworkOperatorName();
    }

}
