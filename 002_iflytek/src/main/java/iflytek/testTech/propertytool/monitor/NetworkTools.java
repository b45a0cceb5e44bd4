/*
 * Tracks one uid's network traffic. Each getAppResult reads the uid's receive and send byte
 * counters and fixes the cumulative start point on the first call or after trigger. It derives
 * rates from the previous call's bytes and elapsedRealtime. Counters come from TrafficStats, or,
 * when that reports UNSUPPORTED, from /proc/net/xt_qtaguid/stats fetched through SocketClient.
 */
package iflytek.testTech.propertytool.monitor;

import android.net.TrafficStats;
import android.os.SystemClock;

import iflytek.testTech.propertytool.tools.SocketClient;

/**
 * 说明：单个应用（uid）的流量统计。
 * getAppResult返回{下载速率, 累计下载, 上传速率, 累计上传}，速率为字节/毫秒，累计为KB（自开始或trigger起）。
 **/
public class NetworkTools {
    private long startRx = -1;
    private long startTx = -1;
    private long lastRx = -1;
    private long lastTx = -1;
    private long lastTime;

    /**
     * 以当前流量为新的累计起点
     */
    public void trigger() {
        // lastRx and lastTx are kept, so rates continue across a trigger; only the totals restart.
        startRx = -1;
        startTx = -1;
    }

    public float[] getAppResult(int uid) {
        long[] bytes = getUidBytes(uid);
        long now = SystemClock.elapsedRealtime();
        if (startRx < 0) {
            startRx = bytes[0];
            startTx = bytes[1];
        }
        float rxRate = 0;
        float txRate = 0;
        // The first call has no previous sample, so its rates are 0. Example: 5120 more bytes over
        // 1000 ms gives 5.12.
        if (lastRx >= 0 && now > lastTime) {
            rxRate = (bytes[0] - lastRx) / (float) (now - lastTime);
            txRate = (bytes[1] - lastTx) / (float) (now - lastTime);
        }
        lastRx = bytes[0];
        lastTx = bytes[1];
        lastTime = now;
        // Totals in KB, e.g. 2048 bytes since the start point gives 2.0.
        return new float[]{rxRate, (bytes[0] - startRx) / 1024f, txRate, (bytes[1] - startTx) / 1024f};
    }

    /**
     * 应用的{接收, 发送}字节数。7.0起TrafficStats只统计本应用，其他应用经Assist服务读取xt_qtaguid统计
     */
    private long[] getUidBytes(int uid) {
        long rx = TrafficStats.getUidRxBytes(uid);
        long tx = TrafficStats.getUidTxBytes(uid);
        if (rx != TrafficStats.UNSUPPORTED && tx != TrafficStats.UNSUPPORTED) {
            return new long[]{rx, tx};
        }
        rx = 0;
        tx = 0;
        // idx iface acct_tag_hex uid_tag_int cnt_set rx_bytes rx_packets tx_bytes tx_packets ...
        String stats = SocketClient.sendCommand("cmd:cat /proc/net/xt_qtaguid/stats");
        for (String line : stats.split("\n")) {
            String[] items = line.trim().split("\\s+");
            // Sums only tag 0x0 rows of this uid, across its counter sets; tagged rows are skipped
            // so their bytes aren't counted twice.
            if (items.length > 7 && "0x0".equals(items[2]) && String.valueOf(uid).equals(items[3])) {
                rx += Long.parseLong(items[5]);
                tx += Long.parseLong(items[7]);
            }
        }
        return new long[]{rx, tx};
    }
}
