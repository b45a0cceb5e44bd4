/*
 * Checks that the Monitor tab's extras unlock only after a share that succeeds. A cancelled share
 * leaves the share count, the 3 metrics and the tool list unchanged. A successful share raises
 * sharedTimes to 1, shows 7 metrics and 3 more tools, and hides the unlock button; a new
 * MainActivity then shows the exit entry. Success is forced through ShareAction's static hook,
 * which is cleared in a finally block so it cannot leak into other tests.
 */
package iflytek.testTech.propertytool.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.umeng.socialize.ShareAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.util.PrefsCache;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Sharing the app from the Monitor tab unlocks the extra metrics and tools, only when the share succeeds. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /** Opens the share board from the unlock button and picks one platform; returns the board's entries. */
    private static String share(MainActivity main, int platform) {
        main.findViewById(R.id.monitor_unlock).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        ListView entries = board.getListView();
        // The labels of the first two rows are joined with a comma so the caller can check the
        // board's order.
        String words = entries.getAdapter().getItem(0) + "," + entries.getAdapter().getItem(1);
        // platform is a row index in the board's list, not a platform constant.
        shadowOf(entries).performItemClick(platform);
        ShadowLooper.idleMainLooper();
        return words;
    }

    @Test
    public void onlyASucceededShareUnlocksTheExtras() {
        // The test starts locked, with no shares and level 0, because the cache keeps values
        // between tests.
        PrefsCache.putInt("sharedTimes", 0);
        PrefsCache.putInt("level", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView quotas = main.findViewById(R.id.quotas);
        ListView tools = main.findViewById(R.id.plugin_list);
        // The tool count is captured rather than fixed, so the later check is relative: three more
        // after unlocking.
        int toolCount = tools.getAdapter().getCount();
        assertEquals(3, quotas.getAdapter().getCount());

        assertEquals("微信,微信朋友圈", share(main, 0));
        // Without the hook the share ends cancelled, which leaves everything locked.
        assertEquals("你取消了分享", ShadowToast.getTextOfLatestToast());
        assertEquals(0, PrefsCache.getInt("sharedTimes", 0));
        assertEquals(3, quotas.getAdapter().getCount());
        assertEquals(toolCount, tools.getAdapter().getCount());

        // The hook reports success for any platform and media.
        ShareAction.hook = (platform, media) -> true;
        try {
            share(main, 1);
        } finally {
            ShareAction.hook = null;
        }
        assertEquals(1, PrefsCache.getInt("sharedTimes", 0));
        assertEquals(7, quotas.getAdapter().getCount());
        assertEquals(toolCount + 3, tools.getAdapter().getCount());
        assertEquals(View.GONE, main.findViewById(R.id.monitor_unlock).getVisibility());
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.menu_exit).getVisibility());
    }
}
