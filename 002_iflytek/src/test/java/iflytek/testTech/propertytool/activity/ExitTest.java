/*
 * Checks that confirming exit from MainActivity's menu stops two services and ends the process
 * with status 0. The exit ends the JVM, so the one test method has two roles, chosen by a system
 * property. Without the property, it starts a second JVM on the same class path that runs
 * JUnitCore on this class, then reads that JVM's merged output and exit code. With the property,
 * it drives the UI, registers a shutdown hook that prints each stopped service, and confirms the
 * dialog. The parent's checks rest only on what the child prints from that hook.
 */
package iflytek.testTech.propertytool.activity;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.util.PrefsCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Exiting: confirming the exit entry's dialog stops CoreService and the accessibility service, then
 * MainActivity calls System.exit(0). That would end the test JVM, so the test runs itself again in
 * a JVM of its own (same class path) and reads what that one printed and how it ended.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {
    /**
     * Only the presence of this system property is checked; the parent passes it as -D…=1 to mark
     * the child run.
     */
    private static final String CHILD = "itest.exitChild";

    @Test
    public void confirmingExitStopsTheServicesAndEndsTheProcess() throws Exception {
        if (System.getProperty(CHILD) == null) {
            // The java binary comes from the running JVM's java.home. redirectErrorStream merges
            // stderr into stdout, so a single read drains everything and the child cannot stall on
            // an unread stderr pipe.
            Process child = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                    "-D" + CHILD + "=1", "-Drobolectric.usePreinstrumentedJars=false",
                    "-Djava.library.path=" + System.getProperty("java.library.path"), "-cp", System.getProperty("java.class.path"),
                    "org.junit.runner.JUnitCore", ExitTest.class.getName()).redirectErrorStream(true).start();
            // This reads until the child closes its output, which happens when it exits, so
            // waitFor below returns at once.
            String out = IOUtils.toString(child.getInputStream(), StandardCharsets.UTF_8);
            // The output is the failure message, so the child's JUnit report shows up when this
            // fails. A passing run exits 0 through the app's System.exit(0). If the child's test
            // fails instead, JUnitCore exits non-zero.
            assertEquals(out, 0, child.waitFor());
            // getShortClassName gives names relative to the package, which is why both names start
            // with a dot.
            assertTrue(out, out.contains("stopped .core.CoreService") && out.contains("stopped .accessibility.CusAccessibilityService"));
            return;
        }
        final Application app = RuntimeEnvironment.getApplication();
        // With sharedTimes at 1 the exit entry is expected to be visible, and the next lines
        // assert that before clicking it.
        PrefsCache.putInt("sharedTimes", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View exit = main.findViewById(R.id.menu_exit);
        assertEquals(View.VISIBLE, exit.getVisibility());
        exit.performClick();
        // This runs the click's posted work so the confirmation dialog exists before it is
        // fetched.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The hook must be registered before confirming, because System.exit runs shutdown hooks.
        // That is the last point where the stopped services can be read and printed for the
        // parent.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                // This drains the stopService intents recorded by the shadow application, printing
                // one line per service.
                for (Intent stopped; (stopped = shadowOf(app).getNextStoppedService()) != null; ) {
                    System.out.println("stopped " + stopped.getComponent().getShortClassName());
                }
            }
        });
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // This is reached only if the confirmation did not end the process. The failure makes the
        // child exit non-zero, and the parent's exit-code assertion catches it.
        fail("the process did not end");
    }
}
