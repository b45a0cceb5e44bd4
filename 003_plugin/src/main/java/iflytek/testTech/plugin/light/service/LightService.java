/*
 * A foreground service that drives the back camera's flash torch for a light test. A bound client
 * gets the service through LightBinder.getService() and calls runLightTest, which starts a worker
 * thread running twinkleLight. The torch stays on or blinks while runFlag is true. runFlag is
 * cleared either by an optional timer thread after RunTime milliseconds or by stopLightTest, so
 * runFlag is the only state shared between the caller, worker and timer threads.
 */
package iflytek.testTech.plugin.light.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

public class LightService extends Service {
    private IBinder lightBinder = new LightBinder();
    /**
     * Written by the caller and timer threads and read by the worker's loops; volatile so those
     * loops see a cleared flag.
     */
    volatile boolean runFlag;
    String TAG = "LightService";

    private NotificationManager notificationManager;
    private String notificationId = "LightServiceId";
    private String notificationName = "LightService";

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(notificationId,
                    notificationName, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        // On O and later the channel created above must exist before this notification, which
        // carries its id, is posted.
        startForeground(1, getNotification());
    }

    private Notification getNotification() {
        Notification.Builder builder = new Notification.Builder(this).
                setSmallIcon(android.R.drawable.ic_menu_camera).
                setContentTitle("Light Service").
                setContentText("Light test service is running");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {//为了版本兼容 添加
            builder.setChannelId(notificationId);
        }
        return builder.build();

    }


    @Override
    public IBinder onBind(Intent intent) {
        return lightBinder;
    }

    /**
     * Lets local bound clients reach this service instance to call runLightTest and stopLightTest.
     */
    public class LightBinder extends Binder {
        public LightService getService() {
            return LightService.this;
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    private void twinkleLight(Long twinkleTime) {
        // Below LOLLIPOP the method returns without touching the torch.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // 获取相机管理器 这里用于获取flash闪光灯
            try {
                CameraManager mCameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
                String[] ids = mCameraManager.getCameraIdList();//返回系统相机id
                String lightId = null;

                // Keeps the last back-facing camera that reports a flash; if none matches, lightId
                // stays null and the test does nothing.
                for (String id : ids) {
                    CameraCharacteristics c = mCameraManager.getCameraCharacteristics(id);
                    Boolean flashAvailable = c.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    Integer lensFacing = c.get(CameraCharacteristics.LENS_FACING);
                    //查看是不是后摄像头
                    if (flashAvailable != null && flashAvailable && lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                        lightId = id;
                    }
                }
                if (lightId != null) {
                    // A twinkleTime of 0 means steady light: the torch is switched on repeatedly
                    // until runFlag clears. The do-while runs at least once even if the flag is
                    // already false, then the torch is turned off.
                    if (twinkleTime == 0) {
                        //只检测最长运行时间
                        Log.d(TAG,"runFlag v is :" + String.valueOf(runFlag));
                        do {
                            mCameraManager.setTorchMode(lightId, true);
                        } while (runFlag);
                        Log.d(TAG,"in while runFlag v is :" + String.valueOf(runFlag));
                        Log.d(TAG,"set light false");
                        mCameraManager.setTorchMode(lightId, false);
                    } else {
                        Log.d(TAG,"tw time is not 0");
                        // Each on and off phase lasts twinkleTime ms, so 500 gives one blink per
                        // second. The flag is checked only between full cycles, so a stop takes
                        // effect up to 2 × twinkleTime later.
                        while (runFlag) {
                            mCameraManager.setTorchMode(lightId, true);
                            Thread.sleep(twinkleTime);
                            mCameraManager.setTorchMode(lightId, false);
                            Thread.sleep(twinkleTime);
                        }
                    }
                    //如果需要闪烁检测的话时间需要改变
                }
            } catch (CameraAccessException | InterruptedException e) {
                e.printStackTrace();
            }

        }
    }
    public void runLightTest(Long TwinkleTime,Long RunTime)
    {

        // Set before the worker starts so its first loop check sees true.
        runFlag = true;
        // 检测闪烁问题的方法 子线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG,"Tw Start");
                twinkleLight(TwinkleTime);
                Log.d(TAG,"Tw Stop");
            }
        }).start();

        // A RunTime of 0 or less starts no timer, so only stopLightTest ends the test. For RunTime
        // 5000, the thread polls the clock until more than 5000 ms have passed, then clears
        // runFlag.
        if (RunTime> 0)
        {
            Log.d(TAG,"runtime > 0");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long enterTime = System.currentTimeMillis();
                    while(System.currentTimeMillis() - enterTime <= RunTime );
                    runFlag = false;
                }
            }).start();
        }
    }

    // 停止闪烁的一些操作
    public void stopLightTest()
    {
        Log.d(TAG,"stop set runFlag false");
        // Only clears the flag; the worker reacts at its next loop check.
        runFlag = false;
    }
}
