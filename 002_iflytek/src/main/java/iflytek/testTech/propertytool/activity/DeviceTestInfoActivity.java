/*
 * Shows live system status, refreshed on a timer, and can export the latest snapshot. initData
 * registers statusReceiver for battery and connectivity broadcasts and starts a single-thread
 * scheduler that runs refreshTask every five seconds. Each run collects a new SystemStatus through
 * getdatas and posts updateViews to the UI thread. The receiver stores the latest network type and
 * battery percentage in PrefsCache. onDestroy unregisters the receiver, stops the scheduler and
 * cancels export tasks tagged with the activity's task id.
 */
package iflytek.testTech.propertytool.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.base.BaseActivity;
import iflytek.testTech.propertytool.beans.SystemStatusCollector;
import iflytek.testTech.propertytool.beans.SystemStatus;
import iflytek.testTech.propertytool.config.AppConfig;
import iflytek.testTech.propertytool.util.FileHelper;
import iflytek.testTech.propertytool.util.Logger;
import iflytek.testTech.propertytool.util.PrefsCache;
import iflytek.testTech.propertytool.util.TaskScheduler;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 设备动态信息
 */
public class DeviceTestInfoActivity extends BaseActivity {
    /**
     * Created lazily in initData and shut down and nulled in onDestroy. It has one thread, so
     * refresh runs never overlap.
     */
    private ScheduledExecutorService scheduler;

    @BindView(R.id.app_back)
    TextView appBack;
    @BindView(R.id.app_confirm)
    Button appConfirm;
    @BindView(R.id.app_edit)
    Button appEdit;
    @BindView(R.id.app_select)
    TextView appSelect;
    @BindView(R.id.BatteryLevel)
    TextView BatteryLevel;
    @BindView(R.id.GsmSignalStrength)
    TextView GsmSignalStrength;
    @BindView(R.id.IP)
    TextView IP;
    @BindView(R.id.LongitudeAndLatitude)
    TextView LongitudeAndLatitude;
    @BindView(R.id.NetworkType)
    TextView NetworkType;
    @BindView(R.id.SubnetType)
    TextView SubnetType;
    @BindView(R.id.ProcessNumber)
    TextView ProcessNumber;
    @BindView(R.id.ServiceNumber)
    TextView ServiceNumber;
    @BindView(R.id.UsedMemory)
    TextView UsedMemory;
    @BindView(R.id.UsedMemoryRate)
    TextView UsedMemoryRate;

    /**
     * The latest snapshot is replaced by every refresh on the scheduler thread and read by the
     * export task. It stays null until the first refresh completes, about half a second after
     * initData.
     */
    private SystemStatus deviceInfo;
    //设备状态信息
    private ArrayList<String> dataList;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_testinfo;
    }

    @Override
    protected void readExtras(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Same title-bar setup as the base-info screen: the selector is hidden, back shows the
        // title, and confirm becomes export.
        appSelect.setVisibility(View.GONE);
        appBack.setText(R.string.device_testinfo_title);

        appConfirm.setVisibility(View.VISIBLE);
        appConfirm.setText("导出");
        appConfirm.setEnabled(true);
    }

    @Override
    protected void initData() {
        //注册广播，用于获取电池电量和网络类型
        IntentFilter filter = new IntentFilter();
        //获取电池信息
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);//网络变化
        // Battery-changed is a sticky broadcast, so the receiver gets the current level right
        // after registering instead of waiting for the next change.
        registerReceiver(statusReceiver, filter);


        if (scheduler == null)
            scheduler = Executors.newSingleThreadScheduledExecutor();
        // The first run comes after 500 ms, then one every 5000 ms measured from each start. Only
        // shutdownNow in onDestroy ends the loop.
        scheduler.scheduleAtFixedRate(refreshTask, 500, 5 * 1000, TimeUnit.MILLISECONDS);
    }

    @Override
    protected void initListeners() {

    }

    @OnClick({R.id.app_back, R.id.app_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.app_back:
                onBackPressed();
                break;
            case R.id.app_confirm:
                // Nothing is written while deviceInfo is null. Otherwise the toast is posted and
                // whichever snapshot is current at that moment is written.
                TaskScheduler.executeNamed(() -> {
                    Thread.currentThread().setName("ExportDeviceInfo");
                    final File exportFile = new File(AppConfig.appDir + File.separator + "设备动态信息.txt");
                    if (deviceInfo != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast("导出至：" + exportFile);
                            }
                        });
                        FileHelper.writeString(exportFile, deviceInfo.toDisplayString(), false);
                    }
                }, String.valueOf(getTaskId()), String.valueOf(getTaskId()));

                break;
        }
    }

    //填充数据项
    private void updateViews() {
        // getdatas always returns ten entries, so in practice this returns early only before the
        // first refresh, while dataList is still null.
        if (dataList == null || dataList.size() != 10)
            return;
        BatteryLevel.setText(dataList.get(0));
        GsmSignalStrength.setText(dataList.get(1));
        IP.setText(dataList.get(2));
        LongitudeAndLatitude.setText(dataList.get(3));
        NetworkType.setText(dataList.get(4));
        SubnetType.setText(dataList.get(5));
        ProcessNumber.setText(dataList.get(6));
        ServiceNumber.setText(dataList.get(7));
        UsedMemory.setText(dataList.get(8));
        UsedMemoryRate.setText(dataList.get(9));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (statusReceiver != null)
            unregisterReceiver(statusReceiver);
        // shutdownNow also interrupts a refresh in progress; the isShutdown check avoids a
        // repeated call.
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdownNow();
        }
        scheduler = null;
        TaskScheduler.cancelByTag(String.valueOf(getTaskId()), true);
    }

    /**
     * Runs on the scheduler thread; only the label updates are moved to the UI thread.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            Thread.currentThread().setName("DeviceTestInfo");//设备信息
            dataList = getdatas();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateViews();
                }
            });
        }
    };

    //接收电池信息和网络状态改变的广播
    int batteryLevel = 0;
    /**
     * These defaults hold until the first matching broadcast. The receiver writes both values to
     * PrefsCache on every call, so a battery update also rewrites the last known network type.
     */
    String networkType = "";
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A connectivity change reads the active network; no network, or one that is not
            // available, is stored as the fixed text set below.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Logger.debug("网络状态已经改变");
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info != null && info.isAvailable()) {
                    String name = info.getTypeName();
                    networkType = name;
                    Logger.debug("当前网络名称：" + name);
                } else {
                    networkType = "没有可用网络";
                    Logger.debug("没有可用网络");
                }
            }
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                // Converts to a percent with integer math: level 57 with scale 100 gives 57, and
                // level 3 with scale 5 gives 60. Multiplying before dividing keeps small scales
                // from rounding down to 0.
                batteryLevel = intent.getExtras().getInt("level") * 100 / intent.getExtras().getInt("scale");
            }

            PrefsCache.putString("networktype", networkType);
            PrefsCache.putInt("batterylevel", batteryLevel);
        }
    };

    //获取数据
    public ArrayList<String> getdatas() {
        // Each call collects a fresh SystemStatus snapshot and replaces deviceInfo. The order below is
        // the index contract with updateViews: battery with "%" at 0, used memory with "M" at 8,
        // and its percent at 9.
        deviceInfo = new SystemStatusCollector().collectInfo(DeviceTestInfoActivity.this);
        ArrayList<String> datas = new ArrayList<String>();
        // Index 1 carries getWifiStrength into the GsmSignalStrength label, and counts and
        // strength are converted with Integer.toString.
        datas.add(deviceInfo.getBattery() + "%");
        datas.add(Integer.toString(deviceInfo.getWifiStrength()));
        datas.add(deviceInfo.getIp());
        datas.add(deviceInfo.getLocation());
        datas.add(deviceInfo.getNetworkType());
        datas.add(deviceInfo.getSubNetworkType());
        datas.add(Integer.toString(deviceInfo.getAppCount()));
        datas.add(Integer.toString(deviceInfo.getServiceCount()));
        datas.add(deviceInfo.getUsedMemory() + "M");
        datas.add(deviceInfo.getUsedMemoryPercent() + "%");
        return datas;
    }
}
