/*
 * Settings screen that reads stored preferences through PrefsCache and uses them to fill a
 * float-window switch, an orientation switch, an interval label and a process-filter label, and
 * writes the switches back when they are toggled. Clicks arrive through the ButterKnife binding,
 * which sends the back control, interval row, alarm row and process-filter row to onViewClicked;
 * both toggles report through onToggleButtonClicked. The interval and process-filter rows open
 * dialogs, and the dialogs' listeners update the labels once a choice is confirmed.
 */
package iflytek.testTech.propertytool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.base.BaseActivity;
import iflytek.testTech.propertytool.base.LauncherApplication;
import iflytek.testTech.propertytool.util.PrefsCache;
import iflytek.testTech.propertytool.dialogs.FindProcessSettingDialog;
import iflytek.testTech.propertytool.dialogs.TimeIntervalDialog;
import iflytek.testTech.propertytool.widgets.ToggleBar;

/**
 * The activity is the toggle listener for both ToggleBars, so onToggleButtonClicked has to tell
 * them apart by view id.
 */
public class SettingActivity extends BaseActivity implements ToggleBar.OnToggleButtonClickListener {
    @BindView(R.id.timeinterval)
    TextView timeInterval;
    @BindView(R.id.app_confirm)
    Button appConfirm;
    @BindView(R.id.app_edit)
    Button appEdit;
    @BindView(R.id.app_select)
    TextView appSelect;
    @BindView(R.id.app_back)
    TextView appBack;
    @BindView(R.id.disPlayFlow)
    ToggleBar disPlayFlow;
    @BindView(R.id.orientationToggle)
    ToggleBar orientationToggle;
    @BindView(R.id.tv_process2)
    TextView tv_find_process;


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void readExtras(Bundle bundle) {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The title bar's select, confirm and edit controls are hidden, so only the back label
        // stays, and it shows this screen's title text.
        appSelect.setVisibility(View.GONE);
        appBack.setText("设置");
        appConfirm.setVisibility(View.GONE);
        appEdit.setVisibility(View.GONE);
        disPlayFlow.setOnToggleButtonClickListener(this);
        // The float window defaults to on when nothing is stored. Orientation is kept as an int
        // and any non-zero value shows as checked, so a stored 1 and a stored 2 both tick the
        // switch.
        disPlayFlow.setChecked(PrefsCache.getBoolean("isFloatWindow", true));
        orientationToggle.setOnToggleButtonClickListener(this);
        orientationToggle.setChecked(PrefsCache.getInt("orientation", 0) != 0);
        // With nothing stored, the default of 1000 shows as "1000ms".
        timeInterval.setText(PrefsCache.getInt("Interval", 1000) + "ms");

        // When nothing is stored, mode 1 is used, which is the UID-based filter text.
        int findMode = PrefsCache.getInt("findPids", 1);
        updateFindProcessText(findMode);
    }

    /**
     * Maps a stored mode of 0, 1 or 2 to its label text; any other value leaves the label's
     * current text unchanged.
     */
    private void updateFindProcessText(int findMode) {
        if (findMode == 0) {
            tv_find_process.setText("根据包名筛选进程(只监控主进程)");
        } else if (findMode == 1) {
            tv_find_process.setText("根据Uid筛选进程(监控应用的所有进程)");
        } else if (findMode == 2) {
            tv_find_process.setText("根据配置文件筛选进程(根据配置文件筛选进程)");
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }

    @OnClick({R.id.timesetting, R.id.app_back, R.id.alarmLayout, R.id.findProcessLayout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.app_back:
                onBackPressed();
                break;
            case R.id.timesetting:
                TimeIntervalDialog timeIntervalDialog = new TimeIntervalDialog();
                timeIntervalDialog.setOnIntervalConfirmListener(new TimeIntervalDialog.OnIntervalConfirmListener() {
                    @Override
                    public void onIntervalConfirmed(String interval) {
                        // A null or empty value from the dialog leaves the label as it was;
                        // otherwise a value such as "500" is shown as "500ms". This listener
                        // changes only the label.
                        if (interval==null || interval.length()==0) return;
                        timeInterval.setText(interval + "ms");
                    }
                });
                timeIntervalDialog.showDialog(getSupportFragmentManager(), "define");
                break;
            case R.id.alarmLayout:
                startActivity(new Intent(this, AlarmActivity.class));
                break;
            case R.id.findProcessLayout:
                FindProcessSettingDialog findProcessSettingDialog = new FindProcessSettingDialog();
                findProcessSettingDialog.setOnIndexSelectedListener(new FindProcessSettingDialog.OnIndexSelectedListener() {
                    @Override
                    public void onIndexSelected(int index) {
                        // The chosen index is stored before the label is refreshed, so the next
                        // initViews reads the same mode that the label now shows.
                        PrefsCache.putInt("findPids", index);
                        updateFindProcessText(index);
                    }
                });
                findProcessSettingDialog.showDialog(getSupportFragmentManager(), "define");
                break;
        }
    }

    @Override
    public void onToggleButtonClicked(View v, boolean checked) {
        switch (v.getId()) {
            case R.id.disPlayFlow:
                PrefsCache.putBoolean("isFloatWindow", checked);
                break;
            case R.id.orientationToggle:
                // Stored as 1 or 0 to match the non-zero check in initViews, and written before
                // orientationOption is called.
                PrefsCache.putInt("orientation", checked ? 1 : 0);
                LauncherApplication.getInstance().orientationOption();
                break;
        }
    }
}
