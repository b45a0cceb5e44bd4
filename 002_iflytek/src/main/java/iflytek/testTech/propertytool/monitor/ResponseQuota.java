/*
 * Measures how quickly the UI reacts to a click, using accessibility events that AccessWatcher
 * pushes through update. A click at least 500 ms after the last accepted one resets the timing
 * record and arms restartFlag. The next window or content change sets the response point, and
 * later changes within 3000 ms of the previous one move the refresh point forward. The windowId
 * and sourceId fields of EventsResponseType serve as these two timestamps, measured from
 * eventTime. getQuotaResult returns the last update time, the response and refresh in ms, and the
 * node text plus the event type.
 */
package iflytek.testTech.propertytool.monitor;

import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import iflytek.testTech.propertytool.beans.AccessEventBean;
import iflytek.testTech.propertytool.beans.EventsResponseType;
import iflytek.testTech.propertytool.util.Logger;
import iflytek.testTech.propertytool.util.MiscUtils;
import iflytek.testTech.propertytool.monitor.interfaces.AccessObserver;
import iflytek.testTech.propertytool.monitor.interfaces.Quota;

import java.util.Locale;

/**
 * 说明：监控应用响应速度的类
 **/

public class ResponseQuota implements AccessObserver<AccessEventBean>, Quota<String[]> {
    /**
     * Time of the last update call, including events that are then ignored.
     */
    private long sendTime;
    private AccessWatcher accessWatcher;
    private EventsResponseType eventResponse = new EventsResponseType();
    /**
     * Set by an accepted click and consumed by the first window or content change after it.
     */
    private volatile boolean restartFlag = false;
    /**
     * Both stay -1 until the first event that carries a type.
     */
    private long response = -1;
    private long refresh= -1;
    private String extra ;

    @Override
    public void start(String configPkg) {
        // stop drops the event holder, so a start after it needs a new one.
        eventResponse = new EventsResponseType();
        if (accessWatcher == null) {
            accessWatcher = AccessWatcher.newInstance();
        }
        accessWatcher.registerObserver(configPkg, this);
    }

    @Override
    public void stop() {
        synchronized (ResponseQuota.class) {
            if (accessWatcher != null) {
                accessWatcher.removeObserver(this);
                accessWatcher.shutDown();
                accessWatcher = null;
            }
            eventResponse = null;
        }
    }

    @Override
    public long getRefreshFrequency() {
        // Polled every 250 ms.
        return 250L;
    }

    /**
     * Nothing to reset, so values persist across clear.
     */
    @Override
    public void clear() {

    }

    @Override
    public String[] getQuotaResult() {
        synchronized (ResponseQuota.class){
            // Before any event, the time is formatted from 0 and extra is null.
            return new String[] {MiscUtils.formatTime(sendTime), String.valueOf(response), String.valueOf(refresh), extra};
        }
    }

    @Override
    public void update(AccessEventBean t) {
        synchronized (ResponseQuota.class){
            // Set before the checks, so even ignored events move the reported time.
            sendTime = System.currentTimeMillis();
            if(t == null) {
                Logger.info("收到空EventBean");
                return;
            }

            if (t.getExtra("accessibilityType") == null) {
                Logger.info(String.format("收到的EventBean不包含AccessibilityType信息，无法处理，%s", t));
                return;
            }else {
                Logger.debug(String.format("收到辅助功能事件, %s", t));
            }

            // The type extra must be an Integer, or the cast throws.
            switch ((Integer) t.getExtra("accessibilityType")) {
                case AccessibilityEvent.TYPE_VIEW_CLICKED:
                    processClickEvent(t.getEventTime());
                    break;
                case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
                case AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED:
                    processContentChange(t.getEventTime());
                    break;
                // Other event types fall through and still recompute the figures below.
                default:
            }

            AccessibilityNodeInfo nodeInfo = (AccessibilityNodeInfo) t.getExtra("accessibilityNode");
            String text = (nodeInfo == null || nodeInfo.getText() == null) ? "" : nodeInfo.getText().toString();
            // For example, a click at 10000 followed by changes at 10320, 10500 and 10900 gives
            // response 320 and refresh 900.
            response = eventResponse.getWindowId() - eventResponse.getEventTime();
            refresh = eventResponse.getSourceId() - eventResponse.getEventTime();
            extra = text + eventResponse.getEventType();

            Logger.debug(String.format(Locale.CHINA, "响应： [%d::%d]", response, refresh));
        }

    }

    private void processClickEvent(long eventTime) {
        // Clicks within 500 ms of the last accepted click are ignored as repeats.
        if (eventTime - eventResponse.getEventTime() >= 500) {
            eventResponse.setEventTime(eventTime);
            eventResponse.setWindowId(eventTime);
            eventResponse.setSourceId(eventTime);
            restartFlag = true;
        }
    }

    private void processContentChange(long eventTime) {
        if (restartFlag) {
            eventResponse.setWindowId(eventTime);
            eventResponse.setSourceId(eventTime);
            restartFlag = false;
        } else if (eventTime - eventResponse.getSourceId() < 3000) {
            eventResponse.setSourceId(eventTime);
        }
    }
}
