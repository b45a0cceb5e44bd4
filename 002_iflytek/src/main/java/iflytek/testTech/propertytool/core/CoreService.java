/*
 * Runs as a foreground service that starts and stops monitoring through CorePresenter and shows
 * the results in floating overlay windows added with the WindowManager. The presenter is built
 * around an UpdateHandler, and messages on that handler drive the UI. Code 0 writes a map of
 * metric strings into the window's text views, and 1 builds the floating window (plus the alarm
 * window when the alarm strategy is nonzero). Code 2 removes both, and 3 hides the alarm. onCreate
 * resumes monitoring if the saved "isStarted" flag is still true, and a shake broadcasts
 * "monkey_termination".
 */
package iflytek.testTech.propertytool.core;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.activity.MainActivity;
import iflytek.testTech.propertytool.base.BaseService;
import iflytek.testTech.propertytool.util.Logger;
import iflytek.testTech.propertytool.util.PrefsCache;
import iflytek.testTech.propertytool.util.ShakeDetector;
import iflytek.testTech.propertytool.widgets.OverlayView;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 调度服务类
 * </p>
 */
public class CoreService extends BaseService implements ShakeDetector.OnShakeListener {
    /**
     * Fixed id passed to startForeground, so each onStartCommand refreshes the same foreground
     * notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1212;//通知id

    /**
     * 悬浮窗的布局
     */
    private LinearLayout rootView;


    /**
     * 悬浮窗布局中内嵌的数值更新的布局
     */
    private LinearLayout dataLayout;


    /**
     * cpuTextView
     */
    private TextView cpuText;


    /**
     * pssTextView
     */
    private TextView pssText;


    /**
     * netTextView
     */
    private TextView netText;


    /**
     * batteryTextView
     */
    private TextView batteryText;

    /**
     * 提示信息TextView
     */
    private TextView msgText;

    /**
     * alarmTextView
     */
    private TextView alarmText;

    /**
     * Created in onCreate; startMonitor and stopMonitor dereference it without a null check, so
     * they must not run after onDestroy has set it to null.
     */
    private CorePresenter corePresenter;                //调度管理类
    private WindowManager wm = null;

    /**
     * Registered with its own filter in onCreate and unregistered in onDestroy.
     */
    private CommandReceiver commandReceiver;
    private TextView cpuTempText;

    private TextView fpsText;

    private TextView responseText;
    private View alarmView;
    /**
     * Handles message codes 0 (update values), 1 (open windows), 2 (close windows) and 3 (hide
     * alarm).
     */
    private UpdateHandler updateHandler;
    //悬浮窗是否是最大化状态
    private boolean isMax = true;
    /**
     * First child of rootView; its height sets both the tap area that toggles size and the side of
     * the minimized square.
     */
    private View minFloatWindow;
    /**
     * Used only on API 25 and below; on newer versions setWindowStatusEnable leaves it null.
     */
    private OverlayView localOverlayView;

    @Override
    public void onCreate() {
        super.onCreate();
        // Every overlay window in this service is added to and removed from this WindowManager.
        wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // The handler is created before the presenter because the presenter is constructed with
        // it.
        if (commandReceiver == null) {
            commandReceiver = new CommandReceiver(this);
            registerReceiver(commandReceiver, commandReceiver.getFilter());
        }
        if (updateHandler == null) {
            updateHandler = new UpdateHandler(this);
        }
        if (corePresenter == null) {
            corePresenter = new CorePresenter(updateHandler, this);
        }
        // Restores monitoring after the process was killed: the saved package, quota and interval
        // (1000 when absent) are replayed into startMonitor, which needs corePresenter built just
        // above.
        boolean isStarted = PrefsCache.getBoolean("isStarted", false);
        if (isStarted) {
            Logger.info("iTest进程被杀死后恢复监控");
            startMonitor(PrefsCache.getString("TargetPackageName")
                    , PrefsCache.getString("quota"),
                    PrefsCache.getInt("Interval", 1000));
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start command, so the service is promoted to the foreground whenever it is
        // started.
        createNotification();
        // START_STICKY is handed to BaseService's onStartCommand in the flags position; the
        // restart mode returned is whatever that call returns.
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; callers must reach the service another way.
        return null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (commandReceiver != null) {
            unregisterReceiver(commandReceiver);
        }
        // Must run before corePresenter is nulled below, since stopMonitor dereferences it.
        stopMonitor();
        stopForeground(true);
        // Window removals come before wm is cleared, because each of them only acts while wm is
        // non-null.
        disableFloatWindow();
        destroyAlarmView();
        setWindowStatusEnable(false);
        corePresenter = null;
        // Pending update, open and close messages are dropped so a queued message cannot touch or
        // rebuild windows after teardown; code 3 is already cleared in destroyAlarmView.
        if (updateHandler != null) {
            updateHandler.removeMessages(0);
            updateHandler.removeMessages(1);
            updateHandler.removeMessages(2);
        }
        updateHandler = null;
        setWindowStatusEnable(false);
        wm = null;
        unRegisterAccelerometerSensor();
    }

    /**
     * 注册加速度传感器监听
     */
    public void registerAccelerometerSensor() {
        // The toast appears only when the shake detector reports that it started.
        if (ShakeDetector.getInstance(this, this).start()) {
            Toast.makeText(this, "摇一摇手机即可停止monkey操作", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 注销加速度传感器监听
     */
    public void unRegisterAccelerometerSensor() {
        ShakeDetector.getInstance(this, this).stop();
    }

    /**
     * 创建通知栏信息
     */
    private void createNotification() {
        // The package name serves as the channel id and description.
        String id = getPackageName();
        Notification.Builder builder = null;
        // API 26 and later require a channel; the channel is silenced with a null sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(id, "iTest", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription(id);
            notificationChannel.enableLights(true);
            notificationChannel.setSound(null, null);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
            builder = new Notification.Builder(this, id);
        } else {
            // Before API 26 the priority is set on the builder, and the sound is silenced only
            // from Lollipop on.
            builder = new Notification.Builder(this)
                    .setPriority(Notification.PRIORITY_DEFAULT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setSound(null, null);
            }
        }
        // Tapping the notification opens MainActivity; FLAG_UPDATE_CURRENT reuses a matching
        // PendingIntent and updates its extras.
        builder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT))
                .setContentTitle(getText(R.string.core_notification_titile))
                .setContentText(getText(R.string.core_notification_context))
                .setSmallIcon(R.mipmap.icon);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory(Notification.CATEGORY_RECOMMENDATION);
        }
        Notification notification = builder.build();
        // Makes the service foreground with the notification built above.
        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * 开始监控
     *
     * @param pkg  包名
     * @param quotas 指标
     * @param rate 时隔频率
     */
    public void startMonitor(String pkg, String quotas, int rate) {
        // Forwards the arguments unchanged to the presenter.
        corePresenter.startMonitor(pkg, quotas, rate);
    }

    /**
     * 停止监听
     */
    public void stopMonitor() {
        corePresenter.stopMonitor();
    }


    /**
     * 创建报警窗口
     */
    private void createAlarmView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent because the WindowManager attaches it as its own window.
        alarmView = inflater.inflate(R.layout.float_alert, null);
        alarmText = alarmView.findViewById(R.id.alarmText);
        WindowManager.LayoutParams param = new WindowManager.LayoutParams();
        // API 26 and later only allow TYPE_APPLICATION_OVERLAY for app overlays; earlier versions
        // use TYPE_PHONE.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            param.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            param.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        param.format = PixelFormat.RGBA_8888;
        param.gravity = Gravity.CENTER;
        param.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Not focusable and not touchable, so the centered alarm never blocks input to the app
        // underneath.
        param.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        // The window is added hidden; showAlarm makes it visible.
        alarmView.setVisibility(View.GONE);
        wm.addView(alarmView, param);
    }

    /**
     * 销毁报警窗口
     */
    private void destroyAlarmView() {
        // Only removes a window that was actually added, so calling this when no alarm exists is
        // harmless.
        if (wm != null && alarmView != null) {
            wm.removeView(alarmView);
            alarmView = null;
        }
        alarmText = null;
        if (updateHandler != null) {
            // Drops a pending hide message for the removed view.
            updateHandler.removeMessages(3);
        }

    }

    /**
     * 显示报警内容，2秒后隐藏
     *
     * @param withContent 报警内容
     */
    public void showAlarm(String withContent) {
        // Needs createAlarmView to have run first, which happens only on message 1 with the
        // floating window enabled and a nonzero alarm strategy. Each call queues its own hide
        // message 2000 ms later.
        alarmView.setVisibility(View.VISIBLE);
        updateHandler.sendEmptyMessageDelayed(3, 2000);
        alarmText.setText(withContent);
    }

    /**
     * 启动悬浮窗
     */
    private void enableFloatWindow(String targetPackageName, String quotas) {
        // String.split drops trailing empty strings, so only input made entirely of commas, such
        // as ",", yields length 0 and skips the window; "" still gives one element.
        List<String> mQuotas = Arrays.asList(quotas.split(","));
        String[] packageGroup = targetPackageName.split(",");
        if (packageGroup.length != 0 && mQuotas.size() != 0) {
            // A new window always opens expanded, so the flag is reset to match.
            isMax = true;
            LayoutInflater inflater = LayoutInflater.from(this);
            rootView = (LinearLayout) inflater.inflate(R.layout.float_layout, null);
            // Keeps the screen awake while the floating window is attached.
            rootView.setKeepScreenOn(true);
            TextView pkgText = rootView.findViewById(R.id.pkgText);
            StringBuilder builder = new StringBuilder();
            // One line per package. For example, "a,b" becomes "包名:\ta" and "包名:\tb" joined by
            // CRLF, with no break after the last line.
            for (int i = 0; i < packageGroup.length; i++) {
                builder.append("包名:").append("\t").append(packageGroup[i]);
                if (i < packageGroup.length - 1) {
                    builder.append("\r\n");
                }
            }
            pkgText.setText(builder.toString());
            dataLayout = rootView.findViewById(R.id.dataLayout);
            msgText = rootView.findViewById(R.id.msgText);
            cpuText = rootView.findViewById(R.id.cpuText);
            // Each metric row is shown only if its exact name is in the list. For example,
            // "cpu,fps" shows the cpu and fps rows, and "cpuTemp" does not show the cpu row.
            cpuText.setVisibility(mQuotas.contains("cpu") ? View.VISIBLE : View.GONE);
            pssText = rootView.findViewById(R.id.pssText);
            pssText.setVisibility(mQuotas.contains("pss") ? View.VISIBLE : View.GONE);
            RelativeLayout netLayout = rootView.findViewById(R.id.linearNet);
            netLayout.setVisibility(mQuotas.contains("net") ? View.VISIBLE : View.GONE);
            netText = rootView.findViewById(R.id.netText);
            TextView clearNetText = rootView.findViewById(R.id.clearNet);
            // The presenter is checked because the window can outlive it briefly during onDestroy.
            clearNetText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (corePresenter != null) {
                        corePresenter.clearNet();
                    }
                }
            });
            RelativeLayout batteryLayout = rootView.findViewById(R.id.linearBattery);
            batteryLayout.setVisibility(mQuotas.contains("battery") ? View.VISIBLE : View.GONE);
            batteryText = rootView.findViewById(R.id.batteryText);
            TextView clearBatteryText = rootView.findViewById(R.id.clearBattery);
            clearBatteryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (corePresenter != null) {
                        corePresenter.clearBattery();
                    }
                }
            });
            cpuTempText = rootView.findViewById(R.id.cpuTempText);
            cpuTempText.setVisibility(mQuotas.contains("cpuTemp") ? View.VISIBLE : View.GONE);
            fpsText = rootView.findViewById(R.id.fpsText);
            fpsText.setVisibility(mQuotas.contains("fps") ? View.VISIBLE : View.GONE);
            responseText = rootView.findViewById(R.id.responseText);
            responseText.setVisibility(mQuotas.contains("response") ? View.VISIBLE : View.GONE);
            // Must be read after inflation; touch handling uses its height as the handle size.
            minFloatWindow = rootView.getChildAt(0);
            final WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            wmParams.format = PixelFormat.RGBA_8888;
            // Only FLAG_NOT_FOCUSABLE, unlike the alarm, so the window still receives touches for
            // dragging and tapping but never takes key focus.
            wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            // Top-left gravity makes wmParams.x and y plain offsets from the screen's top-left
            // corner, which the drag and snap code adjust directly.
            wmParams.gravity = Gravity.TOP | Gravity.LEFT;
            wmParams.x = 0;
            wmParams.y = 0;
            wmParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            wmParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // The listener's fields persist across events and hold the double-tap count and drag
            // anchors for one window.
            rootView.setOnTouchListener(new View.OnTouchListener() {
                int count;
                long firClick = 0;
                long secClick = 0;

                float x = 0;
                float y = 0;

                float touchStartX = 0;
                float touchStartY = 0;

                //floatView 位置的x,y开始坐标值
                float windowStartX = 0;
                float windowStartY = 0;
                // Timestamp of the last applied move, used to apply moves at most once every 20
                // ms.
                long lastMoveTime = System.currentTimeMillis();


                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Coordinates are relative to the view, not the screen.
                    x = event.getX();
                    y = event.getY();

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Double tap: a second ACTION_DOWN within 1000 ms of the first opens
                            // MainActivity. The counter resets after every second down, so downs
                            // at 0 and 700 ms open it, while downs at 0 and 1500 ms do nothing and
                            // the next down starts a new pair.
                            count++;
                            if (count == 1) {
                                firClick = System.currentTimeMillis();
                            } else if (count == 2) {
                                secClick = System.currentTimeMillis();
                                if (secClick - firClick < 1000) {
                                    Intent intent = new Intent();
                                    // Starting an activity from a service context requires
                                    // FLAG_ACTIVITY_NEW_TASK.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setClass(CoreService.this, MainActivity.class);
                                    startActivity(intent);
                                    Logger.info("startActivity");
                                }
                                count = 0;
                                firClick = 0;
                                secClick = 0;
                            }
                            // The touch point inside the view and the window's position at
                            // touch-down are both kept for updateFloatWindowView's tap-versus-drag
                            // test.
                            touchStartX = event.getX();
                            touchStartY = event.getY();
                            windowStartX = wmParams.x;
                            windowStartY = wmParams.y;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            moveFloatWindowView();
                            break;
                        case MotionEvent.ACTION_UP:
                            updateFloatWindowView();
                            break;
                        default:
                            break;
                    }
                    // Consuming every event keeps MOVE and UP events coming to this listener.
                    return true;
                }

                private void moveFloatWindowView() {
                    // The window shifts by the finger's offset from its touch-down point inside
                    // the view. For example, touchStartX 30 and current x 50 move the window 20 px
                    // right, after which the finger is again near x 30 within the view.
                    if (System.currentTimeMillis() - lastMoveTime > 20) {
                        wmParams.x += (int) (x - touchStartX);
                        wmParams.y += (int) (y - touchStartY);
                        if (rootView != null) {
                            wm.updateViewLayout(rootView, wmParams);
                        }
                        lastMoveTime = System.currentTimeMillis();
                    }
                }

                /**
                 * 悬浮窗最小化
                 */
                private void minFloatWindowView() {
                    dataLayout.setVisibility(View.GONE);
                    msgText.setVisibility(View.GONE);
                    isMax = false;
                    if (null != wm) {
                        // Snaps to the nearer side by the view's center. For example, with screen
                        // width 1080, left 400 and width 300, the center 550 is past 540, so x
                        // becomes 1080.
                        final int screenWidth = wm.getDefaultDisplay().getWidth();
                        int[] location = new int[2];
                        rootView.getLocationOnScreen(location);
                        int width = rootView.getWidth();
                        wmParams.x = location[0] + width / 2 <= screenWidth / 2 ? 0 : screenWidth;
                        rootView.setBackgroundColor(Color.argb(0, 0, 0, 0));
                        // The minimized window is a square whose side is the handle's height.
                        wmParams.width = minFloatWindow.getHeight();
                        wmParams.height = wmParams.width;
                        if (rootView != null) {
                            wm.updateViewLayout(rootView, wmParams);
                        }
                    }
                }

                /**
                 * 悬浮窗开启
                 */
                private void maxFloatWindowView() {
                    dataLayout.setVisibility(View.VISIBLE);
                    msgText.setVisibility(View.VISIBLE);
                    isMax = true;
                    wmParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    wmParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    if (null != rootView) {
                        // Restores the 50% black background that minimizing made transparent.
                        rootView.setBackgroundColor(Color.argb(128, 0, 0, 0));
                    }
                    if (rootView != null) {
                        wm.updateViewLayout(rootView, wmParams);
                    }
                }

                private void updateFloatWindowView() {
                    // On release, a touch that began inside the top-left handle square and moved
                    // the window less than the handle size on both axes counts as a tap and
                    // toggles the size. For example, with a handle of 60, a down at (20, 30) and a
                    // 10 px drift toggles the size. Anything else applies a final move.
                    int handleSize = minFloatWindow.getHeight();

                    if (touchStartY <= handleSize && touchStartX <= handleSize
                            && Math.abs(wmParams.x - windowStartX) < handleSize
                            && Math.abs(wmParams.y - windowStartY) < handleSize) {
                        if (isMax) {
                            minFloatWindowView();
                        } else {
                            maxFloatWindowView();
                        }
                    } else {
                        moveFloatWindowView();
                    }
                }
            });

            // The window is attached last, after every view and listener is in place.
            wm.addView(rootView, wmParams);

        }
    }


    /**
     * UpdateHandler reads isMax and skips value updates while the window is minimized.
     */
    public boolean isMax() {
        return isMax;
    }

    /**
     * 关闭悬浮窗
     */
    private void disableFloatWindow() {
        // Dropping these view references after removal makes the handler's null checks skip
        // updates for them.
        if (wm != null && rootView != null) {
            wm.removeView(rootView);
        }
        rootView = null;
        cpuText = null;
        pssText = null;
        netText = null;
        fpsText = null;
        batteryText = null;
        cpuTempText = null;
    }

    /**
     * 设置PhoneWindowManager状态
     */
    public void setWindowStatusEnable(boolean isVisible) {
        // Acts only on API 25 and below; on later versions both enabling and disabling do nothing.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            if (isVisible) {
                // Adds the overlay at most once; it is sized from the status bar height.
                if (localOverlayView == null) {
                    localOverlayView = new OverlayView(this);
                    if (wm != null) {
                        WindowManager.LayoutParams overlayParams = localOverlayView.createLayoutParams(retrieveStatusBarHeight());
                        wm.addView(localOverlayView, overlayParams);
                    }
                }
            } else {
                if (wm != null && localOverlayView != null) {
                    // removeViewImmediate detaches the view synchronously before the reference is
                    // dropped.
                    wm.removeViewImmediate(localOverlayView);
                }
                localOverlayView = null;
            }
        }
    }

    /**
     * 提示框
     */
    public void showDialog(String msg) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create();
        if (dialog.getWindow() != null) {
            // A service has no activity window token, so the dialog needs an overlay window type
            // to show; API 26 and later only allow TYPE_APPLICATION_OVERLAY for apps.
            dialog.getWindow().setType(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        // Not cancelable by back press or outside touch, so only the OK button dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 获取状态栏高度
     */
    private int retrieveStatusBarHeight() {
        int stateBar = 0;
        // Looks up the framework's status_bar_height dimension; if it is absent, the id is 0 and
        // the height stays 0.
        int res = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (res > 0) {
            stateBar = getResources().getDimensionPixelSize(res);
        }
        return stateBar;
    }

    /**
     * 发送broadcast与mainActivity通信(刷新Ui)
     */
    private void refreshUi() {
        Intent intent = new Intent();
        // Any receiver registered for the "refreshUI" action gets this broadcast.
        intent.setAction("refreshUI");
        sendBroadcast(intent);
    }

    @Override
    public void onShake() {
        // Every detected shake broadcasts the "monkey_termination" action.
        sendBroadcast(new Intent("monkey_termination"));
    }

    /**
     * 更新ui与销毁
     */
    private static class UpdateHandler extends Handler {
        /**
         * A weak reference lets the service be collected while messages are still queued;
         * handleMessage then returns without doing anything.
         */
        private WeakReference<CoreService> serviceWeakReference;

        UpdateHandler(CoreService service) {
            this.serviceWeakReference = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CoreService coreService = serviceWeakReference.get();
            if (msg == null || coreService == null) {
                return;
            }
            if (msg.what == 0) {
                //更新ui
                Map<String, Object> map = (Map) msg.obj;
                Logger.info("接收到ui更新数据，大小：" + map.size());
                // Values are applied only while the window is expanded. Each must be a non-empty
                // CharSequence with its view still present; a non-CharSequence value would fail
                // the cast.
                if (map != null && coreService.isMax) {
                    Logger.info("开始ui更新数据，大小：" + map.size());
                    if (map.containsKey("cpu")) {
                        if (!TextUtils.isEmpty((CharSequence) map.get("cpu")) &&
                                coreService.cpuText != null) {
                            coreService.cpuText.setText((CharSequence) map.get("cpu"));
                        }
                    }
                    if (map.containsKey("pss")) {
                        if (!TextUtils.isEmpty((CharSequence) map.get("pss")) &&
                                coreService.pssText != null) {
                            coreService.pssText.setText((CharSequence) map.get("pss"));
                        }
                    }
                    if (map.containsKey("net")) {
                        if (!TextUtils.isEmpty((CharSequence) map.get("net")) &&
                                coreService.netText != null) {
                            coreService.netText.setText((CharSequence) map.get("net"));
                        }
                    }
                    if (map.containsKey("battery")) {
                        if (!TextUtils.isEmpty((CharSequence) map.get("battery")) &&
                                coreService.batteryText != null) {
                            coreService.batteryText.setText((CharSequence) map.get("battery"));
                        }
                    }
                    if (map.containsKey("cpuTemp")) {
                        if (!TextUtils.isEmpty((CharSequence) map.get("cpuTemp")) &&
                                coreService.cpuTempText != null) {
                            coreService.cpuTempText.setText((CharSequence) map.get("cpuTemp"));
                        }
                    }
                    if (map.containsKey("fps")) {
                        if (!TextUtils.isEmpty((CharSequence) map.get("fps")) &&
                                coreService.fpsText != null) {
                            coreService.fpsText.setText((CharSequence) map.get("fps"));
                        }
                    }
                    if (map.containsKey("response")) {
                        if (!TextUtils.isEmpty((CharSequence) map.get("response")) &&
                                coreService.responseText != null) {
                            coreService.responseText.setText((CharSequence) map.get("response"));
                        }
                    }
                    // Clears the sender's map after the update is applied.
                    map.clear();
                }
            } else if (msg.what == 1) {
                //启动悬浮窗
                if (PrefsCache.getBoolean("isFloatWindow", true)) {
                    Bundle bundle = msg.getData();
                    coreService.enableFloatWindow(bundle.getString("pkg"), bundle.getString("quota"));
                    // The alarm window exists only when "alarm_strategy" is nonzero, which is what
                    // showAlarm relies on.
                    if (PrefsCache.getInt("alarm_strategy", 0) != 0) {
                        coreService.createAlarmView();
                    }
                }
                coreService.refreshUi();
            } else if (msg.what == 2) {
                //关闭悬浮窗
                coreService.destroyAlarmView();
                coreService.disableFloatWindow();
                coreService.refreshUi();
            } else if (msg.what == 3) {
                //隐藏报警窗口
                if (coreService.alarmView != null) {
                    // The null check covers a hide that arrives after the alarm window was
                    // removed.
                    coreService.alarmView.setVisibility(View.GONE);
                }
            }
        }
    }
}
