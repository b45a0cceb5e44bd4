/*
 * Checks the three kinds of answer PermissionRequester gives. A toast entry and an already-held
 * permission answer granted at once and open nothing. An assist request opens
 * PermissionDialogActivity, which sends the user to accessibility settings and answers only when a
 * resume finds the service enabled. A refused assist or runtime request answers not granted, with
 * a reason. request() records the callback as "granted:message" in answer, and dialog() builds the
 * dialog activity from the intent the request started.
 */
package iflytek.testTech.propertytool.util;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.accessibility.CusAccessibilityService;
import iflytek.testTech.propertytool.activity.PermissionDialogActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequesterTest {
    /**
     * Each test gets its own caller activity; its shadow records the activities the requester
     * starts.
     */
    private final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * A single-slot array lets the anonymous callback store its result; null means no answer has
     * come yet.
     */
    private final String[] answer = new String[1];

    private void request(String... permissions) {
        // The requester receives only a WeakReference, and the test field keeps the caller
        // reachable.
        PermissionRequester.requestPermissions(Arrays.asList(permissions), new WeakReference<>(caller), new PermissionRequester.PermissionCallback() {
            @Override
            public void onResult(boolean granted, String message) {
                answer[0] = granted + ":" + message;
            }
        });
    }

    /** The dialog the request opened, set up as the system starts it. */
    private ActivityController<PermissionDialogActivity> dialog() {
        // Taking the start intent removes it, so each dialog() call gets the dialog opened by the
        // most recent request.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(PermissionDialogActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PermissionDialogActivity.class, intent).setup();
    }

    @Test
    public void toastAndHeldPermissionsAnswerAtOnce() {
        // Granting the permission on the shadow application makes it already held before the
        // request.
        shadowOf(caller.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The toast: entry is not a permission; the text after the prefix is what gets shown.
        request("toast:请开启GPU呈现模式分析", Manifest.permission.READ_PHONE_STATE);
        // On success the message after the colon is empty.
        assertEquals("true:", answer[0]);
        assertEquals("请开启GPU呈现模式分析", ShadowToast.getTextOfLatestToast());
        // With nothing left to ask, no dialog activity is started.
        assertNull(shadowOf(caller).getNextStartedActivity());
    }

    @Test
    public void assistOpensAccessibilitySettingsAndIsGrantedOnceTheServiceIsOn() {
        // Requesting the accessibility-settings action opens the dialog instead of answering at
        // once.
        request(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        ActivityController<PermissionDialogActivity> controller = dialog();
        PermissionDialogActivity dialog = controller.get();
        dialog.findViewById(R.id.permission_positive_button).performClick();
        // The positive button sends the user to the system accessibility settings.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(dialog).getNextStartedActivity().getAction());

        // Pausing and then resuming imitates returning from settings; with the service still off,
        // the callback stays unanswered.
        controller.pause().resume();
        assertNull(answer[0]);
        // Enabling the service in secure settings is what the next resume detects.
        Settings.Secure.putString(dialog.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(dialog, CusAccessibilityService.class).flattenToString());
        controller.pause().resume();
        assertEquals("true:", answer[0]);
        // Once it has answered granted, the dialog finishes itself.
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void refusedAssistOrRuntimePermissionsAnswerNotGrantedWithTheReason() {
        request(PermissionRequester.ASSIST);
        PermissionDialogActivity dialog = dialog().get();
        // The negative button answers immediately with the accessibility-service reason.
        dialog.findViewById(R.id.permission_negative_button).performClick();
        assertEquals("false:iTest无障碍服务未开启", answer[0]);

        request(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialog = dialog().get();
        // The shadow records which permissions the dialog asked the system for; only the requested
        // one is expected.
        List<String> asked = Arrays.asList(shadowOf(dialog).getLastRequestedPermission().requestedPermissions);
        assertEquals(Collections.singletonList(Manifest.permission.WRITE_EXTERNAL_STORAGE), asked);
        // -1 is PackageManager.PERMISSION_DENIED; the reason names the permission without its
        // android.permission prefix.
        dialog.onRequestPermissionsResult(1, asked.toArray(new String[0]), new int[]{-1});
        assertEquals("false:用户拒绝了权限：WRITE_EXTERNAL_STORAGE", answer[0]);
    }
}
