/*
 * Drives the account screens under Robolectric against the BackendServer that
 * TestServers.backend() starts. Each test then checks both the values the app saved in PrefsCache
 * and the server's JSON snapshot. The server lives for the whole JVM, so each test registers
 * accounts under names of its own. The helpers open an activity through its full lifecycle and
 * fill EditTexts from id/text pairs. Clicks idle the main looper, and waitFor polls for results
 * that arrive later.
 */
package iflytek.testTech.propertytool.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.boxing.Boxing;
import com.bilibili.boxing_impl.ui.BoxingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import iflytek.testTech.backend.BackendServer;
import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.TestServers;
import iflytek.testTech.propertytool.config.AppConfig;
import iflytek.testTech.propertytool.dialogs.UserInfoDialog;
import iflytek.testTech.propertytool.util.PrefsCache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Logging in, registering, the activation mail, password recovery and change, the profile, self-update,
 * feedback and the 401 path, from their screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * assertStarted reads started activities from this application's shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // Besides returning the shared server, this points the baseUrl preference at it and clears
        // the cached ApiClient, so the next request is built against that address.
        backend = TestServers.backend();
        // Tests that hand files to other apps need FileProvider to reread its roots for this
        // test's storage folder.
        TestServers.resetFileProvider();
        // Every test starts logged out, whatever an earlier test left in PrefsCache.
        PrefsCache.putString("token", "");
    }

    @Test
    public void registerMailRecoverLogInAndChangePassword() throws Exception {
        // registering: the screen's own checks send nothing; then two accounts
        RegisterActivity reg = open(RegisterActivity.class);
        // "abc12" fails the screen's password rule, so submitting only raises a toast.
        fill(reg, R.id.et_name, "alice", R.id.ed_password, "abc12", R.id.ed_password2, "abc12",
                R.id.et_Email, "alice@example.com", R.id.et_qq, "10001");
        click(reg, R.id.btn_submit);
        assertEquals("请输入符合规则要求的密码！", toast());
        // With the password now acceptable, the email without '@' is the next check to fail.
        fill(reg, R.id.ed_password, "secret1", R.id.ed_password2, "secret1", R.id.et_Email, "alice.example.com");
        click(reg, R.id.btn_submit);
        assertEquals("请输入正确的邮箱！", toast());
        // Neither failed attempt reached the server: it has no "alice" yet.
        assertNull(users().get("alice"));
        fill(reg, R.id.et_Email, "alice@example.com");
        click(reg, R.id.btn_submit);
        // The screen finishes only once the server has accepted the registration.
        waitFor(reg::isFinishing);
        assertEquals("注册成功", toast());
        register("bob", "secret2");
        assertEquals(0, users().getJSONObject("alice").getIntValue("level"));
        assertEquals("bob@example.com", users().getJSONObject("bob").getString("email"));
        // resending the activation mail
        SendMailActivity mail = open(SendMailActivity.class);
        fill(mail, R.id.resendmail_editUser, "alice", R.id.resendmail_editEmail, "alice@example.com");
        click(mail, R.id.btn_resend);
        waitFor(mail::isFinishing);
        // The server records sent mail in its "outbox" list, and the activation mail is the latest
        // entry.
        assertEquals("iTest账号激活", lastMail().getString("subject"));
        // recovering the password: the new password comes by mail
        ForgetPassActivity forget = open(ForgetPassActivity.class);
        fill(forget, R.id.forget_editUser, "alice", R.id.forget_editEmail, "alice@example.com");
        click(forget, R.id.forget_btnsubmit);
        // The toast text names the address the new password went to, so only its start is
        // compared.
        waitFor(() -> toast().startsWith("新密码已发送至alice@example.com"));
        // The captured group is the generated password, used below for login and as the old
        // password when changing it.
        Matcher matcher = Pattern.compile("新密码为 (\\S+)").matcher(lastMail().getString("text"));
        assertTrue(matcher.find());
        // logging in: a wrong password gives the server's message; the mailed one logs in
        LoginActivity login = open(LoginActivity.class);
        fill(login, R.id.login_user, "alice", R.id.login_password, "secret1");
        click(login, R.id.login_btn);
        waitFor(() -> "用户名或密码错误".equals(toast()));
        // A rejected login leaves no token behind.
        assertEquals("", PrefsCache.getString("token"));
        // Logging in with the mailed password proves the recovery replaced the old one.
        logIn("alice", matcher.group(1));
        assertEquals("登录成功", toast());
        // A successful login starts MainActivity.
        assertStarted(MainActivity.class);
        JSONObject state = backend.snapshot();
        // The server maps each issued token to its account, so the token saved on the phone must
        // resolve to alice.
        assertEquals("alice", state.getJSONObject("tokens").getString(PrefsCache.getString("token")));
        assertEquals("alice@example.com", PrefsCache.getString("email"));
        assertEquals("10001", PrefsCache.getString("qq"));
        // The login also reports this device, keyed by the serial the app saved, with the account
        // and app version.
        JSONObject device = state.getJSONObject("devices").getJSONObject(PrefsCache.getString("serial"));
        assertEquals("alice", device.getString("account"));
        assertEquals("4.7", device.getString("itestVersion"));
        // changing the password
        ModifyActivity modify = open(ModifyActivity.class);
        fill(modify, R.id.old_pwd, matcher.group(1), R.id.new_pwd, "newpass1", R.id.re_new_pwd, "newpass1");
        click(modify, R.id.btn_modify_pwd);
        waitFor(() -> "密码修改成功".equals(toast()));
        // Logging in with the new password shows the change took effect on the server.
        logIn("alice", "newpass1");
    }

    @Test
    public void profileShowsAndEditsValuesTakesAnAvatarAndLogsOut() throws Exception {
        register("dave", "secret4");
        logIn("dave", "secret4");
        UserInfoActivity info = open(UserInfoActivity.class);
        // The profile screen shows the values given at registration: name, email and QQ number.
        assertEquals("dave", text(info, R.id.name1));
        assertEquals("dave@example.com", text(info, R.id.name5));
        assertEquals("10001", text(info, R.id.name2));
        // Each edit goes through the row's dialog and waits until the screen shows the new value;
        // the server copies are checked afterwards.
        edit(info, R.id.relativeLayout_modify2, "123456", R.id.name2);
        edit(info, R.id.relativeLayout_modify3, "合肥", R.id.name3);
        edit(info, R.id.relativeLayout_modify4, "13800000000", R.id.name4);
        edit(info, R.id.relativeLayout_modify7, "dave_wx", R.id.name7);
        JSONObject user = users().getJSONObject("dave");
        assertEquals("123456", user.getString("qq"));
        assertEquals("合肥", user.getString("area"));
        assertEquals("13800000000", user.getString("phoneNum"));
        assertEquals("dave_wx", user.getString("weChat"));
        // recreated by the system (e.g. on a configuration change), the screen drops the open
        // dialog, whose listener is gone, and the row opens a working one
        ActivityController<UserInfoActivity> screen = Robolectric.buildActivity(UserInfoActivity.class).setup();
        // Clicking the row opens its edit dialog before the recreation.
        click(screen.get(), R.id.relativeLayout_modify7);
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreation there is no fragment tagged "define", so the stale dialog was not
        // restored.
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("define"));
        // The row still opens a dialog that saves to the server.
        edit(screen.get(), R.id.relativeLayout_modify7, "dave_wx2", R.id.name7);
        assertEquals("dave_wx2", users().getJSONObject("dave").getString("weChat"));
        // the avatar: the picker's result as Boxing.getResult reads it
        click(info, R.id.user_photo);
        // The avatar row starts the picker for a result, and its intent is replayed below as the
        // picker's answer.
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(BoxingActivity.class.getName(), pick.intent.getComponent().getClassName());
        File image = new File(info.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real 16×16 PNG, so the first pick is valid image data.
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries the file path under Boxing.EXTRA_RESULT, the form the screen reads
        // the picked paths from.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                Boxing.EXTRA_RESULT, new ArrayList<>(Collections.singletonList(image.getPath()))));
        // After the upload the app saves an icon URL served by the backend under "user/icon/".
        waitFor(() -> PrefsCache.getString("iconUrl").startsWith(backend.baseUrl() + "user/icon/"));
        assertEquals(PrefsCache.getString("iconUrl"), users().getJSONObject("dave").getString("iconUrl"));
        // a picked file that is no image is sent as it is and stays whole
        String iconUrl = PrefsCache.getString("iconUrl");
        Files.write(image.toPath(), "no image".getBytes());
        // With invalid image data disallowed, Robolectric's decoding of these text bytes fails as
        // it would on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        click(info, R.id.user_photo);
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(Boxing.EXTRA_RESULT, new ArrayList<>(Collections.singletonList(image.getPath()))));
        waitFor(() -> !iconUrl.equals(PrefsCache.getString("iconUrl")));
        // The picked file itself is left unchanged by the upload.
        assertEquals("no image", new String(Files.readAllBytes(image.toPath())));
        // log-out
        click(info, R.id.btn_quit_login);
        // Logging out clears the token and account and closes the screen.
        assertEquals("登出成功", toast());
        assertEquals("", PrefsCache.getString("token"));
        assertEquals("", PrefsCache.getString("account"));
        assertTrue(info.isFinishing());
    }

    @Test
    public void feedbackNeedsBothFieldsAndAKnownToken() throws Exception {
        FeedBackActivity feedback = open(FeedBackActivity.class);
        // Only the contact field is filled, so the empty-content check stops the send.
        fill(feedback, R.id.et2, "qq 10001");
        click(feedback, R.id.bt2);
        assertEquals("反馈内容不能为空，请填写反馈内容", toast());
        // 401: an unknown token is cleared and LoginActivity opens
        PrefsCache.putString("token", "unknown");
        fill(feedback, R.id.et1, "图表卡顿");
        click(feedback, R.id.bt2);
        waitFor(() -> "登录已失效，请重新登录".equals(toast()));
        // The 401 path clears the token and opens LoginActivity, and nothing was stored as
        // feedback.
        assertEquals("", PrefsCache.getString("token"));
        assertStarted(LoginActivity.class);
        assertNull(backend.snapshot().get("feedback"));
        register("erin", "secret5");
        logIn("erin", "secret5");
        feedback = open(FeedBackActivity.class);
        fill(feedback, R.id.et1, "图表卡顿", R.id.et2, "qq 10001");
        click(feedback, R.id.bt2);
        waitFor(feedback::isFinishing);
        // The sent feedback carries the logged-in account next to the two fields.
        JSONObject sent = backend.snapshot().getJSONArray("feedback").getJSONObject(0);
        assertEquals("图表卡顿", sent.getString("content"));
        assertEquals("qq 10001", sent.getString("contact"));
        assertEquals("erin", sent.getString("account"));
    }

    @Test
    public void newerReleaseIsDownloadedAndOpensTheInstaller() throws Exception {
        // A release file in the server's "releases" folder; the number in its name is the version
        // the dialog offers.
        File release = new File(TestServers.backendDir, "releases/itest_76.apk");
        byte[] apk = "PK release 76".getBytes("UTF-8");
        Files.write(release.toPath(), apk);
        try {
            // Downloads go to this test's external storage, so the saved file can be read back
            // below.
            AppConfig.downloadDir = new File(Environment.getExternalStorageDirectory(), "iTest/download").getPath();
            // Lets the package manager report that install requests are allowed, so the app opens
            // the installer.
            shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
            open(MainActivity.class);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The update dialog names the version taken from the release file.
            assertEquals("版本 76", shadowOf(dialog).getMessage().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent[] view = new Intent[1];
            // Drains started activities and keeps the latest ACTION_VIEW intent, skipping any
            // other starts queued before it.
            waitFor(() -> {
                Intent next = shadowOf(app).getNextStartedActivity();
                view[0] = next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : view[0];
                return view[0] != null;
            });
            // The installer gets a content URI from the app's FileProvider authority, typed as an
            // APK.
            assertEquals("iflytek.testTech.propertytool.provider", view[0].getData().getAuthority());
            assertEquals("application/vnd.android.package-archive", view[0].getType());
            // The downloaded file matches the release bytes exactly.
            assertArrayEquals(apk, Files.readAllBytes(new File(AppConfig.downloadDir, "itest_76.apk").toPath()));
        } finally {
            // The server folder is shared by all tests, so the release is removed even when an
            // assertion fails.
            release.delete();
        }
    }

    private void register(String name, String password) throws Exception {
        RegisterActivity reg = open(RegisterActivity.class);
        fill(reg, R.id.et_name, name, R.id.ed_password, password, R.id.ed_password2, password,
                R.id.et_Email, name + "@example.com", R.id.et_qq, "10001");
        click(reg, R.id.btn_submit);
        waitFor(reg::isFinishing);
    }

    /**
     * Returns only after the login screen finishes, that is, after a successful login.
     */
    private void logIn(String name, String password) throws Exception {
        LoginActivity login = open(LoginActivity.class);
        fill(login, R.id.login_user, name, R.id.login_password, password);
        click(login, R.id.login_btn);
        waitFor(login::isFinishing);
    }

    /** Edits a profile row through its UserInfoDialog until the screen shows the value. */
    private void edit(UserInfoActivity info, int row, String value, int shown) throws Exception {
        click(info, row);
        // The row's dialog is found by its fragment tag "define".
        UserInfoDialog dialog = (UserInfoDialog) info.getSupportFragmentManager().findFragmentByTag("define");
        ((EditText) dialog.getDialog().findViewById(R.id.edt_info)).setText(value);
        dialog.getDialog().findViewById(R.id.btn_userinfo).performClick();
        waitFor(() -> value.equals(text(info, shown)));
    }

    private JSONObject users() {
        return backend.snapshot().getJSONObject("users");
    }

    private JSONObject lastMail() {
        JSONArray outbox = backend.snapshot().getJSONArray("outbox");
        // The most recently sent mail is the last element of the outbox list.
        return outbox.getJSONObject(outbox.size() - 1);
    }

    private void assertStarted(Class<?> cls) {
        // Each checked intent is taken off the queue, so later calls see only newer starts.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
                return;
            }
        }
        // Fails if the queue empties without a start of cls.
        fail(cls.getSimpleName() + " was not started");
    }

    private static <T extends Activity> T open(Class<T> cls) {
        // setup() runs the activity through create, start and resume, so its views and listeners
        // are ready.
        return Robolectric.buildActivity(cls).setup().get();
    }

    private static void fill(Activity activity, Object... idsAndTexts) {
        // Arguments come in id/text pairs; an odd count runs past the array's end.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) activity.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles the main looper so work the click posted runs before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // String.valueOf turns "no toast yet" into the string "null" rather than a null reference.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Runs the main looper until the condition holds, for up to 10 s. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms give the 10 s limit; each round lets posted main-thread work run
        // before checking again.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The condition is checked once more, so the test fails if it never came true.
        assertTrue(condition.getAsBoolean());
    }
}
