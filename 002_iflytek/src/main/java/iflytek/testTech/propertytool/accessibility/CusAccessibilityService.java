package iflytek.testTech.propertytool.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

import iflytek.testTech.propertytool.monitor.AccessWatcher;
import iflytek.testTech.propertytool.util.Logger;

/**
 * 辅助功能服务：把点击与界面变化事件交给AccessWatcher，用于统计响应耗时
 */
public class CusAccessibilityService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        switch (event.getEventType()) {
            case AccessibilityEvent.TYPE_VIEW_CLICKED:
            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
            case AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED:
                AccessWatcher.newInstance().notifyObserver(String.valueOf(event.getPackageName()),
                        event.getEventType(), event.getEventTime(), event.getSource());
                break;
            default:
        }
    }

    @Override
    public void onInterrupt() {
        Logger.info("辅助功能服务被中断");
    }
}
