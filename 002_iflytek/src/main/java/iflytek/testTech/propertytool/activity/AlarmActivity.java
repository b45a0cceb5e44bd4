/*
 * Lets the user pick one of two modes for each of the cpu, pss and net alarms using paired
 * checkboxes, choose a strategy from a second pair, and enter the numbers each mode needs.
 * initViews attaches onCheckedChanged to every checkbox, so checking one box of a pair unchecks
 * its partner. It then calls restoreAlarmSettings, which fills the boxes and fields from
 * PrefsCache. Pressing save checks the fields of each checked mode, then writes their values and
 * an alarm_* mode code (0 none, 1 first box, 2 second box) to PrefsCache and finishes the
 * activity. A failed check instead shows a toast, focuses the bad field and stops. The restore and
 * save paths share the same PrefsCache keys and default numbers.
 */
package iflytek.testTech.propertytool.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.base.BaseActivity;
import iflytek.testTech.propertytool.util.PrefsCache;

/**
 * 告警阈值设置页
 */
public class AlarmActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * First cpu mode: a single upper limit taken from cpuEditNum, stored as alarm_cpu = 1;
     * checking it unchecks cpuCheckTwo.
     */
    @BindView(R.id.cpuCheckOne)
    CheckBox cpuCheckOne;
    @BindView(R.id.cpuEditNum)
    EditText cpuEditNum;
    /**
     * Second cpu mode: uses cpuEditTime, cpuEditNum1 and cpuEditNum2 together, stored as alarm_cpu
     * = 2.
     */
    @BindView(R.id.cpuCheckTwo)
    CheckBox cpuCheckTwo;
    @BindView(R.id.cpuEditTime)
    EditText cpuEditTime;
    @BindView(R.id.cpuEditNum1)
    EditText cpuEditNum1;
    @BindView(R.id.cpuEditNum2)
    EditText cpuEditNum2;
    /**
     * First pss mode: an upper limit from pssEditNum, stored as alarm_pss = 1.
     */
    @BindView(R.id.pssCheckOne)
    CheckBox pssCheckOne;
    @BindView(R.id.pssEditNum)
    EditText pssEditNum;
    /**
     * Second pss mode: a check interval from pssEditTime, stored as alarm_pss = 2.
     */
    @BindView(R.id.pssCheckTwo)
    CheckBox pssCheckTwo;
    @BindView(R.id.pssEditTime)
    EditText pssEditTime;
    /**
     * First net mode: a limit from netEditNum, stored as alarm_net = 1.
     */
    @BindView(R.id.netCheckOne)
    CheckBox netCheckOne;
    @BindView(R.id.netEditNum)
    EditText netEditNum;
    /**
     * Second net mode: uses netEditTime and netEditNum1, stored as alarm_net = 2.
     */
    @BindView(R.id.netCheckTwo)
    CheckBox netCheckTwo;
    @BindView(R.id.netEditTime)
    EditText netEditTime;
    @BindView(R.id.netEditNum1)
    EditText netEditNum1;
    /**
     * Strategy pair, saved as alarm_strategy 1 or 2; save requires one of them whenever any alarm
     * box is checked.
     */
    @BindView(R.id.strategyCheckOne)
    CheckBox strategyCheckOne;
    @BindView(R.id.strategyCheckTwo)
    CheckBox strategyCheckTwo;

    /**
     * The layout must contain every id looked up by AlarmActivity_ViewBinding, since those lookups
     * are required ones.
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_alarm;
    }

    @Override
    protected void readExtras(Bundle savedInstanceState) {
    }

    /**
     * Listeners are attached before restoreAlarmSettings runs, so the restored check states also
     * pass through onCheckedChanged and a restored true on one box unchecks its partner.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        cpuCheckOne.setOnCheckedChangeListener(this);
        cpuCheckTwo.setOnCheckedChangeListener(this);
        pssCheckOne.setOnCheckedChangeListener(this);
        pssCheckTwo.setOnCheckedChangeListener(this);
        netCheckOne.setOnCheckedChangeListener(this);
        netCheckTwo.setOnCheckedChangeListener(this);
        strategyCheckOne.setOnCheckedChangeListener(this);
        strategyCheckTwo.setOnCheckedChangeListener(this);
        restoreAlarmSettings();
    }
    /**
     * Pushes the stored alarm state back into the screen: each alarm_* mode code chooses which box
     * of a pair is checked, and each field gets its stored number or the default that save writes
     * when that alarm is off. A code other than 0, 1 or 2 matches no case and leaves that pair as
     * it is.
     */
    private void restoreAlarmSettings() {

        // 0: none, 1: first option, 2: second option
        switch (PrefsCache.getInt("alarm_cpu", 0)) {
            case 1:
                cpuCheckOne.setChecked(true);
                cpuCheckTwo.setChecked(false);
                break;
            case 2:
                cpuCheckOne.setChecked(false);
                cpuCheckTwo.setChecked(true);
                break;
            case 0:
                cpuCheckOne.setChecked(false);
                cpuCheckTwo.setChecked(false);
                break;
        }
        switch (PrefsCache.getInt("alarm_pss", 0)) {
            case 1:
                pssCheckOne.setChecked(true);
                pssCheckTwo.setChecked(false);
                break;
            case 2:
                pssCheckOne.setChecked(false);
                pssCheckTwo.setChecked(true);
                break;
            case 0:
                pssCheckOne.setChecked(false);
                pssCheckOne.setChecked(false);
                break;
        }
        switch (PrefsCache.getInt("alarm_net", 0)) {
            case 1:
                netCheckOne.setChecked(true);
                netCheckTwo.setChecked(false);
                break;
            case 2:
                netCheckOne.setChecked(false);
                netCheckTwo.setChecked(true);
                break;
            case 0:
                netCheckOne.setChecked(false);
                netCheckOne.setChecked(false);
                break;
        }
        switch (PrefsCache.getInt("alarm_strategy", 0)) {
            case 1:
                strategyCheckOne.setChecked(true);
                strategyCheckTwo.setChecked(false);
                break;
            case 2:
                strategyCheckOne.setChecked(false);
                strategyCheckTwo.setChecked(true);
                break;
            case 0:
                strategyCheckOne.setChecked(false);
                strategyCheckOne.setChecked(false);
                break;
        }

        // Defaults such as 10 and 80 for the cpu fields and 999 for the net amounts equal the
        // values that save's else branches write, so an unused alarm shows the same numbers before
        // and after saving.
        cpuEditNum.setText(String.valueOf(PrefsCache.getInt("alarm_cpu_num1", 10)));
        cpuEditTime.setText(String.valueOf(PrefsCache.getInt("alarm_cpu_time", 5)));
        cpuEditNum1.setText(String.valueOf(PrefsCache.getInt("alarm_cpu_num2", 10)));
        cpuEditNum2.setText(String.valueOf(PrefsCache.getInt("alarm_cpu_num3", 80)));
        pssEditNum.setText(String.valueOf(PrefsCache.getInt("alarm_pss_num", 80)));
        pssEditTime.setText(String.valueOf(PrefsCache.getInt("alarm_pss_time", 5)));
        netEditNum.setText(String.valueOf(PrefsCache.getInt("alarm_net_num", 999)));
        netEditTime.setText(String.valueOf(PrefsCache.getInt("alarm_net_time", 5)));
        netEditNum1.setText(String.valueOf(PrefsCache.getInt("alarm_net_num1", 999)));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }


    /**
     * Makes each pair of boxes act like radio buttons while still allowing both boxes of a pair to
     * be unchecked.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a box becoming checked triggers any action. The partner's resulting uncheck
        // re-enters this method with isChecked false and does nothing, so the two boxes cannot
        // keep toggling each other. Unchecking a box by hand leaves its partner unchanged, so a
        // pair can end with neither box checked (mode 0).
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.cpuCheckOne:
                    // Inside this branch isChecked is true, so every case passes false and simply
                    // unchecks the partner box.
                    cpuCheckTwo.setChecked(isChecked ? false : true);
                    break;
                case R.id.cpuCheckTwo:
                    cpuCheckOne.setChecked(isChecked ? false : true);
                    break;
                case R.id.pssCheckOne:
                    pssCheckTwo.setChecked(isChecked ? false : true);
                    break;
                case R.id.pssCheckTwo:
                    pssCheckOne.setChecked(isChecked ? false : true);
                    break;
                case R.id.netCheckOne:
                    netCheckTwo.setChecked(isChecked ? false : true);
                    break;
                case R.id.netCheckTwo:
                    netCheckOne.setChecked(isChecked ? false : true);
                    break;
                case R.id.strategyCheckOne:
                    strategyCheckTwo.setChecked(isChecked ? false : true);
                    break;
                case R.id.strategyCheckTwo:
                    strategyCheckOne.setChecked(isChecked ? false : true);
                    break;
            }
        }
    }

    /**
     * Both buttons are wired here by AlarmActivity_ViewBinding; the back button leaves without
     * saving anything.
     */
    @OnClick({R.id.app_back, R.id.saveBtn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.app_back:
                onBackPressed();
                break;
            // Saves cpu, then pss, then net, then the strategy, and each section writes to
            // PrefsCache as soon as it passes its checks. A failed check returns at once, so
            // sections already handled stay written while later sections keep their old values.
            case R.id.saveBtn:
                if (cpuCheckOne.isChecked()){
                    // An accepted limit is a non-empty value other than "0" and below 100; for
                    // example "85" passes and is saved, while "100" is refused.
                    if (TextUtils.isEmpty(cpuEditNum.getText().toString().trim())||"0".equals(cpuEditNum.getText().toString().trim())||Integer.parseInt(cpuEditNum.getText().toString().trim())>=100){
                        showToast("请设置正确的cpu告警上限");
                        // Makes the rejected field focusable and moves focus to it, so the user
                        // can correct it directly.
                        cpuEditNum.setFocusable(true);
                        cpuEditNum.requestFocus();
                        cpuEditNum.setFocusableInTouchMode(true);
                        return;
                    }
                    // Only the mode 1 limit and the mode code are written; the mode 2 keys keep
                    // whatever was stored before.
                    PrefsCache.putInt("alarm_cpu_num1",Integer.parseInt(cpuEditNum.getText().toString().trim()));
                    PrefsCache.putInt("alarm_cpu",1);
                } else if (cpuCheckTwo.isChecked()){
                    // Mode 2 needs all three fields: a non-empty interval other than "0", and two
                    // numbers that are each below 100.
                    if (TextUtils.isEmpty(cpuEditTime.getText().toString().trim())||"0".equals(cpuEditTime.getText().toString().trim())){
                        showToast("请设置正确的检查时间间隔");
                        cpuEditTime.setFocusable(true);
                        cpuEditTime.requestFocus();
                        cpuEditTime.setFocusableInTouchMode(true);
                        return;
                    }

                    if (TextUtils.isEmpty(cpuEditNum1.getText().toString().trim())||"0".equals(cpuEditNum1.getText().toString().trim())||Integer.parseInt(cpuEditNum1.getText().toString().trim())>=100){
                        showToast("请设置正确的cpu告警上限");
                        cpuEditNum1.setFocusable(true);
                        cpuEditNum1.requestFocus();
                        cpuEditNum1.setFocusableInTouchMode(true);
                        return;
                    }
                    if (TextUtils.isEmpty(cpuEditNum2.getText().toString().trim())||"0".equals(cpuEditNum2.getText().toString().trim())||Integer.parseInt(cpuEditNum2.getText().toString().trim())>=100){
                        showToast("请设置正确的检查百分比");
                        cpuEditNum2.setFocusable(true);
                        cpuEditNum2.requestFocus();
                        cpuEditNum2.setFocusableInTouchMode(true);
                        return;
                    }
                    // Example: interval "5", limit "10" and percentage "80" are stored as
                    // alarm_cpu_time 5, alarm_cpu_num2 10 and alarm_cpu_num3 80, with alarm_cpu
                    // set to 2.
                    PrefsCache.putInt("alarm_cpu_time",Integer.parseInt(cpuEditTime.getText().toString().trim()));
                    PrefsCache.putInt("alarm_cpu_num2",Integer.parseInt(cpuEditNum1.getText().toString().trim()));
                    PrefsCache.putInt("alarm_cpu_num3",Integer.parseInt(cpuEditNum2.getText().toString().trim()));
                    PrefsCache.putInt("alarm_cpu",2);
                }else {
                    // With neither cpu box checked, the cpu keys are reset to the defaults that
                    // restoreAlarmSettings also uses, and the mode code is set to 0.
                    PrefsCache.putInt("alarm_cpu_num1", 10);
                    PrefsCache.putInt("alarm_cpu_time", 5);
                    PrefsCache.putInt("alarm_cpu_num2", 10);
                    PrefsCache.putInt("alarm_cpu_num3", 80);
                    PrefsCache.putInt("alarm_cpu", 0);
                }

                if (pssCheckOne.isChecked()) {
                    // Unlike cpu, the pss limit has no upper bound check; any non-empty value
                    // other than "0" is accepted.
                    if (TextUtils.isEmpty(pssEditNum.getText().toString().trim())||"0".equals(pssEditNum.getText().toString().trim())){
                        showToast("请设置pss告警上限");
                        pssEditNum.setFocusable(true);
                        pssEditNum.requestFocus();
                        pssEditNum.setFocusableInTouchMode(true);
                        return;
                    }

                    PrefsCache.putInt("alarm_pss_num",Integer.parseInt(pssEditNum.getText().toString().trim()));
                    PrefsCache.putInt("alarm_pss",1);
                }else if (pssCheckTwo.isChecked()){
                    if (TextUtils.isEmpty(pssEditTime.getText().toString().trim())||"0".equals(pssEditTime.getText().toString().trim())){
                        showToast("请设置正确的检查时间间隔");
                        pssEditTime.setFocusable(true);
                        pssEditTime.requestFocus();
                        pssEditTime.setFocusableInTouchMode(true);
                        return;
                    }
                    // Mode 2 stores only the interval; alarm_pss_num keeps its previous value.
                    PrefsCache.putInt("alarm_pss_time",Integer.parseInt(pssEditTime.getText().toString().trim()));
                    PrefsCache.putInt("alarm_pss",2);
                }else {
                    // Resets the limit to 80 and the interval to 5 with code 0, matching the
                    // restore defaults.
                    PrefsCache.putInt("alarm_pss_num", 80);
                    PrefsCache.putInt("alarm_pss_time", 5);
                    PrefsCache.putInt("alarm_pss", 0);
                }

                if (netCheckOne.isChecked()){
                    // The net amounts have no upper bound check either, so a value of 999 or more
                    // is accepted.
                    if (TextUtils.isEmpty(netEditNum.getText().toString().trim())||"0".equals(netEditNum.getText().toString().trim())){
                        showToast("请设置正确的流量告警上限");
                        netEditNum.setFocusable(true);
                        netEditNum.requestFocus();
                        netEditNum.setFocusableInTouchMode(true);
                        return;
                    }
                    PrefsCache.putInt("alarm_net_num",Integer.parseInt(netEditNum.getText().toString().trim()));
                    PrefsCache.putInt("alarm_net",1);
                }else if (netCheckTwo.isChecked()){
                    if (TextUtils.isEmpty(netEditTime.getText().toString().trim())||"0".equals(netEditTime.getText().toString().trim())){
                        showToast("请设置检查时间间隔");
                        netEditTime.setFocusable(true);
                        netEditTime.requestFocus();
                        netEditTime.setFocusableInTouchMode(true);
                        return;
                    }
                    // Besides the interval, mode 2 also needs a non-empty amount other than "0" in
                    // netEditNum1.
                    if (TextUtils.isEmpty(netEditNum1.getText().toString().trim())||"0".equals(netEditNum1.getText().toString().trim())){
                        showToast("请设置流量超出大小");
                        netEditNum1.setFocusable(true);
                        netEditNum1.requestFocus();
                        netEditNum1.setFocusableInTouchMode(true);
                        return;
                    }
                    PrefsCache.putInt("alarm_net_time",Integer.parseInt(netEditTime.getText().toString().trim()));
                    PrefsCache.putInt("alarm_net_num1",Integer.parseInt(netEditNum1.getText().toString().trim()));
                    PrefsCache.putInt("alarm_net",2);
                }else {
                    // With the net alarm off, both amounts go back to 999 and the interval to 5.
                    PrefsCache.putInt("alarm_net_num1", 999);
                    PrefsCache.putInt("alarm_net_time", 5);
                    PrefsCache.putInt("alarm_net_num", 999);
                    PrefsCache.putInt("alarm_net", 0);
                }

                // Strategy rules: if any alarm mode is checked, a strategy box must be checked; if
                // no alarm mode is checked, no strategy box may be checked. Either mismatch shows
                // a toast and returns before the strategy is written, but after the alarm keys
                // above are already saved.
                if (cpuCheckOne.isChecked() || cpuCheckTwo.isChecked() || pssCheckOne.isChecked() || pssCheckTwo.isChecked() || netCheckOne.isChecked() || netCheckTwo.isChecked()){
                    if (strategyCheckOne.isChecked()||strategyCheckTwo.isChecked()){
                        if (strategyCheckOne.isChecked()) {
                            PrefsCache.putInt("alarm_strategy",1);
                        }else if (strategyCheckTwo.isChecked()){
                            PrefsCache.putInt("alarm_strategy",2);
                        }else {
                            PrefsCache.putInt("alarm_strategy",0);
                        }
                    }else {
                        showToast("请选择执行策略");
                        return;
                    }
                }else {
                    if (strategyCheckOne.isChecked()||strategyCheckTwo.isChecked()){
                        showToast("请选择要设置的告警选项");
                        return;
                    }else {
                        if (strategyCheckOne.isChecked()) {
                            PrefsCache.putInt("alarm_strategy",1);
                        }else if (strategyCheckTwo.isChecked()){
                            PrefsCache.putInt("alarm_strategy",2);
                        }else {
                            // Reached when no alarm box and no strategy box is checked, so
                            // alarm_strategy becomes 0.
                            PrefsCache.putInt("alarm_strategy",0);
                        }
                    }
                }
                // Reapplies the saved values to the views just before the activity closes.
                restoreAlarmSettings();
                AlarmActivity.this.finish();
                break;
        }
    }
}
