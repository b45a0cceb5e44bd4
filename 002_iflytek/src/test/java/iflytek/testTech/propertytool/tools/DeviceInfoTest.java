/*
 * Opens DeviceBaseInfoActivity and DeviceTestInfoActivity under Robolectric and waits for each
 * form to show values. Those values come from Build, or from the shadowed ActivityManager, a
 * sticky battery broadcast and the shadowed TelephonyManager. Each test then presses confirm and
 * polls the text file the screen writes under appDir. Each export is deleted first, so a file from
 * an earlier run cannot satisfy the wait.
 */
package iflytek.testTech.propertytool.tools;

import static iflytek.testTech.propertytool.tools.ToolJobs.click;
import static iflytek.testTech.propertytool.tools.ToolJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.activity.DeviceBaseInfoActivity;
import iflytek.testTech.propertytool.activity.DeviceTestInfoActivity;
import iflytek.testTech.propertytool.config.AppConfig;

/** Device information and device status: the forms fill and the export writes them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void baseInfoFillsAndExports() throws Exception {
        DeviceBaseInfoActivity screen = Robolectric.setupActivity(DeviceBaseInfoActivity.class);
        TextView model = screen.findViewById(R.id.Model);
        // The model field is waited for first, so the export has filled values to write.
        waitFor(() -> Build.MODEL.equals(model.getText().toString()));
        File export = new File(AppConfig.appDir, "设备基本信息.txt");
        export.delete();
        click(screen, R.id.app_confirm);
        waitFor(() -> export.exists() && read(export).contains("手机型号\t:\t" + Build.MODEL));
    }

    @Test
    public void statusFillsAndExports() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the phone's memory: its size from /proc/meminfo, 3072 MB of it in use as ActivityManager says
        long total = Long.parseLong(Files.readAllLines(new File("/proc/meminfo").toPath()).get(0).replaceAll("\\D", "")) << 10;
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Available memory is the total less exactly 3072 MB, so used memory is 3072M whatever the
        // host's size.
        memory.availMem = total - (3072L << 20);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // Level 45 of scale 50 gives 45 * 100 / 50 = 90%, the value asserted below.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
        // EDGE is a 2G network type, so the subnet field shows NETWORK_2G.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);

        DeviceTestInfoActivity screen = Robolectric.setupActivity(DeviceTestInfoActivity.class);
        TextView used = screen.findViewById(R.id.UsedMemoryRate);
        // Integer division, e.g. 3072 MB of a 16 GB total: 3221225472 * 100 / 17179869184 = 18,
        // shown as "18%".
        waitFor(() -> ((3072L << 20) * 100 / total + "%").equals(used.getText().toString()));
        assertEquals("3072M", ((TextView) screen.findViewById(R.id.UsedMemory)).getText().toString());
        assertEquals("90%", ((TextView) screen.findViewById(R.id.BatteryLevel)).getText().toString());
        assertEquals("NETWORK_2G", ((TextView) screen.findViewById(R.id.SubnetType)).getText().toString());
        File export = new File(AppConfig.appDir, "设备动态信息.txt");
        export.delete();
        click(screen, R.id.app_confirm);
        waitFor(() -> export.exists() && read(export).contains("3072"));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
