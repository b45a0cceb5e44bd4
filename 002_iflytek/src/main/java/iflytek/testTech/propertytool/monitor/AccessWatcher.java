/*
 * Process-wide dispatcher of accessibility events: observers register with a comma-separated list
 * of package names, and notifyObserver passes each event to every observer whose list holds the
 * event's package or "overall". The single instance is created lazily under a class lock and
 * discarded by shutDown.
 */
package iflytek.testTech.propertytool.monitor;

import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import iflytek.testTech.propertytool.beans.AccessEventBean;
import iflytek.testTech.propertytool.monitor.interfaces.AccessObserver;
import iflytek.testTech.propertytool.monitor.interfaces.AccessObserverable;
import iflytek.testTech.propertytool.util.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 说明：辅助功能事件分发，把CusAccessibilityService收到的事件交给关注该应用的观察者
 * （注册的包名列表含该应用，或为"overall"）
 **/
public class AccessWatcher implements AccessObserverable<String, Integer, Long, AccessibilityNodeInfo> {
    private static AccessWatcher accessWatcher = null;

    /**
     * 观察者及其注册的包名列表
     */
    private Map<AccessObserver, List<String>> observers = new ConcurrentHashMap<>();

    private AccessWatcher() {
    }

    /**
     * Like PidWatcher, shutDown resets the instance, so the next call builds a new one.
     */
    public static AccessWatcher newInstance() {
        if (accessWatcher == null) {
            synchronized (AccessWatcher.class) {
                if (accessWatcher == null) {
                    accessWatcher = new AccessWatcher();
                }
            }
        }
        return accessWatcher;
    }

    /**
     * @param pkg       事件所属应用
     * @param eventType AccessibilityEvent的事件类型
     * @param eventTime 事件时间（毫秒）
     * @param node      事件来源控件
     */
    @Override
    public void notifyObserver(String pkg, Integer eventType, Long eventTime, AccessibilityNodeInfo node) {
        AccessEventBean bean = null;
        // The ConcurrentHashMap lets observers be added or removed while events are being
        // dispatched.
        for (Map.Entry<AccessObserver, List<String>> entry : observers.entrySet()) {
            if (!entry.getValue().contains(pkg) && !entry.getValue().contains("overall")) {
                continue;
            }
            // One bean is built lazily and shared by all matching observers; none is built when no
            // observer matches.
            if (bean == null) {
                bean = new AccessEventBean();
                bean.setEventTime(eventTime);
                bean.setEventType(AccessibilityEvent.eventTypeToString(eventType));
                bean.putExtra("accessibilityType", eventType);
                bean.putExtra("accessibilityNode", node);
            }
            entry.getKey().update(bean);
        }
    }

    @Override
    public void registerObserver(String pkgs, AccessObserver observer) {
        Logger.info("AccessWatcher调用了registerObserver：" + pkgs);
        // Registering the same observer again replaces its list. The split does not trim, so "a,
        // b" yields " b", which does not match "b". pkgs and observer must be non-null, because
        // split and ConcurrentHashMap reject null.
        observers.put(observer, Arrays.asList(pkgs.split(",")));
    }

    @Override
    public void removeObserver(AccessObserver observer) {
        observers.remove(observer);
    }

    @Override
    public void shutDown() {
        // Both the observers and the instance are dropped, so observers must register again with
        // the next instance.
        synchronized (AccessWatcher.class) {
            observers.clear();
            accessWatcher = null;
        }
    }
}
