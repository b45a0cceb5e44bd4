/*
 * Tests that run quotas the way CoreModel runs them, reading each getQuotaResult array. The
 * UidTraffic shadow replaces TrafficStats' per-uid counters, but only for uid 10123. startBusy
 * spawns a spinning shell process named BUSY, and the @After method destroys it. Each quota is
 * stopped in finally so no sampling keeps running after a test.
 */
package iflytek.testTech.propertytool.monitor;

import android.content.pm.PackageInfo;
import android.net.TrafficStats;
import android.view.accessibility.AccessibilityEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;

import iflytek.testTech.propertytool.TestServers;
import iflytek.testTech.propertytool.util.PrefsCache;
import iflytek.testTech.propertytool.util.RootUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The quotas as CoreModel runs them; Assist in-process answers the shell lines (stubs/device first on PATH).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = QuotaTest.UidTraffic.class)
public class QuotaTest {
    private static final String BUSY = "com.example.busy";
    private Process busy;

    /** Per-uid counters for one app, as TrafficStats gives them for the app's own uid. */
    @Implements(TrafficStats.class)
    public static class UidTraffic extends ShadowTrafficStats {
        /**
         * Static fields that a test sets to drive the counters; they keep their values across
         * tests in the same JVM.
         */
        static long rx;
        static long tx;

        @Implementation
        protected static long getUidRxBytes(int uid) {
            // Any uid other than 10123 reports UNSUPPORTED.
            return uid == 10123 ? rx : TrafficStats.UNSUPPORTED;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return uid == 10123 ? tx : TrafficStats.UNSUPPORTED;
        }
    }

    /** A busy process whose name (argv[0]) is BUSY, as an app's process is named by its package; its pid. */
    private String startBusy() throws Exception {
        // The first line bash prints is its pid, which exec -a keeps for the renamed spinning sh.
        busy = new ProcessBuilder("bash", "-c", "echo $$; exec -a " + BUSY + " sh -c 'while :; do :; done'").start();
        return new BufferedReader(new InputStreamReader(busy.getInputStream())).readLine();
    }

    @After
    public void stopBusy() {
        if (busy != null) {
            busy.destroy();
        }
    }

    @Test
    public void processLinesAndCpuPercentagesComeFromAssist() throws Exception {
        TestServers.startAssist();
        PrefsCache.putInt("findPids", 0);
        String pid = startBusy();

        boolean found = false;
        // Each process line is split on whitespace; column 1 is the pid and the last column the
        // process name.
        for (String line : RootUtil.getProcessLines(BUSY)) {
            String[] sects = line.trim().split("\\s+");
            found |= sects[1].equals(pid) && sects[sects.length - 1].equals(BUSY);
        }
        assertTrue(found);

        CpuQuota quota = new CpuQuota();
        quota.start(BUSY);
        try {
            String[] result = null;
            // Polls up to 50 times, 200 ms apart, until the app value is no longer "-1".
            for (int i = 0; i < 50 && (result == null || "-1".equals(result[2])); i++) {
                Thread.sleep(200);
                result = quota.getQuotaResult();
            }
            // A further second gives a full measuring interval before the final read.
            Thread.sleep(1000);
            result = quota.getQuotaResult();
            assertNotNull(result);
            assertEquals(3, result.length);
            float system = Float.parseFloat(result[1]);
            float app = Float.parseFloat(result[2]);
            // The app's share must exceed 5 %, may exceed the system total by at most 1 point, and
            // the system total stays within 100.
            assertTrue(result[2], app > 5 && app <= system + 1 && system <= 100);
        } finally {
            quota.stop();
        }
    }

    @Test
    public void responseTimeIsMeasuredAgainAfterAStopAndStart() {
        // A stop followed by a start must leave the quota measuring again.
        ResponseQuota quota = new ResponseQuota();
        quota.start("overall");
        quota.stop();
        quota.start("overall");
        try {
            AccessWatcher.newInstance().notifyObserver(BUSY, AccessibilityEvent.TYPE_VIEW_CLICKED, 1000L, null);
            AccessWatcher.newInstance().notifyObserver(BUSY, AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED, 1200L, null);
            // A click at 1000 and a content change at 1200 give 200 ms.
            assertEquals("200", quota.getQuotaResult()[1]);
        } finally {
            quota.stop();
        }
    }

    @Test
    public void perAppTrafficIsUpRateUpTotalDownRateDownTotal() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.net";
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.uid = 10123;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        NetQuota quota = new NetQuota();
        quota.start(info.packageName);
        try {
            // The uid map tells the quota which uid to read for the package.
            quota.update(null, null, new HashMap<>(Collections.singletonMap(info.packageName, 10123)));
            UidTraffic.rx = 1024;
            UidTraffic.tx = 1024;
            // This read sets the baseline at 1 KB each way.
            quota.getQuotaResult();
            UidTraffic.rx += 2 * 1024;
            UidTraffic.tx += 5 * 1024;
            // CorePresenter reads: up rate, up total (KB), down rate, down total (KB)
            String[] entry = quota.getQuotaResult()[1].split(",");
            // Totals count from the baseline: tx goes from 1 KB to 6 KB, giving an up total of 5,
            // and rx from 1 KB to 3 KB, giving a down total of 2.
            assertEquals("5", entry[1]);
            assertEquals("2", entry[3]);
        } finally {
            quota.stop();
        }
    }
}
