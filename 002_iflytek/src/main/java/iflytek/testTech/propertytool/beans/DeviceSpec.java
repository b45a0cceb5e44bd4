/*
 * Mutable holder for one frame-rate sample of an app screen: package and activity names plus fps
 * and jank figures. All fields are public, so the setters and setAll are a convenience, not the
 * only way to write them.
 */
package iflytek.testTech.propertytool.beans;

public class DeviceSpec {
    public String packageName;
    public String activityName;
    public int fps;
    public int jankCount;
    public int maxJank;
    /**
     * Stored exactly as given; nothing here derives it from jankCount or fps.
     */
    public float jankPercent;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public void setJankCount(int jankCount) {
        this.jankCount = jankCount;
    }

    public void setMaxJank(int maxJank) {
        this.maxJank = maxJank;
    }

    public void setJankPercent(float jankPercent) {
        this.jankPercent = jankPercent;
    }

    /**
     * Argument order follows the field order. Swapping fps, jankCount or maxJank
     * still compiles, since all three are ints.
     */
    public void setAll(String packageName, String activityName, int fps, int jankCount, int maxJank, float jankPercent) {
        setPackageName(packageName);
        setActivityName(activityName);
        setFps(fps);
        setJankCount(jankCount);
        setMaxJank(maxJank);
        setJankPercent(jankPercent);
    }
}
