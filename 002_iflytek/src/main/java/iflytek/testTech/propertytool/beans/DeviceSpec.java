package iflytek.testTech.propertytool.beans;

/**
 * Fields are public with no getters, so callers read them directly. The setters are plain
 * assignments.
 */
public class DeviceSpec {
    public String modelName;
    public String versionName;
    public int cpuCount;
    public int cpuFrequency;
    public int screenHeight;
    public float screenDensity;

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setCpuCount(int cpuCount) {
        this.cpuCount = cpuCount;
    }

    public void setCpuFrequency(int cpuFrequency) {
        this.cpuFrequency = cpuFrequency;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setScreenDensity(float screenDensity) {
        this.screenDensity = screenDensity;
    }

    /**
     * Argument order follows the field order. Swapping cpuCount, cpuFrequency or screenHeight
     * still compiles, since all three are ints.
     */
    public void setAll(String modelName, String versionName, int cpuCount, int cpuFrequency, int screenHeight, float screenDensity) {
        setModelName(modelName);
        setVersionName(versionName);
        setCpuCount(cpuCount);
        setCpuFrequency(cpuFrequency);
        setScreenHeight(screenHeight);
        setScreenDensity(screenDensity);
    }
}
