package iflytek.testTech.propertytool.tools;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import java.io.File;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.accessibility.CusAccessibilityService;
import iflytek.testTech.propertytool.fragments.ToolFragment;

/** What the tool jobs' tests share: the app's service (CommandReceiver), the Tools list, clicks, waits. */
public class ToolJobs {
    /** Where the phone's stand-ins (stubs/device) keep their state. */
    public static final File DEVICE = new File(System.getenv("ITEST_DEVICE_DIR"));

    /** The Tools tab: ToolFragment shown in an activity; its list. */
    public static ListView toolList() {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ToolFragment()).commitNow();
        return host.findViewById(R.id.plugin_list);
    }

    /** The accessibility service is on, as the tools that ask for it need. */
    public static void grantAccessibility() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(RuntimeEnvironment.getApplication(), CusAccessibilityService.class).flattenToString());
    }

    public static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }
}
