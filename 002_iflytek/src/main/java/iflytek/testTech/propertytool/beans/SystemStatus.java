/*
 * Holds a point-in-time snapshot of system state (battery, network type, Wi-Fi strength, IP,
 * location, app and service counts, memory use) and formats it as a labelled text block. Unlike
 * DeviceInfo, its fields belong to each instance. Values are only stored and displayed; nothing
 * here computes or checks them.
 */
package iflytek.testTech.propertytool.beans;

public class SystemStatus {
    private int wifiStrength;//wifi强度
    private int battery;//电量
    private String networkType;//网络类型
    private String subNetworkType;//子网络类型
    private String ip;
    /**
     * Free-form text; no latitude or longitude formatting is applied here.
     */
    private String location;//经纬度
    private int appCount;//应用个数
    private int serviceCount;//服务个数
    /**
     * Boxed Long, so it can be null; toDisplayString then prints null followed by the M suffix.
     */
    private Long usedMemory;//已用内存
    /**
     * Whole-number percentage with no range check, so values outside 0 to 100 pass through
     * unchanged.
     */
    private int usedMemoryPercent;//已用内存占比

    public int getWifiStrength() {
        return wifiStrength;
    }

    public void setWifiStrength(int wifiStrength) {
        this.wifiStrength = wifiStrength;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getSubNetworkType() {
        return subNetworkType;
    }

    public void setSubNetworkType(String subNetworkType) {
        this.subNetworkType = subNetworkType;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getAppCount() {
        return appCount;
    }

    public void setAppCount(int appCount) {
        this.appCount = appCount;
    }

    public int getServiceCount() {
        return serviceCount;
    }

    public void setServiceCount(int serviceCount) {
        this.serviceCount = serviceCount;
    }

    public Long getUsedMemory() {
        return usedMemory;
    }

    public void setUsedMemory(Long usedMemory) {
        this.usedMemory = usedMemory;
    }

    public int getUsedMemoryPercent() {
        return usedMemoryPercent;
    }

    public void setUsedMemoryPercent(int usedMemoryPercent) {
        this.usedMemoryPercent = usedMemoryPercent;
    }

    /**
     * Emits one line per field of label, tab, colon, tab, value, each ended by CRLF; the text
     * starts with a CRLF and the last line has none. Units are added as suffixes: battery gets
     * "%", used memory "M" and its share "%", e.g. battery 85 and used memory 1200 print as 85%
     * and 1200M. Wi-Fi strength is printed as a bare int.
     */
    public String toDisplayString() {
        StringBuilder builder = new StringBuilder();
        builder.append("\r\n").append("电量").append("\t").append(":")
                .append("\t").append(getBattery() + "%").append("\r\n")
                .append("网络类型").append("\t").append(":")
                .append("\t").append(getNetworkType()).append("\r\n")
                .append("子网类型").append("\t").append(":")
                .append("\t").append(getSubNetworkType()).append("\r\n")
                .append("wifi强度").append("\t").append(":")
                .append("\t").append(getWifiStrength()).append("\r\n")
                .append("IP").append("\t").append(":")
                .append("\t").append(getIp()).append("\r\n")
                .append("经纬度").append("\t").append(":")
                .append("\t").append(getLocation()).append("\r\n")
                .append("应用个数").append("\t").append(":")
                .append("\t").append(Integer.toString(getAppCount())).append("\r\n")
                .append("服务个数").append("\t").append(":")
                .append("\t").append(Integer.toString(getServiceCount())).append("\r\n")
                .append("已用内存").append("\t").append(":")
                .append("\t").append(getUsedMemory()).append("M").append("\r\n")
                .append("已用内存占比").append("\t").append(":")
                .append("\t").append(getUsedMemoryPercent()).append("%");
        return builder.toString();
    }

}
