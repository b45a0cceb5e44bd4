/*
 * Application entry point: it sets up PrefsCache, exposes the instance as a static context, and
 * tracks open activities through lifecycle callbacks so the orientation setting can reach all of
 * them. Created and resumed activities join the list and get the current orientation; finishing
 * activities leave on pause and the rest leave on destroy. orientationOption applies the setting
 * again to every tracked activity.
 */
package iflytek.testTech.propertytool.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import iflytek.testTech.propertytool.util.PrefsCache;

/**
 * 应用入口
 */
public class LauncherApplication extends Application {
    /**
     * Set in onCreate; getContext and getInstance return null before that.
     */
    private static LauncherApplication instance;

    /**
     * 已打开的界面，屏幕方向设置作用于这些界面
     */
    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // 其他类（如FileHelper）初始化时就会读取配置，必须最先初始化
        PrefsCache.init(this);
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                notifyCreate(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                notifyResume(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                notifyPause(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                notifyDestroy(activity);
            }
        });
    }

    public static Context getContext() {
        return instance;
    }

    public static LauncherApplication getInstance() {
        return instance;
    }

    public void notifyCreate(Activity activity) {
        // The contains check keeps each activity in the list only once, since both create and
        // resume add it.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
        applyOrientation(activity);
    }

    public void notifyResume(Activity activity) {
        // Applying the orientation again on resume picks up any change to the setting made while
        // this activity was in the background.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
        applyOrientation(activity);
    }

    public void notifyPause(Activity activity) {
        // 正在关闭的界面不再调整方向
        if (activity.isFinishing()) {
            activities.remove(activity);
        }
    }

    public void notifyDestroy(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 按配置orientation（0竖屏，1横屏）设置所有已打开界面的方向
     */
    public void orientationOption() {
        // Iterates over a copy, so the loop is unaffected if the list changes while it runs.
        for (Activity activity : new ArrayList<>(activities)) {
            applyOrientation(activity);
        }
    }

    private void applyOrientation(Activity activity) {
        // A value of 1 gives landscape; any other value gives portrait.
        activity.setRequestedOrientation(PrefsCache.getInt("orientation", 0) == 1
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
