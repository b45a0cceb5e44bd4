/*
 * Holds a snapshot of device properties and renders it as a labelled text block. Every field is
 * static, so each setter writes class-wide state and every instance reads the same values,
 * whichever instance was used to set them. DeviceInfoUtil.collectDeviceInfo fills all nineteen
 * fields through the setters, and toDisplayString reads them back through the getters in a fixed
 * order, one line per property.
 */
package iflytek.testTech.propertytool.beans;

public class DeviceInfo {
    /**
     * Because collectDeviceInfo overwrites every static field on each call, a DeviceInfo obtained
     * earlier shows the values of the most recent collection, not those from when it was made.
     */
    private static String brand;
    private static String model;
    private static String systemName;//系统名称
    private static String bootLoader;
    /**
     * Copied from the PrefsCache entry that DeviceInfoUtil.initSerial stores, so its value depends
     * on initSerial having run before collection.
     */
    private static String serial;
    private static String hardware;
    private static String androidVersion;
    /**
     * Null when DeviceInfoUtil.getCpuModel hit an I/O error reading /proc/cpuinfo; toDisplayString
     * then prints the text null.
     */
    private static String cpuModel;
    /**
     * Number of cpu0 to cpu9 entries under /sys/devices/system/cpu, or 1 when listing that
     * directory throws.
     */
    private static int cpuCount;
    /**
     * The integer parsed from cpu0's cpuinfo_max_freq by DeviceInfoUtil.getCpuMaxFreq, or 0 when
     * that read fails.
     */
    private static int cpuFrequency;
    /**
     * Empty string rather than null when READ_PHONE_STATE is not granted, as
     * DeviceInfoUtil.getImei returns; the same holds for imsi.
     */
    private static String imei;
    private static String imsi;
    /**
     * Kept as text: collectDeviceInfo stores String.valueOf of the long from getMemorySize, e.g.
     * 3814, or "0" when /proc/meminfo could not be read.
     */
    private static String memorySize;//内存大小
    /**
     * Pixel sizes and density come from the Context's resource DisplayMetrics at collection time.
     */
    private static int screenHeight;
    private static int screenWidth;
    private static float screenDensity;
    private static String buildNumber;//系统版本编号
    private static String macAddress;
    private static String operator;//运营商

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        // Assigning a static field through this compiles in Java; the new value is seen through
        // every DeviceInfo instance, not only this one.
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public String getBootLoader() {
        return bootLoader;
    }

    public void setBootLoader(String bootLoader) {
        this.bootLoader = bootLoader;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getHardware() {
        return hardware;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public String getCpuModel() {
        return cpuModel;
    }

    public void setCpuModel(String cpuModel) {
        this.cpuModel = cpuModel;
    }

    public int getCpuCount() {
        return cpuCount;
    }

    public void setCpuCount(int cpuCount) {
        this.cpuCount = cpuCount;
    }

    public int getCpuFrequency() {
        return cpuFrequency;
    }

    public void setCpuFrequency(int cpuFrequency) {
        this.cpuFrequency = cpuFrequency;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getMemorySize() {
        return memorySize;
    }

    public void setMemorySize(String memorySize) {
        this.memorySize = memorySize;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public float getScreenDensity() {
        return screenDensity;
    }

    public void setScreenDensity(float screenDensity) {
        this.screenDensity = screenDensity;
    }

    public String getBuildNumber() {
        return buildNumber;
    }

    public void setBuildNumber(String buildNumber) {
        this.buildNumber = buildNumber;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    /**
     * Each property becomes a line of label, tab, colon, tab, value, ended by CRLF; the text
     * starts with a CRLF and the final operator line has none. Null String fields print as the
     * word null, since StringBuilder.append(String) does that, while the int and float fields go
     * through Integer.toString and Float.toString, so unset ones show 0 or 0.0.
     */
    public String toDisplayString() {
        StringBuilder builder = new StringBuilder();
        builder.append("\r\n").append("手机品牌").append("\t").append(":")
                .append("\t").append(getBrand()).append("\r\n")
                .append("手机型号").append("\t").append(":")
                .append("\t").append(getModel()).append("\r\n")
                .append("系统名称").append("\t").append(":")
                .append("\t").append(getSystemName()).append("\r\n")
                .append("BootLoader").append("\t").append(":")
                .append("\t").append(getBootLoader()).append("\r\n")
                .append("Serial").append("\t").append(":")
                .append("\t").append(getSerial()).append("\r\n")
                .append("HardWare").append("\t").append(":")
                .append("\t").append(getHardware()).append("\r\n")
                .append("安卓版本").append("\t").append(":")
                .append("\t").append(getAndroidVersion()).append("\r\n")
                .append("cpu型号").append("\t").append(":")
                .append("\t").append(getCpuModel()).append("\r\n")
                .append("cpu个数").append("\t").append(":")
                .append("\t").append(Integer.toString(getCpuCount())).append("\r\n")
                .append("cpu频率").append("\t").append(":")
                .append("\t").append(Integer.toString(getCpuFrequency())).append("\r\n")
                .append("IMEI").append("\t").append(":")
                .append("\t").append(getImei()).append("\r\n")
                .append("IMSI").append("\t").append(":")
                .append("\t").append(getImsi()).append("\r\n")
                .append("内存大小").append("\t").append(":")
                .append("\t").append(getMemorySize()).append("\r\n")
                .append("屏幕高度").append("\t").append(":")
                .append("\t").append(Integer.toString(getScreenHeight())).append("\r\n")
                .append("屏幕宽度").append("\t").append(":")
                .append("\t").append(Integer.toString(getScreenWidth())).append("\r\n")
                .append("屏幕密度").append("\t").append(":")
                .append("\t").append(Float.toString(getScreenDensity())).append("\r\n")
                .append("系统版本编号").append("\t").append(":")
                .append("\t").append(getBuildNumber()).append("\r\n")
                .append("MAC地址").append("\t").append(":")
                .append("\t").append(getMacAddress()).append("\r\n")
                .append("运营商").append("\t").append(":")
                .append("\t").append(getOperator());
        return builder.toString();
    }
}
