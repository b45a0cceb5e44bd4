/*
 * Follows a first and a second app start through BootActivity. The first start runs the permission
 * request, the disclaimer dialog, and the one-second delayed hand-off to login; the second, with a
 * token stored, goes to MainActivity. The test then checks MainActivity's bottom navigator and
 * side menu. Robolectric's main looper is driven by hand, so delayed starts appear only after its
 * clock is advanced. Settings are set in PrefsCache before the test and reset after it, because
 * its cache keeps values between tests. Three helpers read the next started activity, advance one
 * second, and click then idle.
 */
package iflytek.testTech.propertytool.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.TestServers;
import iflytek.testTech.propertytool.util.PrefsCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launch from BootActivity to the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** MainActivity's update check builds the app's API client: point it at the backend stand-in first. */
    @Before
    public void backend() throws Exception {
        TestServers.backend();
        // settings outlive a test in PrefsCache's cache: start as a first launch does
        PrefsCache.putString("token", "");
        // displayAlertInfo true makes the disclaimer show. isStarted false means no monitoring
        // session, so the menu entries open their screens until the test sets it.
        PrefsCache.putBoolean("displayAlertInfo", true);
        PrefsCache.putBoolean("isStarted", false);
    }

    @After
    public void stopped() {
        // The test sets isStarted to true near its end, so it is cleared here for later tests.
        PrefsCache.putBoolean("isStarted", false);
    }

    private static String started(Activity activity) {
        // This pops the next started intent, so successive calls see successive starts; it returns
        // null when nothing was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static Intent afterOneSecond(Activity activity) {
        // This proves the start is delayed: nothing is queued before the clock moves, and one
        // second of main-looper time lets the posted start run.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // This lets handlers posted by the click run before the caller checks the result.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void bootAsksPermissionsShowsDisclaimerOpensLoginOrHomeWithItsTabsAndMenu() {
        BootActivity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
        // READ_PHONE_STATE is not yet granted, so the boot screen first opens the permission
        // activity.
        Intent ask = shadowOf(boot).getNextStartedActivity();
        assertEquals(PermissionDialogActivity.class.getName(), ask.getComponent().getClassName());
        PermissionDialogActivity dialog = Robolectric.buildActivity(PermissionDialogActivity.class, ask).setup().get();
        String[] asked = shadowOf(dialog).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(android.Manifest.permission.READ_PHONE_STATE));
        // The permissions are granted first, then reported with an all-zero result array; zero is
        // PackageManager.PERMISSION_GRANTED, so the results match the grant.
        shadowOf(app).grantPermissions(asked);
        dialog.onRequestPermissionsResult(1, asked, new int[asked.length]);
        assertTrue(dialog.isFinishing());
        // This drops the permission activity's start so afterOneSecond's empty-queue check sees
        // only later starts.
        shadowOf(boot).clearNextStartedActivities();

        AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(disclaimer.isShowing());
        // After the negative button, displayAlertInfo is expected to be false, so the disclaimer
        // is not shown again.
        disclaimer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(PrefsCache.getBoolean("displayAlertInfo", true));
        // No token is stored, so after the delay the boot screen opens login and finishes itself.
        assertEquals(LoginActivity.class.getName(), afterOneSecond(boot).getComponent().getClassName());
        assertTrue(boot.isFinishing());

        // next launch: permissions held, no disclaimer, a stored token opens the home screen
        PrefsCache.putString("token", "t");
        BootActivity again = Robolectric.buildActivity(BootActivity.class).setup().get();
        // The same dialog object is still the latest, so the second boot showed no new disclaimer.
        assertSame(disclaimer, ShadowAlertDialog.getLatestAlertDialog());
        Intent home = afterOneSecond(again);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // This clears starts made while MainActivity set itself up, so started() below sees only
        // the clicks' starts.
        shadowOf(main).clearNextStartedActivities();
        ViewGroup navigator = main.findViewById(R.id.home_navigator);
        // There are four tabs. The second moves the pager to page 1, while the fourth, labelled
        // 数据, starts DataManageActivity instead.
        assertEquals(4, navigator.getChildCount());
        assertEquals("数据", ((TextView) navigator.getChildAt(3).findViewById(R.id.navigator)).getText().toString());
        navigator.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.home_pager)).getCurrentItem());
        navigator.getChildAt(3).performClick();
        assertEquals(DataManageActivity.class.getName(), started(main));

        assertFalse(main.findViewById(R.id.menu_settin).isShown());
        click(main, R.id.home_menu);
        assertTrue(main.findViewById(R.id.menu_settin).isShown());

        // These are parallel arrays: entry i must start screen i, so keep both in the same order
        // when adding one.
        int[] entries = {R.id.menu_settin, R.id.menu_about, R.id.menu_device_info, R.id.menu_device_dynamic, R.id.menu_data, R.id.menu_feedback};
        Class<?>[] screens = {SettingActivity.class, AboutActivity.class, DeviceBaseInfoActivity.class, DeviceTestInfoActivity.class, DataManageActivity.class, FeedBackActivity.class};
        for (int i = 0; i < entries.length; i++) {
            click(main, entries[i]);
            assertEquals(screens[i].getName(), started(main));
        }

        // With a session marked as running, the settings and data entries show a toast and start
        // nothing.
        PrefsCache.putBoolean("isStarted", true);
        click(main, R.id.menu_settin);
        assertEquals("请先停止监控，再设置。", ShadowToast.getTextOfLatestToast());
        click(main, R.id.menu_data);
        assertEquals("请先停止监控，再查看。", ShadowToast.getTextOfLatestToast());
        // This is null because neither blocked click started an activity.
        assertNull(started(main));
    }
}
