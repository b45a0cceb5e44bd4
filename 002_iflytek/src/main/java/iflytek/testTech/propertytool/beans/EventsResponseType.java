/*
 * Carries an accessibility event's time, window id, source id, type and source node across a
 * Parcel. writeToParcel and the CREATOR's readFromParcel must use the same order (source node,
 * type, time, window id, source id), or values come back in the wrong fields.
 */
package iflytek.testTech.propertytool.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.accessibility.AccessibilityNodeInfo;

public class EventsResponseType implements Parcelable {
    long eventTime = 0;
    long windowId = 0;
    long sourceId = 0;
    AccessibilityNodeInfo source;
    String eventType;

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public long getWindowId() {
        return windowId;
    }

    public void setWindowId(long windowId) {
        this.windowId = windowId;
    }

    public long getSourceId() {
        return sourceId;
    }

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }

    public String getEventType() {
        return eventType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // PARCELABLE_WRITE_RETURN_VALUE is passed on as the flags to the node's own writeToParcel;
        // a null source is written as a null marker and read back as null.
        dest.writeParcelable(source, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeString(eventType);
        dest.writeLong(eventTime);
        dest.writeLong(windowId);
        dest.writeLong(sourceId);
    }

    /**
     * Raw Parcelable.Creator: createFromParcel and newArray return Object and Object[] and forward
     * to the typed helpers below.
     */
    public static final Parcelable.Creator<EventsResponseType> CREATOR = new Parcelable.Creator() {

        @Override
        public Object createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }

        public EventsResponseType readFromParcel(Parcel source) {
            EventsResponseType unit = new EventsResponseType();

            // AccessibilityNodeInfo's class loader is passed so the framework can locate the
            // node's CREATOR when reading it back.
            unit.source = source.readParcelable(AccessibilityNodeInfo.class.getClassLoader());
            unit.eventType = source.readString();
            unit.eventTime = source.readLong();
            unit.windowId = source.readLong();
            unit.sourceId = source.readLong();

            return unit;
        }

        public EventsResponseType[] createArray(int size) {
            return new EventsResponseType[size];
        }
    };
}
