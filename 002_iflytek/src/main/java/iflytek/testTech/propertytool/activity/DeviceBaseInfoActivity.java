/*
 * Shows a fixed set of device properties in a screen of labels and can export them to a text file.
 * initData collects a DeviceInfo snapshot on a TaskScheduler worker and flattens it into infoList
 * with getdatas. It then posts updateViews to the UI thread to fill the nineteen labels. The
 * export button writes the same snapshot's display string to a file in the app directory, also off
 * the UI thread. Both tasks are tagged with the activity's task id, which onDestroy uses to cancel
 * them.
 */
package iflytek.testTech.propertytool.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.base.BaseActivity;
import iflytek.testTech.propertytool.beans.DeviceInfo;
import iflytek.testTech.propertytool.beans.DeviceInfoUtil;
import iflytek.testTech.propertytool.config.AppConfig;
import iflytek.testTech.propertytool.util.FileHelper;
import iflytek.testTech.propertytool.util.TaskScheduler;

import java.io.File;
import java.util.ArrayList;

/**
 * 设备基本信息
 */
public class DeviceBaseInfoActivity extends BaseActivity {
    //设备信息数据
    private DeviceInfo deviceInfo;
    /**
     * Each bound field is assigned from its matching id by DeviceBaseInfoActivity_ViewBinding and
     * set back to null by its unbind.
     */
    @BindView(R.id.app_back)
    TextView appBack;
    @BindView(R.id.app_confirm)
    Button appConfirm;
    @BindView(R.id.app_select)
    TextView appSelect;
    @BindView(R.id.Manufact)
    TextView manufact;
    @BindView(R.id.Model)
    TextView model;
    @BindView(R.id.Display)
    TextView display;
    @BindView(R.id.Bootloader)
    TextView bootloader;
    @BindView(R.id.Serial)
    TextView serial;
    @BindView(R.id.Hardware)
    TextView hardware;
    @BindView(R.id.Version)
    TextView version;
    @BindView(R.id.CPUModel)
    TextView cpuModel;
    @BindView(R.id.CPUNumber)
    TextView cpuNumber;
    @BindView(R.id.CPURate)
    TextView cpuRate;
    @BindView(R.id.IMEI)
    TextView imei;
    @BindView(R.id.IMSI)
    TextView imsi;
    @BindView(R.id.Ram)
    TextView ram;
    @BindView(R.id.Screenheight)
    TextView screenHeight;
    @BindView(R.id.Screenwidth)
    TextView screenWidth;
    @BindView(R.id.Screendensity)
    TextView screenDensity;
    @BindView(R.id.System)
    TextView system;
    @BindView(R.id.Mac)
    TextView mac;
    @BindView(R.id.Operator)
    TextView operator;

    //设备信息
    private ArrayList<String> infoList;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_baseinfo;
    }

    @Override
    protected void readExtras(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Reuses the shared title bar: the selector is hidden, the back label shows the screen
        // title, and the confirm button becomes the export action.
        appSelect.setVisibility(View.GONE);
        appBack.setText(R.string.device_baseinfo_title);

        appConfirm.setVisibility(View.VISIBLE);
        appConfirm.setText("导出");
        appConfirm.setEnabled(true);

    }

    @Override
    protected void initData() {
        // Collection runs on a worker thread, but views may only be touched on the UI thread, so
        // updateViews is handed back through runOnUiThread. deviceInfo and infoList are written by
        // this worker and read later by the export task and updateViews.
        TaskScheduler.executeNamed(() -> {
            Thread.currentThread().setName("DeviceBaseInfo");
            deviceInfo = DeviceInfoUtil.collectDeviceInfo(DeviceBaseInfoActivity.this);
            infoList = getdatas();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateViews();
                }
            });

        }, String.valueOf(getTaskId()), String.valueOf(getTaskId()));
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
                // Export does nothing while deviceInfo is still null, that is, before the
                // collection task from initData has finished. The toast is posted before the write
                // runs, so it appears whatever the write's outcome.
                TaskScheduler.executeNamed(() -> {
                    final File exportFile = new File(AppConfig.appDir + File.separator + "设备基本信息.txt");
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes the same tag string given to executeNamed, so pending collection or export tasks
        // of this activity are cancelled.
        TaskScheduler.cancelByTag(String.valueOf(getTaskId()), true);
    }

    //获取数据
    public ArrayList<String> getdatas() {
        // Returns null when no snapshot exists, which updateViews treats as nothing to show.
        if (deviceInfo == null)
            return null;
        // This order is the index contract with updateViews, 19 entries in all. For example,
        // getSystemName at index 2 fills the display label and getBuildNumber at 16 fills the
        // system label. Numbers become strings here, so a density of 2.75 is stored as "2.75".
        ArrayList<String> datas = new ArrayList<String>();
        datas.add(deviceInfo.getBrand());
        datas.add(deviceInfo.getModel());
        datas.add(deviceInfo.getSystemName());
        datas.add(deviceInfo.getBootLoader());
        datas.add(deviceInfo.getSerial());
        datas.add(deviceInfo.getHardware());
        datas.add(deviceInfo.getAndroidVersion());
        datas.add(deviceInfo.getCpuModel());
        datas.add(Integer.toString(deviceInfo.getCpuCount()));
        datas.add(Integer.toString(deviceInfo.getCpuFrequency()));
        datas.add(deviceInfo.getImei());
        datas.add(deviceInfo.getImsi());
        datas.add(deviceInfo.getMemorySize());
        datas.add(Integer.toString(deviceInfo.getScreenHeight()));
        datas.add(Integer.toString(deviceInfo.getScreenWidth()));
        datas.add(Float.toString(deviceInfo.getScreenDensity()));
        datas.add(deviceInfo.getBuildNumber());
        datas.add(deviceInfo.getMacAddress());
        datas.add(deviceInfo.getOperator());

        return datas;
    }

    //填充数据项
    private void updateViews() {
        // A list that is not exactly 19 long leaves every label unchanged. Adding an entry in
        // getdatas therefore also requires changing this size check and the index mapping below.
        if (infoList == null || infoList.size() != 19)
            return;
        manufact.setText(infoList.get(0));
        model.setText(infoList.get(1));
        display.setText(infoList.get(2));
        bootloader.setText(infoList.get(3));
        serial.setText(infoList.get(4));
        hardware.setText(infoList.get(5));
        version.setText(infoList.get(6));
        cpuModel.setText(infoList.get(7));
        cpuNumber.setText(infoList.get(8));
        cpuRate.setText(infoList.get(9));
        imei.setText(infoList.get(10));
        imsi.setText(infoList.get(11));
        ram.setText(infoList.get(12));
        screenHeight.setText(infoList.get(13));
        screenWidth.setText(infoList.get(14));
        screenDensity.setText(infoList.get(15));
        system.setText(infoList.get(16));
        mac.setText(infoList.get(17));
        operator.setText(infoList.get(18));
    }


}
