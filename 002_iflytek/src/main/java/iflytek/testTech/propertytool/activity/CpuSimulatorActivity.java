/*
 * Lets the user pick a target CPU load percentage and a core count, then starts or stops a
 * simulation by sending a "CpuTool" broadcast. The current state is read from the CpuMonitor
 * singleton each time, not kept in the activity. initData sizes the seek bar and registers a
 * receiver for "refreshUI" broadcasts; each broadcast calls updateViews, as does every onResume,
 * and onDestroy unregisters the receiver. The seek bar is zero-based while the core count is
 * one-based, so progress p means p + 1 cores.
 */
package iflytek.testTech.propertytool.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.base.BaseActivity;
import iflytek.testTech.propertytool.util.MiscUtils;
import iflytek.testTech.propertytool.tools.CpuMonitor;

import java.lang.ref.WeakReference;

/**
 * 工具箱-CPU占用模拟
 */
public class CpuSimulatorActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {
  @BindView(R.id.edit_cpu) EditText editCpu;
  @BindView(R.id.cpuNum) TextView cpuNum;
  @BindView(R.id.cpuNumSeek) SeekBar cpuNumSeek;
  @BindView(R.id.btn_cpu) Button btnCpu;
  private RefreshReceiver refreshReceiver;

  @Override protected int getLayoutResId() {
    return R.layout.activity_cpu;
  }

  @Override protected void readExtras(Bundle bundle) {
    setStatusBarColor(getResources().getColor(R.color.toolbox_title_blue));
  }

  @Override protected void initViews(Bundle bundle) {

  }

  @Override protected void initData() {
    // With 8 cores the maximum is 7, so progress 0 to 7 maps to 1 to 8 cores in onViewClicked and
    // in the label.
    cpuNumSeek.setMax(CpuMonitor.getInstance().getCoreCount() - 1);
    cpuNumSeek.setOnSeekBarChangeListener(this);

    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("refreshUI");
    refreshReceiver = new RefreshReceiver(this);
    registerReceiver(refreshReceiver, intentFilter);
  }

  @Override protected void initListeners() {

  }

  @Override protected void onResume() {
    super.onResume();
    updateViews();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    if (refreshReceiver != null) unregisterReceiver(refreshReceiver);
  }

  @OnClick({ R.id.btn_cpu, R.id.cpusimulator_app_back }) public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.btn_cpu:
        Intent intent = new Intent();
        intent.setAction("CpuTool");
        // open is true when nothing is running, so the same button both starts and stops; a stop
        // request carries no values.
        intent.putExtra("open", !CpuMonitor.getInstance().isRunning());
        if (!CpuMonitor.getInstance().isRunning()) {
          String cpuValue = editCpu.getText().toString().trim();
          // Only a whole number from 1 to 100 gets through: "50" is sent, while "0", "150" or
          // "abc" only show a toast.
          if (TextUtils.isEmpty(cpuValue) || !MiscUtils.isInteger(cpuValue) || Integer.parseInt(
              cpuValue) <= 0 || Integer.parseInt(cpuValue) > 100) {
            showToast("请输入正确的需要模拟的CPU占用率");
            return;
          }
          intent.putExtra("cpuValue", Integer.parseInt(cpuValue));
          intent.putExtra("cpuNum", cpuNumSeek.getProgress() + 1);
        }

        sendBroadcast(intent);
        break;
      case R.id.cpusimulator_app_back:
        onBackPressed();
        break;
    }
  }

  @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    cpuNum.setText("CPU多核(" + (progress + 1) + ")");
  }

  @Override public void onStartTrackingTouch(SeekBar seekBar) {

  }

  @Override public void onStopTrackingTouch(SeekBar seekBar) {

  }

  private void updateViews() {
    // A cpuNum of 0 gives progress 0 and the label "CPU多核(1)"; a cpuNum of 4 gives progress 3 and
    // "CPU多核(4)".
    cpuNumSeek.setProgress(
        CpuMonitor.getInstance().getCpuNum() == 0 ? 0 : CpuMonitor.getInstance().getCpuNum() - 1);
    cpuNum.setText("CPU多核(" + (CpuMonitor.getInstance().getCpuNum() == 0 ? CpuMonitor.getInstance()
        .getCpuNum() + 1 : CpuMonitor.getInstance().getCpuNum()) + ")");
    // A percent of 0 shows an empty field instead of "0".
    editCpu.setText(
        CpuMonitor.getInstance().getPercent() == 0 ? "" : CpuMonitor.getInstance().getPercent()
            + "");
    // The button's look and text follow isRunning, and the inputs are disabled while a simulation
    // runs, so changing values needs a stop first.
    btnCpu.setBackgroundResource(
        CpuMonitor.getInstance().isRunning() ? R.drawable.button_gray_un : R.drawable.button_blue_un);
    btnCpu.setText(CpuMonitor.getInstance().isRunning() ? "停止" : "开始");
    editCpu.setEnabled(!CpuMonitor.getInstance().isRunning());
    cpuNumSeek.setEnabled(!CpuMonitor.getInstance().isRunning());
  }

  /**
   * Holds the activity weakly so the registered receiver does not keep a destroyed activity alive;
   * once the reference is cleared, onReceive does nothing.
   */
  private static class RefreshReceiver extends BroadcastReceiver {
    private WeakReference<CpuSimulatorActivity> activityRef;

    public RefreshReceiver(CpuSimulatorActivity activity) {
      activityRef = new WeakReference<>(activity);
    }

    @Override public void onReceive(Context context, Intent intent) {
      if (activityRef == null || activityRef.get() == null) return;
      activityRef.get().updateViews();
    }
  }
}
