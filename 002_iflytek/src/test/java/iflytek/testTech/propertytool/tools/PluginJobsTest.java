/*
 * Drives the Tools list under Robolectric to check two plug-in flows. Clicking the light or lcd
 * item copies that plug-in's APK from the app's assets into the plug-in directory, installs it
 * through RePlugin and starts its MainActivity. A terminal_action broadcast starts or stops the
 * core service, and that service's lifecycle sets and clears the terminalIsRun preference. Both
 * tests use ToolJobs for the list, the accessibility grant and the looper waits, and PrefsCache
 * for the flags the app reads before acting.
 */
package iflytek.testTech.propertytool.tools;

import static iflytek.testTech.propertytool.tools.ToolJobs.idle;
import static iflytek.testTech.propertytool.tools.ToolJobs.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.qihoo360.replugin.RePlugin;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.io.IOUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import iflytek.testTech.propertytool.TestServers;
import iflytek.testTech.propertytool.beans.MenuItem;
import iflytek.testTech.propertytool.util.FileHelper;
import iflytek.testTech.propertytool.util.PrefsCache;

/** The light and lcd items open their plug-ins; terminal_action runs the htmlServer plug-in's service. */
@RunWith(RobolectricTestRunner.class)
public class PluginJobsTest {

    @Test
    public void lightAndLcdItemsInstallTheirPluginFromTheAssetsAndOpenIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Enabled before the list is built, so a tool that checks for the accessibility service
        // gets past that check on click.
        ToolJobs.grantAccessibility();
        PrefsCache.putInt("sharedTimes", 1);
        ListView tools = ToolJobs.toolList();
        String[][] plugins = {{"light", "iflytek.testTech.plugin.light.MainActivity"}, {"lcd", "iflytek.testTech.plugin.lcd.MainActivity"}};
        for (String[] plugin : plugins) {
            // Deleting any APK an earlier test left behind forces the click to copy it from the
            // assets again, which the byte comparison below then checks.
            new File(FileHelper.pluginDir, plugin[0] + ".apk").delete();
            int position = 0;
            // Scans the adapter for the item whose subtitle is the plug-in name; there is no upper
            // bound, so the item must exist in the list.
            while (!plugin[0].equals(((MenuItem) tools.getAdapter().getItem(position)).getSubtitle())) {
                position++;
            }
            // Passing a null view, with the position also used as the id, is enough to reach the
            // list's item click listener.
            tools.performItemClick(null, position, position);
            // Installation finishes off the main thread, so the test idles the looper and polls
            // for the success toast; reset keeps this toast from satisfying the next plug-in's
            // wait.
            waitFor(() -> ShadowToast.showedToast("插件安装成功"));
            ShadowToast.reset();
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only its own plug-in's launch.
            assertEquals(plugin[1], shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertTrue(RePlugin.isPluginInstalled(plugin[0]));
            // Byte-for-byte equality shows that the file in the plug-in directory is the asset
            // copy.
            assertArrayEquals(IOUtils.toByteArray(app.getAssets().open("external/" + plugin[0] + ".apk")),
                    Files.readAllBytes(new File(FileHelper.pluginDir, plugin[0] + ".apk").toPath()));
        }
    }

    @Test
    public void terminalActionStartsTheTerminalAndTheToolsFollowItsState() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestServers.startCore();
        // The returned list is unused; the call is made for the fragment it creates, which the
        // broadcasts below depend on.
        ToolJobs.toolList();
        // Starting from false means the later true reading can only come from the service.
        PrefsCache.putBoolean("terminalIsRun", false);
        app.sendBroadcast(new Intent("terminal_action").putExtra("open", true));
        // peek leaves the intent queued, so getNextStartedService below can still take it.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.testTech.propertytool.server.CoreService", started.getComponent().getClassName());

        // the system runs the service the intent names
        ServiceController<com.testTech.propertytool.server.CoreService> terminal =
                Robolectric.buildService(com.testTech.propertytool.server.CoreService.class, started).create().startCommand(0, 1);
        // Runs what the service posted to the main looper before the flag is read.
        idle();
        assertTrue(PrefsCache.getBoolean("terminalIsRun", false));

        // With open set to false the broadcast stops the service; the stopped-service check
        // confirms it names the same component that was started.
        app.sendBroadcast(new Intent("terminal_action").putExtra("open", false));
        idle();
        assertEquals(started.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
        // The shadow only records the stop, so the service is destroyed by hand to run its
        // teardown, which is what clears the flag.
        terminal.destroy();
        idle();
        assertFalse(PrefsCache.getBoolean("terminalIsRun", false));
    }
}
