/*
 * Gathers a snapshot of device status into a SystemStatus: Wi-Fi signal level, battery level,
 * network type, IP address, mobile network generation, installed app and running service counts,
 * memory use and location. Battery level and network type come from PrefsCache rather than from
 * the system. Total memory comes from /proc/meminfo and available memory from ActivityManager.
 * Only getLocation uses instance state, the latitude and longitude fields, which its location
 * listener may also write later.
 */
package iflytek.testTech.propertytool.beans;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import iflytek.testTech.propertytool.util.Logger;
import iflytek.testTech.propertytool.util.PrefsCache;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

public class SystemStatusCollector {

    /**
     * getLocation reads zero in both fields as "no location"; the values persist across calls on
     * the same instance.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;

    /**
     * 手机状态集合
     */
    public SystemStatus collectInfo(Context context) {
        SystemStatus status = new SystemStatus();
        status.setWifiStrength(getWifiSignalLevel(context));
        status.setBattery(getBatteryLevel(context));
        status.setIp(getIpAddress());
        status.setNetworkType(getNetworkType(context));
        status.setSubNetworkType(getNetworkGeneration(context));
        status.setAppCount(getInstalledAppCount(context));
        status.setServiceCount(getRunningServiceCount(context));
        status.setUsedMemory(getUsedMemory(context));
        status.setUsedMemoryPercent(getMemoryUsagePercent(context));
        status.setLocation(getLocation(context));
        return status;
    }

    /**
     * wifi信号强度等级，未连接时为0
     */
    public static int getWifiSignalLevel(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        // A null BSSID means there is no Wi-Fi connection; otherwise the RSSI is bucketed into 5
        // levels, 0 to 4.
        return connectionInfo.getBSSID() != null
                ? WifiManager.calculateSignalLevel(connectionInfo.getRssi(), 5) : 0;
    }

    /**
     * 电池电量
     */
    public int getBatteryLevel(Context context) {
        // The context is unused; the level comes from the cached "batterylevel" setting.
        return PrefsCache.getInt("batterylevel", 0);
    }


    /**
     * 获取缓存的上网类型
     */
    public String getNetworkType(Context context) {
        return PrefsCache.getString("networktype", null);
    }

    public static String getNetworkGeneration(Context context) {
        String msg = "";
        TelephonyManager teleManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        int type = teleManager.getNetworkType();
        // Any type not listed here, such as NETWORK_TYPE_UNKNOWN, falls to the default string.
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                msg = "NETWORK_2G";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                msg = "NETWORK_3G";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                msg = "NETWORK_4G";
                break;
            default:
                msg = "UNKONW_NET";
                break;
        }
        return msg;
    }

    /**
     * 已安装APP数量
     */
    public static int getInstalledAppCount(Context context) {
        // 查询所有已经安装的应用程序
        List<ApplicationInfo> appInfos = context.getApplicationContext().getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        // The GET_UNINSTALLED_PACKAGES flag also counts packages that were removed with their data
        // kept.
        return appInfos.size();
    }

    /**
     * 正在运行的服务个数
     */
    public static int getRunningServiceCount(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        //获取整个系统运行的服务列表. 参数:      可以返回的最大服务数
        List<ActivityManager.RunningServiceInfo> runningServices = am.getRunningServices(200);
        // The request caps the list at 200 entries, so the count never exceeds 200.
        int serviceCount = runningServices.size();
        Logger.info("getSNumber:" + String.valueOf(serviceCount));
        return serviceCount;
    }

    /**
     * 获取IP地址
     */
    public static String getIpAddress() {
        String ipAddress = "";
        try {
            // Every address of every interface is visited, and each non-loopback one overwrites
            // the previous one, so the result is the last one found, possibly an IPv6 address. An
            // empty string means none was found or the lookup failed.
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        ipAddress = inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Logger.info("WifiPreference IpAddress" + ex.toString());
        }
        return ipAddress;
    }


    /**
     * 运行内存占用
     */
    public static long getUsedMemory(Context context) {
        // Bytes divided by 1048576 give whole MB: a total of 4,096,000,000 bytes with
        // 2,048,000,000 available gives 2,048,000,000 / 1,048,576 = 1953.
        return (getTotalMemory(context)
                - getAvailableMemory(context)) / 1048576l;
    }

    /**
     * 运行内存占用率
     */
    public static int getMemoryUsagePercent(Context context) {
        // Multiplying by 100 before dividing keeps integer precision, so the numbers above give
        // 50. /proc/meminfo is read twice here.
        return (int) ((getTotalMemory(context) - getAvailableMemory(context)) * 100 / getTotalMemory(context));
    }

    //当前地址的经纬度
    public String getLocation(Context context) {
        LocationManager locationManager;
        String location = "";

        // The listener only stores coordinates in the fields; updates it receives after this call
        // show up only in later getLocation calls on this instance.
        LocationListener locationListener = new LocationListener() {

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onLocationChanged(Location location) {
                if (location != null) {
                    //纬度
                    latitude = location.getLatitude();
                    //经度
                    longitude = location.getLongitude();
                }
            }
        };

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // 判断网络定位是否打开
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // Returns the empty string at once only when both fine and coarse permission are
            // denied; either one is enough to go on.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return location;
            }
            Location lastKnown = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            // With no cached fix, if the device has a network provider, updates are requested
            // every 1000 ms with no minimum distance and the last known location is checked again;
            // without a network provider, the fields are reset to zero.
            if (lastKnown == null) {
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                List<String> list = locationManager.getAllProviders();

                boolean hasNetworkProvider = false;

                for (String provider : list) {
                    System.out.println("LocationManager provider:" + provider);
                    if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
                        hasNetworkProvider = true;
                        break;
                    }
                }

                if (hasNetworkProvider) {
                    // Any exception from the request or the lookup is swallowed and leaves the
                    // fields unchanged.
                    try {
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
                        Location lastLocation = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (lastLocation != null) {
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();
                        }
                    } catch (Exception e) {
                    }

                } else {
                    latitude = 0.0;
                    longitude = 0.0;
                }

            } else {
                latitude = lastKnown.getLatitude();
                longitude = lastKnown.getLongitude();
            }
        }

        // When the network provider is off, the fields still hold what an earlier call or the
        // listener stored, so an earlier position can be reported; two zeros give the message
        // instead.
        if (latitude == 0.0 && longitude == 0.0) {
            location = "没有定位功能或功能没打开";
        } else {
            // Formatted as "latitude,longitude" using Double.toString.
            location = Double.toString(latitude) + "," + Double.toString(longitude);
        }

        return location;
    }

    /**
     * 可用内存
     */
    public static long getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // The number of bytes the system reports as available.
        return mi.availMem;
    }

    /**
     * 总内存
     */
    private static long getTotalMemory(Context context) {
        String memInfoPath = "/proc/meminfo";
        String firstLine;
        String[] fields;
        // Stays 0 if the file cannot be read or parsed into a line.
        long totalMemory = 0;

        try {
            FileReader fileReader = new FileReader(memInfoPath);
            BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
            firstLine = bufferedReader.readLine();

            fields = firstLine.split("\\s+");

            for (String num : fields) {
                Log.i(firstLine, num + "\t");
            }

            // Only the first line is used. For example, "MemTotal: 3809352 kB" splits into
            // ["MemTotal:", "3809352", "kB"], and 3809352 × 1024 = 3,900,776,448 bytes.
            totalMemory = Long.parseLong(fields[1]) * 1024;
            bufferedReader.close();

        } catch (IOException e) {

        }
        return totalMemory;
    }
}
