/*
 * Background service that drives the rear camera torch on commands sent through startService. The
 * Key extra selects start, stop or status, and start launches a blink thread and an optional
 * run-time timer. The command handler and both threads share the volatile runFlag and the
 * currentRun token, so a stop or a newer start ends or supersedes a run. Results reach the
 * activity as broadcasts on the light action, with a Msg extra of Running or Finished. The binder
 * gives in-process clients the service itself, through which they set a DataCallback.
 */
package iflytek.testTech.plugin.light;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

/**
 * 闪光服务
 * @name LightService
 */
public class LightService extends Service {

    private int startId;
    String TAG = "LightService";
    /**
     * Written by the command handler and the timer thread and read by the blink loop on its own
     * thread; the status command also reports it.
     */
    volatile boolean runFlag;
    /**
     * The run that the latest start began, null after a stop; a run-time timer ends only its own run.
     */
    private volatile Object currentRun;
    private IBinder lightBinder = new LightBinder();

    private NotificationManager notificationManager;

    private String notificationId = "LightServiceId";
    private String notificationName = "LightService";
    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. The id created here must match the one
        // passed to setChannelId in getNotification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(notificationId, notificationName, importance);

            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.startId = startId;
        Log.e(TAG, "onStartCommand---startId: " + startId);
        Bundle bundle = null;
        if (intent != null) {
            bundle = intent.getExtras();
            if (bundle != null) {

                // The command must be a String stored under Key; without one, the intent is
                // ignored and super's return value is passed back.
                String control = (String) bundle.getSerializable("Key");
                if (control == null) return super.onStartCommand(intent, flags, startId);
                switch (control) {
                    case "start":
                        // A start intent should carry both values as Long extras, because
                        // runLightTest unboxes them to compare them with numbers.
                        Long TwinkleTime = (Long) bundle.getSerializable("TwinkleTime");
                        Long RunTime = (Long) bundle.getSerializable("RunTime");
                        runLightTest(TwinkleTime, RunTime);
                        break;
                    case "stop":
                        stopLightTest();
                        // stopSelf with this command's own id stops the service only if no start
                        // command has arrived after this one.
                        stopSelf(startId);
                        break;
                    case "status":
                        // Lets a newly created activity learn whether a run is active; the answer
                        // goes out as a broadcast, not as a return value.
                        if (runFlag) {
                            sendBroadcast(STATUS_RRUNNING);
                        } else {
                            sendBroadcast(STATUS_FINISH);
                        }break;
                    // An unknown command clears the flag but, unlike stop, leaves the service
                    // running.
                    default:
                        stopLightTest();
                        break;
                }

            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds the notification and, on API 26 or later, ties it to the channel created in onCreate.
     */
    private Notification getNotification() {
            Notification.Builder builder = new Notification.Builder(this).setContentTitle("Light Service").setContentText("Light test service is running");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(notificationId);
        }
            return builder.build();

    }



    @Override
    public IBinder onBind(Intent intent) {
        return lightBinder;
    }

    /**
     * Returned from onBind. getService hands the caller this service instance, which works only
     * for clients in the same process.
     */
    public class LightBinder extends Binder {

        public LightService getService() {
            return  LightService.this;//返回本地服务
        }

    }


    //5.0及以上，用Camera2设置闪光
    @SuppressLint("ObsoleteSdkInt")
    private void twinkleLight(Long TwinkleTime) {

        //定义一个CameraManager对象
        CameraManager mCameraManager;
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP) {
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
                    // The last back-facing camera that reports a flash wins; with none, no torch
                    // call is made and the blink thread ends at once.
                    if (flashAvailable != null && flashAvailable
                            && lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                        //将闪光灯的Id赋值给lightId
                        lightId = id;
                    }
                }
                if (lightId != null) {
                    // An interval of 0 keeps the torch on by re-sending "on" until the flag
                    // clears, then switches it off once.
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
                        // One pass is TwinkleTime on, then TwinkleTime off (500 gives a 1000 ms
                        // period); the flag is checked only between passes, so a stop waits for
                        // the current pass to finish.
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
    //开启多线程闪光
    public void runLightTest(final Long TwinkleTime,final Long RunTime){
        runFlag = true;
        // stopLightTest sets this token to null, which is what makes a pending timer's check fail
        // after a stop.
        final Object thisRun = currentRun = new Object();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG,"Tw Start");
                twinkleLight(TwinkleTime);
                Log.d(TAG,"Tw Stop");
            }
        }).start();
        // A run time of 0 or less means no timer, so the torch runs until a stop command or an
        // unknown command clears the flag.
        if (RunTime > 0){
            Log.d(TAG,"runtime > 0");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long currentTime = System.currentTimeMillis();
                    while (System.currentTimeMillis()-currentTime <= RunTime);
                    // "Finished" is broadcast only here, when the run time ends; a "stop" command
                    // sends nothing, and a run stopped or followed by a newer start is not ended here.
                    if (currentRun == thisRun) {
                        runFlag = false;//关闭扭亮灭的线程
                        sendBroadcast(STATUS_FINISH);
                    }
                }
            }).start();
        }
    }//结束多线程闪光


    public void stopLightTest(){
        Log.d(TAG,"stop set runFlag false");
        runFlag = false;
        currentRun = null;
    }

    //回调接口对象
    DataCallback dataCallback = null;

    public DataCallback getDataCallback() {
        return dataCallback;
    }

    public void setDataCallback(DataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    //定义接口
    public  interface DataCallback {
        /**
         * Implemented by the activity's service connection, which turns the call into a COMPLETED
         * message for its UI handler.
         */
        void testFinished();
    }

    private final String LIGHT_ACTION = "iflytek.testTech.plugin.light.receiver";
    /**
     * This overload takes a String, so calls that pass an Intent still reach
     * Context.sendBroadcast. The activity's receiver must use the same action string and the same
     * Finished value.
     */
    public void sendBroadcast(String data) {
        Intent intent = new Intent(LIGHT_ACTION);
        intent.putExtra("Msg", data);
        sendBroadcast(intent);
    }
    /**
     * Sent in reply to the status command while runFlag is set.
     */
    public final static String STATUS_RRUNNING="Running";
    public final static String STATUS_FINISH="Finished";
}
