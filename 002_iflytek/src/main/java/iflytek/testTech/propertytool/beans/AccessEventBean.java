/*
 * Holds one event record: a type string, a timestamp stored together with the unit it was set in,
 * and a small key-value map of extras. The time is kept in its original unit and converted only
 * when read, so a caller may set it in seconds and read it in milliseconds.
 */
package iflytek.testTech.propertytool.beans;

import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AccessEventBean {
    private String eventType;

    private long eventTime;
    private TimeUnit timeUnit;
    private Map<String, Object> extras = new ArrayMap<>(4);

    public void setEventTime(long eventTime, TimeUnit timeUnit) {
        this.eventTime = eventTime;
        this.timeUnit = timeUnit;
    }

    public void setEventTime(long eventTime) {
        setEventTime(eventTime, TimeUnit.MILLISECONDS);
    }

    public long getEventTime() {
        return getEventTime(TimeUnit.MILLISECONDS);
    }

    public long getEventTime(@NonNull TimeUnit timeUnit) {
        // When the units match, the stored value comes back untouched; otherwise TimeUnit.convert
        // truncates, e.g. 1500 set in MILLISECONDS and read in SECONDS gives 1.
        return timeUnit == this.timeUnit ? eventTime : timeUnit.convert(eventTime, this.timeUnit);
    }

    public void putExtra(String key, Object object) {
        extras.put(key, object);
    }

    @SuppressWarnings("unchecked")
    public <T> T getExtra(String key) {
        return (T) extras.get(key);
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    @Override
    public String toString() {
        return "AccessEventBean{" +
                "eventTime=" + getEventTime() +
                ", eventType='" + eventType + '\'' +
                ", extras=" + extras +
                '}';
    }
}
