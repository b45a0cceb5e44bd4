/*
 * Reads installed-package data through the Android PackageManager, using one shared instance. Each
 * public method first checks that the weakly held context is still alive and falls back to
 * LauncherApplication.getContext() when it has been collected. getUserApps and getSystemApps walk
 * the packages from PackageList, split them on the FLAG_SYSTEM bit and build one AppInfo per
 * package. The other methods look up a single package name for its activities, its debuggable
 * flag, a launcher entry, or its label and version.
 */
package iflytek.testTech.propertytool.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import iflytek.testTech.propertytool.base.LauncherApplication;
import iflytek.testTech.propertytool.beans.AppInfo;
import iflytek.testTech.propertytool.beans.PackageList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * app信息，系统，用户
 */
public class PackageQuery {
    /**
     * Created by the first getInstance call; the context passed in any later call is ignored.
     */
    private static PackageQuery instance;
    /**
     * Weak, so the cached singleton does not keep the caller's context alive; each public method
     * replaces it once it has been cleared.
     */
    private WeakReference<Context> contextRef;

    /**
     * 单例
     * 
     * @param context 上下文
     * @return PackageQuery实例
     */
    public static PackageQuery getInstance(Context context) {
        if (instance == null) {
            instance = new PackageQuery(context);
        }
        return instance;
    }

    PackageQuery(Context context) {
        contextRef = new WeakReference<Context>(context);
    }

    /**
     * 获取用户安装的app列表
     * 
     * @return list
     */
    public List<AppInfo> getUserApps() {
        // Rebuild the reference from the application context when none is held or the original
        // context has been garbage-collected.
        if (contextRef == null || contextRef.get() == null) {
            contextRef = new WeakReference<Context>(
                    LauncherApplication.getContext());
        }
        Logger.info("\u5f00\u59cb\u83b7\u53d6\u7528\u6237\u5b89\u88c5app");
        List<AppInfo> appInfoList = new ArrayList<AppInfo>();
        PackageList packageList = PackageList.create(contextRef.get());
        List<PackageInfo> packageInfoList = packageList.getPackages();

        PackageManager packageManager = contextRef.get().getPackageManager();
        // A package counts as user-installed only when FLAG_SYSTEM is clear, so an updated
        // preinstalled app still has the bit set and is left out here.
        for (PackageInfo packageInfo : packageInfoList) {
            // 获取用户安装的app
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                AppInfo appInfo = new AppInfo();
                appInfo.setIcon(packageInfo.applicationInfo.loadIcon(packageManager));
                appInfo.setLabel(
                        packageInfo.applicationInfo.loadLabel(packageManager).toString());
                appInfo.setPackageName(packageInfo.packageName);
                // The sort-letter field receives the package's versionName, which can be null.
                appInfo.setSortLetter(packageInfo.versionName);
                appInfoList.add(appInfo);
            }
        }
        // Gives an empty list, not null, when no package matches.
        return appInfoList;
    }

    /**
     * 获取系统的app列表
     * 
     * @return list
     */
    public List<AppInfo> getSystemApps() {
        if (contextRef == null || contextRef.get() == null) {
            contextRef = new WeakReference<Context>(
                    LauncherApplication.getContext());
        }
        Logger.info("\u5f00\u59cb\u83b7\u53d6\u7cfb\u7edfapp");
        List<AppInfo> appInfoList = new ArrayList<AppInfo>();
        PackageList packageList = PackageList.create(contextRef.get());
        List<PackageInfo> packageInfoList = packageList.getPackages();

        PackageManager packageManager = contextRef.get().getPackageManager();
        // Same walk as getUserApps with the opposite test: any package whose flags include
        // FLAG_SYSTEM, updated preinstalled apps included, goes into this list.
        for (PackageInfo packageInfo : packageInfoList) {
            // 获取系统app
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                AppInfo appInfo = new AppInfo();
                appInfo.setIcon(packageInfo.applicationInfo.loadIcon(packageManager));
                appInfo.setLabel(
                        packageInfo.applicationInfo.loadLabel(packageManager).toString());
                appInfo.setPackageName(packageInfo.packageName);
                appInfo.setSortLetter(packageInfo.versionName);
                appInfoList.add(appInfo);

            }
        }
        return appInfoList;
    }

    /**
     * 获取App的Activity列表
     * 
     * @param packageName 包名
     * @return List
     */
    public List<String> getActivityNames(String packageName) {
        if (contextRef == null || contextRef.get() == null) {
            contextRef = new WeakReference<Context>(
                    LauncherApplication.getContext());
        }
        // An empty or null name gives null instead of a list.
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        PackageManager packageManager = contextRef.get().getPackageManager();
        List<String> activityNames = null;
        try {
            // The list is created before the lookup, so an unknown package and a package without
            // activities both give an empty list; only an empty name gives null.
            activityNames = new ArrayList<String>();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    packageName, PackageManager.GET_ACTIVITIES);
            // packageInfo.activities is null when the package declares no activities, hence the
            // check before looping.
            ActivityInfo activityInfos[] = packageInfo.activities;
            // 没有Activity的包返回null
            if (activityInfos != null) {
                for (ActivityInfo info : activityInfos) {
                    activityNames.add(info.name);
                }
            }
        } catch (NameNotFoundException e) {
            Logger.error("pkg:" + packageName + " get activity error", e);
             e.printStackTrace();
        }

        return activityNames;
    }

    /**
     * 判断APP是不是DEBUGABLE
     * 
     * @param packageName 包名
     * @return boolean
     */
    public boolean isDebuggable(String packageName) {
        if (contextRef == null || contextRef.get() == null) {
            contextRef = new WeakReference<Context>(
                    LauncherApplication.getContext());
        }
        // False for an empty name and, through the catch below, for a package that is not
        // installed.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager packageManager = contextRef.get().getPackageManager();
        List<String> activityNames = null;
        boolean isDebugable = false;
        try {
            activityNames = new ArrayList<String>();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    packageName, PackageManager.GET_ACTIVITIES);
            // The debuggable bit of the application's flags decides the answer; any set bit there
            // yields true.
            isDebugable = (0 != (packageInfo.applicationInfo.flags
                    & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (NameNotFoundException e) {
            Logger.error("pkg:" + packageName + " get activity error", e);
             e.printStackTrace();
        }
        return isDebugable;
    }

    /**
     * 是否是launcher应用
     * 
     * @param packageName 包名
     */
    public boolean isLauncherApp(String packageName) {
        if (contextRef == null || contextRef.get() == null) {
            contextRef = new WeakReference<Context>(
                    LauncherApplication.getContext());
        }
        PackageManager packageManager = contextRef.get().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Finds every activity that handles ACTION_MAIN with CATEGORY_LAUNCHER, which are the
        // entries a home screen lists.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        for (int i = 0; i < list.size(); i++) {
            ResolveInfo info = list.get(i);
            // Returns true on the first match; a null packageName never equals a real name, so it
            // gives false.
            if (info.activityInfo.packageName.equals(packageName)) {
                Log.e("", "" + info.activityInfo.name);
                return true;
            }
        }
        return false;
    }

    /**
     * 获取App摘要信息
     * 
     * @param packageName 包名
     */
    public String[] getAppSummary(String packageName) {
        String[] versionInfos = null;
        try {
            if (contextRef == null || contextRef.get() == null) {
                contextRef = new WeakReference<Context>(
                        LauncherApplication.getContext());
            }
            PackageManager packageManager = contextRef.get().getPackageManager();
            // Three separate getPackageInfo calls fetch the same package; an unknown name throws
            // NameNotFoundException here, and the catch leaves the result null.
            String appVersionName = packageManager.getPackageInfo(packageName, 0).versionName;
            int versionCode = packageManager.getPackageInfo(packageName, 0).versionCode;
            String appLabel = packageManager.getPackageInfo(packageName, 0).applicationInfo
                    .loadLabel(packageManager).toString();
            // Fixed order: index 0 is the label, 1 the versionName, 2 the versionCode as decimal
            // text, for example {"Notes", "2.1", "42"}.
            versionInfos = new String[] { appLabel, appVersionName,
                    String.valueOf(versionCode) };
        } catch (Exception e) {
             // Any exception leaves versionInfos null, so callers must check before indexing.
             e.printStackTrace();
        }
        return versionInfos;
    }

}
