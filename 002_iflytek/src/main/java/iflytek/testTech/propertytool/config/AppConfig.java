/*
 * Holds app-wide paths and the list of monitor type names; appDir and downloadDir are computed
 * once, when the class loads, from the external storage directory at that time. UserInfoCleaner
 * resets the saved login fields by writing empty strings, not by removing keys, and sets level to
 * 0.
 */
package iflytek.testTech.propertytool.config;

import android.os.Environment;

import java.io.File;

import iflytek.testTech.propertytool.util.PrefsCache;

/**
 * 应用配置
 */
public class AppConfig {
    /**
     * 数据根目录，在外部存储上，Assist服务（shell用户）也要写入这里
     */
    public static String appDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "iTest";

    /**
     * 升级安装包下载目录
     */
    public static String downloadDir = appDir + File.separator + "download";

    /**
     * 监控指标，下标与QuotaAdapter中的位置一致
     */
    public static String[] monitorTypes = {"cpu", "pss", "net", "battery", "cpuTemp", "fps", "response"};

    public static class UserInfoCleaner {
        /**
         * 清除登录时保存的用户信息
         */
        public static void clearUserInfo() {
            for (String key : new String[]{"token", "account", "pass", "email", "iconUrl", "city", "phone", "qq", "weChat"}) {
                PrefsCache.putString(key, "");
            }
            PrefsCache.putInt("level", 0);
        }
    }
}
