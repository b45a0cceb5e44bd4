/*
 * Flashes the rear camera torch from a plugin activity. The start handler parses the interval and
 * run time, disables its button, and starts a blink thread, plus a timer thread when a run time is
 * set. All of these threads share the volatile runFlag: the blink loop runs while it is true, and
 * stop, back or destroy clear it. The currentRun token keeps a timer from an earlier start from
 * ending a newer run. Only the stop handler re-enables the button.
 */
package iflytek.testTech.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.qihoo360.replugin.loader.a.PluginAppCompatActivity;

public class MainActivity extends PluginAppCompatActivity {
    Button btnLightTest;
    EditText editTwinkleTime;
    EditText editRunTime;
    String TAG="LightActivity";
    /**
     * Written by the UI thread and the timer thread and read by the blink thread; volatile so the
     * blink loop sees a cleared flag without any other locking.
     */
    volatile boolean runFlag;
    /** The run that the latest start began; a run-time timer ends only its own run. */
    volatile Object currentRun;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        btnLightTest = findViewById(R.id.BtnRunLightTest);
        editTwinkleTime =  findViewById(R.id.editTwinkleTime);
        editRunTime =  findViewById(R.id.editRunTime);
        editTwinkleTime.setText(getString(R.string.defaultTwinkleTime));
        editRunTime.setText("0");

    }

    //启动闪光
    public void runLightTest(View view) {
        // Both fields must hold whole milliseconds; other text shows a toast and starts nothing.
        Long TwinkleTime;
        Long RunTime;
        try {
            TwinkleTime = Long.parseLong(String.valueOf(editTwinkleTime.getText()));
            RunTime = Long.parseLong(String.valueOf(editRunTime.getText()));
        } catch (NumberFormatException e) {
            Toast.makeText(this,"请输入正确的执行间隔和运行时长", Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled so this button cannot start another run; only stopLightTest(View) enables it
        // again, because the timer thread only clears the flag.
        btnLightTest.setEnabled(false);
        runLightTest(TwinkleTime,RunTime);
    }
    //停止闪光
    public void stopLightTest(View view) {
        stopLightTest();
        btnLightTest.setEnabled(true);
    }
    @Override
    protected void onDestroy() {
        // Clearing the flag lets the blink thread leave its loop instead of running after the
        // activity is gone; the torch-off calls happen on that thread.
        stopLightTest();
        super.onDestroy();
        Log.d(TAG,"Light Activity onDestory");
    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, which also reaches onDestroy, so the flag is
        // cleared twice, which is harmless.
        stopLightTest();
        super.onBackPressed();
    }

    /*获取闪光灯信息（Android版本>=21)*/
    @SuppressLint("ObsoleteSdkInt")
    private void twinkleLight(Long TwinkleTime) {
        // Below API 21 the whole method is skipped and the blink thread ends at once.
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP) {
            //定义一个CameraManager对象
            CameraManager mCameraManager;
            try {
                mCameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);

                //获取cameraId列表
                String[] ids = mCameraManager.getCameraIdList();
                String lightId = null;
                //遍历cameraId
                for (String id : ids) {
                    //通过cameraId获取 CameraCharacteristics 对象
                    CameraCharacteristics c = mCameraManager.getCameraCharacteristics(id);
                    //获取闪光灯是否存在，并判断是否为后置摄像头
                    Boolean flashAvailable = c.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    Integer lensFacing = c.get(CameraCharacteristics.LENS_FACING);
                    // Keeps the last camera in ID order that reports a flash and faces back; if
                    // none does, lightId stays null and no torch call is made.
                    if (flashAvailable != null && flashAvailable
                            && lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                        //将闪光灯的Id赋值给lightId
                        lightId = id;
                    }
                }
                if (lightId != null) {
                    // An interval of 0 means steady light: "torch on" is re-sent in a tight loop
                    // until the flag clears, then the torch is turned off once. The do-while sends
                    // it at least once, even if the flag is already false.
                    if (TwinkleTime==0) {
                        Log.d(TAG,"runFlag v is :"+ String.valueOf(runFlag));
                        do {
                            mCameraManager.setTorchMode(lightId, true);
                        } while (runFlag);
                        Log.d(TAG,"in while runFlag v is :"+ String.valueOf(runFlag));
                        Log.d(TAG,"set light false");
                        mCameraManager.setTorchMode(lightId, false);
                    } else {
                        Log.d(TAG,"tw time is not 0");
                        // Each pass is on for TwinkleTime ms, then off for TwinkleTime ms, so 500
                        // gives a 1000 ms blink period. The flag is checked only between passes,
                        // so a stop can take up to about two intervals to take effect, and a
                        // normal exit leaves the torch off.
                        while (runFlag) {
                            mCameraManager.setTorchMode(lightId, true);
                            Thread.sleep(TwinkleTime);
                            mCameraManager.setTorchMode(lightId, false);
                            Thread.sleep(TwinkleTime);
                        }
                    }
                }

            } catch (CameraAccessException | InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    //开启多线程运行闪光
    public void runLightTest(final Long TwinkleTime,final Long RunTime){
        runFlag = true;
        // Assigned before either thread starts, so the timer's check treats this run as current
        // until a later start replaces the token.
        final Object thisRun = currentRun = new Object();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG,"Tw Start");
                twinkleLight(TwinkleTime);
                Log.d(TAG,"Tw Stop");
            }
        }).start();
        // A run time of 0 or less starts no timer, so the torch runs until a stop, back press or
        // destroy clears the flag.
        if (RunTime > 0){
            Log.d(TAG,"runtime > 0");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long currentTime = System.currentTimeMillis();
                    while (System.currentTimeMillis()-currentTime <= RunTime);
                    // This is reached at the first check after more than RunTime ms, so 3000
                    // clears the flag just past three seconds, unless a newer start began another run.
                    if (currentRun == thisRun) runFlag = false;//关闭扭亮灭的线程
                    }
            }).start();
        }
    }
    //关闭闪光
    public void stopLightTest(){
        Log.d(TAG,"stop set runFlag false");
        // Only the flag is cleared; currentRun keeps its token until the next start replaces it.
        runFlag = false;
    }
}
