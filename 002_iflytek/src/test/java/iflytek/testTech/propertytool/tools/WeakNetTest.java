/*
 * Checks that the weak-network screen turns each seek-bar preset, and a custom upload and loss
 * setting, into iptables DROP rules, and that stopping removes them. The rules file under the
 * device directory holds what the iptables command wrote, so rules() reads it as the current rule
 * set and returns empty text when the file is absent. startStop clicks the single toggle button
 * twice and checks the toast, the rules, the button label and that the button is enabled again.
 * The last step takes root away, and the @After method restores it for later tests.
 */
package iflytek.testTech.propertytool.tools;

import static iflytek.testTech.propertytool.tools.ToolJobs.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.TestServers;
import iflytek.testTech.propertytool.activity.WeakNetActivity;
import iflytek.testTech.propertytool.util.PrefsCache;
import iflytek.testTech.propertytool.util.RootUtil;

/**
 * Weak network: on a rooted phone (stubs/device's su) the screen's presets and its custom limit
 * become iptables rules (kept by stubs/device's iptables), stopping flushes them.
 */
@RunWith(RobolectricTestRunner.class)
public class WeakNetTest {
    /**
     * Written by the device's iptables command; a missing file means no rules are in place.
     */
    private static final File RULES = new File(ToolJobs.DEVICE, "iptables");
    /**
     * While this marker file exists, su is refused, and the screen reports that as a phone without
     * root.
     */
    private static final File NO_ROOT = new File(ToolJobs.DEVICE, "su.denied");

    @After
    public void rootAgain() {
        NO_ROOT.delete();
        // RootUtil holds on to its earlier answer, so it is asked again after the marker is
        // deleted; otherwise the next test would still see a denied su.
        RootUtil.refresh();
    }

    @Test
    public void presetsAndCustomLimitBecomeIptablesRulesAndStopFlushesThem() throws Exception {
        TestServers.startCore();
        PrefsCache.putBoolean("isOpen", false);
        PrefsCache.putInt("WeakSeekProgress", 3);
        WeakNetActivity screen = Robolectric.setupActivity(WeakNetActivity.class);
        SeekBar level = screen.findViewById(R.id.seek_weaknet_level);
        // limit: speed / 1.3 packets a second; loss: percent * 0.01f, as the float prints
        String[][] presets = {
                {"7", "0.5"},
                {"15", "0.099999994"},
                {"30", "0.049999997"}};
        // Seek positions 0, 1 and 2 select the three table rows. For example, position 0 must give
        // probability 0.5 and 7/s for both the OUTPUT iTest_up pair and the INPUT iTest_down pair.
        for (int preset = 0; preset < presets.length; preset++) {
            level.setProgress(preset);
            startStop(screen, "OUTPUT -m statistic --mode random --probability " + presets[preset][1] + " -j DROP\n"
                    + "OUTPUT -m hashlimit --hashlimit-name iTest_up --hashlimit-above " + presets[preset][0] + "/s -j DROP\n"
                    + "INPUT -m statistic --mode random --probability " + presets[preset][1] + " -j DROP\n"
                    + "INPUT -m hashlimit --hashlimit-name iTest_down --hashlimit-above " + presets[preset][0] + "/s -j DROP\n");
        }

        // 自定义: upload 13 KB/s, no download limit, 30 % loss
        click(screen, R.id.img_weaknet_define);
        // The custom dialog lives in a DialogFragment tagged define, and its Dialog holds the
        // input fields.
        Dialog dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("define")).getDialog();
        ((EditText) dialog.findViewById(R.id.edt_weaknet_define_upload)).setText("13");
        ((EditText) dialog.findViewById(R.id.edt_weaknet_define_drop)).setText("30");
        // Confirming stores the custom values: 13 / 1.3 gives 10/s upload, and 30 * 0.01f prints
        // as 0.29999998; with no download value entered, no iTest_down hashlimit line is expected.
        dialog.findViewById(R.id.weaknet_define_btn).performClick();
        startStop(screen, "OUTPUT -m statistic --mode random --probability 0.29999998 -j DROP\n"
                + "OUTPUT -m hashlimit --hashlimit-name iTest_up --hashlimit-above 10/s -j DROP\n"
                + "INPUT -m statistic --mode random --probability 0.29999998 -j DROP\n");

        // From here on su fails, so the start click must show the no-root toast and leave the
        // rules file empty.
        NO_ROOT.createNewFile();
        click(screen, R.id.btn_tool_weaknet);
        assertEquals("此手机不支持弱网工具，请root", ShadowToast.getTextOfLatestToast());
        assertEquals("", rules());
    }

    /**
     * One full cycle on the toggle button: start, check the expected rules and the stop label,
     * then stop and check that the rules are flushed and the button is usable again.
     */
    private static void startStop(WeakNetActivity screen, String rules) throws Exception {
        click(screen, R.id.btn_tool_weaknet);
        assertEquals("正在打开弱网工具，请稍候。", ShadowToast.getTextOfLatestToast());
        assertEquals(rules, rules());
        // After a start the same button serves as the stop button, so its label changes.
        assertEquals("停止", ((TextView) screen.findViewById(R.id.btn_tool_weaknet)).getText().toString());
        click(screen, R.id.btn_tool_weaknet);
        assertEquals("", rules());
        assertTrue(screen.findViewById(R.id.btn_tool_weaknet).isEnabled());
    }

    private static String rules() throws Exception {
        // Decoded as UTF-8 so the comparison is against the exact text the command wrote.
        return RULES.exists() ? new String(Files.readAllBytes(RULES.toPath()), "UTF-8") : "";
    }
}
