/*
 * Exercises the light plug-in's flashlight test under Robolectric, with a shadow camera manager
 * holding a back camera and a front camera that both report a flash. The activity validates the
 * blink interval and the run time, then sends commands to LightService. The tests hand each
 * command intent to the service themselves and watch the back camera's torch mode switch on and
 * off in real time. Two tests start a second run after a stop and check that the first run's end
 * time does not end it; one uses LightService and one uses the plug-in package's MainActivity,
 * with no commands delivered.
 */
package iflytek.testTech.plugin.light;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The flashlight test, from the plug-in's MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's CameraManager; torch state is read from it.
     */
    private ShadowCameraManager cameras;
    private Activity activity;

    @Before
    public void setUp() {
        // A front camera and a back camera with a flash
        cameras = shadowOf(app.getSystemService(CameraManager.class));
        // Camera id 0 is the back camera, the one torchOn() reads.
        cameras.addCamera("0", camera(CameraCharacteristics.LENS_FACING_BACK));
        cameras.addCamera("1", camera(CameraCharacteristics.LENS_FACING_FRONT));
        // The cameras are registered before setup, so the activity finds them when it is created.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static CameraCharacteristics camera(int facing) {
        // Only flash availability and lens facing are set; these are what the torch code needs
        // from each camera.
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(c);
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        return c;
    }

    /**
     * Fills both fields and presses the run button, so the values go through the activity's own
     * checks.
     */
    private void run(String twinkle, String runTime) {
        ((EditText) activity.findViewById(R.id.editTwinkleTime)).setText(twinkle);
        ((EditText) activity.findViewById(R.id.editRunTime)).setText(runTime);
        activity.findViewById(R.id.BtnRunLightTest).performClick();
    }

    /**
     * Finds a view by the text it shows and clicks the first match; if the text is absent, get(0)
     * throws.
     */
    private void click(String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Hands the service the next command the activity sent, and runs what it posted. */
    private Intent deliver(LightService service) {
        Intent intent = shadowOf(app).getNextStartedService();
        // Robolectric only records started services, so the command is run on the service
        // directly; idle then runs what it posted to the main looper.
        service.onStartCommand(intent, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return intent;
    }

    /** The back torch is on; the shadow has no state for it, an off torch, before its first setTorchMode. */
    private boolean torchOn() {
        try {
            return cameras.getTorchMode("0");
        } catch (NullPointerException e) {
            return false;
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for up to 5 s of wall-clock time, because the blinking follows real
        // time rather than the paused looper.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    @Test
    public void runBlinksTorchUntilRunTimeAndStopEndsIt() throws Exception {
        LightService service = Robolectric.setupService(LightService.class);
        View button = activity.findViewById(R.id.BtnRunLightTest);
        // Creating the activity already sent a status command, so that command is delivered first.
        assertEquals("status", deliver(service).getSerializableExtra("Key"));
        assertEquals(View.VISIBLE, button.getVisibility());

        // An interval of 200 ms and a run of 1000 ms give about five toggles before the run ends
        // by itself.
        run("200", "1000");
        // The run button is hidden while a run is in progress.
        assertEquals(View.INVISIBLE, button.getVisibility());
        Intent start = deliver(service);
        assertEquals("start", start.getSerializableExtra("Key"));
        // The extras arrive as Long values parsed from the text fields.
        assertEquals(200L, start.getSerializableExtra("TwinkleTime"));
        assertEquals(1000L, start.getSerializableExtra("RunTime"));
        waitFor(this::torchOn);
        // The torch must go off again once the run time has passed, before the button check.
        waitFor(() -> !torchOn());
        // "Finished" after the run time shows the button again
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return button.getVisibility() == View.VISIBLE;
        });

        // A run time of 0 passes validation here and keeps blinking until stopped, so only the
        // stop button ends this run.
        run("200", "0");
        deliver(service);
        waitFor(this::torchOn);
        click("停止闪光");
        assertEquals("stop", deliver(service).getSerializableExtra("Key"));
        waitFor(() -> !torchOn());
        // Waiting another half second shows that no late toggle turns the torch back on after the
        // stop.
        Thread.sleep(500);
        assertFalse(torchOn());
    }

    @Test
    public void startWithinTheEarlierRunTimeIsNotEndedByIt() throws Exception {
        LightService service = Robolectric.setupService(LightService.class);
        View button = activity.findViewById(R.id.BtnRunLightTest);
        deliver(service);
        // Time of the first start, so the wait below can go past its 2000 ms run time.
        long first = System.currentTimeMillis();
        run("200", "2000");
        deliver(service);
        waitFor(this::torchOn);
        click("停止闪光");
        deliver(service);
        waitFor(() -> !torchOn());
        Thread.sleep(500);
        run("200", "0");
        deliver(service);
        // Past the first run time the new run still blinks and its button stays hidden
        Thread.sleep(Math.max(0, first + 2600 - System.currentTimeMillis()));
        // The sleep reaches 2600 ms after the first start, 600 ms past its 2000 ms end, so any end
        // of the first run would already have been posted; idle runs it before the button is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, button.getVisibility());
        waitFor(this::torchOn);
        click("停止闪光");
        deliver(service);
        waitFor(() -> !torchOn());
    }

    @Test
    public void firstWrittenActivityRestartIsNotEndedByTheEarlierRunTime() throws Exception {
        // Replaces the activity from setUp; with this one no commands are delivered, so the test
        // waits on the torch alone.
        activity = Robolectric.buildActivity(iflytek.testTech.plugin.MainActivity.class).setup().get();
        long first = System.currentTimeMillis();
        run("200", "2000");
        waitFor(this::torchOn);
        click("停止闪光");
        waitFor(() -> !torchOn());
        Thread.sleep(500);
        run("200", "0");
        // Sleeps until 600 ms past the first run's 2000 ms end before checking that the torch
        // still blinks.
        Thread.sleep(Math.max(0, first + 2600 - System.currentTimeMillis()));
        waitFor(this::torchOn);
        click("停止闪光");
        waitFor(() -> !torchOn());
    }

    @Test
    public void badInputShowsToastAndStartsNothing() {
        // Clears any service starts already recorded, so the nulls below show that this input
        // started nothing.
        shadowOf(app).clearStartedServices();
        // A 300 ms run time is below the 500 ms interval and is refused.
        run("500", "300");
        assertEquals("运行时长必须大于执行间隔", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
        // A non-numeric interval fails parsing and gets the format message.
        run("abc", "1000");
        assertEquals("请输入正确的执行间隔和运行时长", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
        // The first-written activity, too, keeps its button for a corrected entry
        activity = Robolectric.buildActivity(iflytek.testTech.plugin.MainActivity.class).setup().get();
        // An empty interval is refused the same way, and the run button stays enabled for a
        // corrected entry.
        run("", "1000");
        assertEquals("请输入正确的执行间隔和运行时长", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.BtnRunLightTest).isEnabled());
    }
}
