/*
 * Samples a device temperature every 200 ms as a [time, degrees to one decimal] pair, using shell
 * commands sent through SocketClient. getQuotaResult first reads thermal zone 0, which reports
 * millidegrees. After its first failure it sets thermalReadFailed and from then on reads the
 * battery temperature from dumpsys instead. start, stop and clear do nothing, so no call order is
 * needed. getCpuTemp reads the same thermal file directly from the app's own process rather than
 * through the socket.
 */
package iflytek.testTech.propertytool.monitor;

import iflytek.testTech.propertytool.monitor.interfaces.Quota;
import iflytek.testTech.propertytool.tools.SocketClient;
import iflytek.testTech.propertytool.util.Logger;
import iflytek.testTech.propertytool.util.MiscUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class CpuTempQuota implements Quota<String[]> {
    /**
     * Set by the first thermal read error and never reset, so the switch to battery temperature
     * lasts for the object's whole life.
     */
    private boolean thermalReadFailed;

    @Override
    public void start(String pkgName) {

    }

    @Override
    public void stop() {

    }

    @Override
    public long getRefreshFrequency() {
        return 200L;
    }

    @Override
    public void clear() {

    }

    @Override
    public String[] getQuotaResult() {
        String[] result;
        float cpuTemp = 0;
        try {
            if(!thermalReadFailed) {
                String tp = SocketClient.sendCommand("cmd:cat /sys/class/thermal/thermal_zone0/temp").trim();
                // Thermal zone values are in millidegrees, so "45000" gives 45.0; a non-numeric
                // reply throws into the catch below.
                cpuTemp = Integer.parseInt(tp) / 1000f;
            }else{
                cpuTemp = getBatteryTemperature();
            }
        }catch (Exception e){
            thermalReadFailed = true;
            // The fallback runs inside the catch, so a parse error from it propagates out of
            // getQuotaResult.
            cpuTemp = getBatteryTemperature();
            Logger.error("cat /sys/class/thermal/thermal_zone0/temp error", e);

        }
        result = new String[]{
                MiscUtils.formatTime(System.currentTimeMillis()),
                String.format("%.1f", cpuTemp)
        };
        return result;
    }

    private float getBatteryTemperature(){
        String output = SocketClient.sendCommand("cmd:dumpsys battery | grep temperature");
        String[] lines = output.split("\n");
        float temperature = 0;
        for (String line : lines) {
            String trimLine = line.trim();
            // Splits on whitespace, so "temperature: 310" yields 310 tenths of a degree, which is
            // 31.0; the last line with two or more fields wins, and 0 is returned if no line has
            // them.
            String[] tmp = trimLine.split("\\s+");
            if (tmp.length > 1) {
                temperature = Integer.parseInt(tmp[1]) / 10f;
            }
        }
        return temperature;
    }
    @Deprecated
    public float getCpuTemp() {
        float temp = 0;
        BufferedReader bf = null;
        File file = new File("/sys/class/thermal/thermal_zone0/temp");
        FileReader fr = null;
        try {
            fr = new FileReader(file);
            bf = new BufferedReader(fr, 8 * 1024);

            String content = null;
            while ((content = bf.readLine()) != null) {
                content = content.trim();
                // The last line read decides the value; an empty line yields -1, as does any read
                // or parse error.
                if (content.length() < 1) {
                    temp = -1;
                }else {
                    temp = Integer.parseInt(content.trim()) / 1000f;
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
            Logger.warn("读取文件/sys/class/thermal/thermal_zone0/temp");
            temp = -1;
        } finally {
            if(fr != null){
                try {
                    fr.close();
                } catch (Exception e) {
                    Logger.error(e.getMessage(), e);
                }
            }
            if(bf != null){
                try {
                    bf.close();
                } catch (Exception e) {
                    Logger.error(e.getMessage(), e);
                }

            }
        }
        return temp;

    }
}
