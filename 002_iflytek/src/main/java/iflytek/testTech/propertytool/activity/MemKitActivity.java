/*
 * Collects a memory size from the user and sends a start or stop request to a memory tool by
 * broadcast, while showing the device's remaining memory. initData registers a receiver for the
 * "refreshUI" action and starts a handler that rewrites the available-memory label every 2
 * seconds. The button does not start or stop MemTool itself: it broadcasts a "MemkitTool" intent.
 * The screen is redrawn on onResume and whenever "refreshUI" arrives. onDestroy unregisters the
 * receiver and ends the handler loop.
 */
package iflytek.testTech.propertytool.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.base.BaseActivity;
import iflytek.testTech.propertytool.util.MiscUtils;
import iflytek.testTech.propertytool.tools.MemTool;

import java.lang.ref.WeakReference;

public class MemKitActivity extends BaseActivity {

  @BindView(R.id.currentAvail) TextView currentAvail;
  @BindView(R.id.edit_mem) EditText editMem;
  @BindView(R.id.btn_memkit) Button btnMemkit;

  /**
   * Stored so onDestroy can unregister it; the null check there covers a destroy that happens
   * before initData ran.
   */
  private RefreshReceiver refreshReceiver;

  /**
   * Drives the repeating poll by posting message 0 to itself.
   */
  private Handler memHandler;

  @Override protected int getLayoutResId() {
    return R.layout.activity_mem;
  }

  @Override protected void readExtras(Bundle extras) {
    setStatusBarColor(getResources().getColor(R.color.toolbox_title_blue));
  }

  @Override protected void initViews(Bundle savedInstanceState) {

  }

  @Override protected void initData() {
    IntentFilter filter = new IntentFilter();
    filter.addAction("refreshUI");
    refreshReceiver = new RefreshReceiver(this);
    registerReceiver(refreshReceiver, filter);
    memHandler = new MemInfoHandler(this);
    memHandler.sendEmptyMessage(0);
  }

  @Override protected void initListeners() {

  }

  @OnClick({ R.id.btn_memkit, R.id.memkit_app_back })
  public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.btn_memkit:
        Intent intent = new Intent();
        intent.setAction("MemkitTool");
        // "open" is true when the tool is not running, which asks for a start; false asks for a
        // stop and carries no size.
        intent.putExtra("open", !MemTool.getInstance().isRunning());
        if (!MemTool.getInstance().isRunning()) {
          String memValue = editMem.getText().toString().trim();
          // With getAvailableMemory returning 1000, the limit is 900: 900 passes, while 901, 0, a
          // negative value, a non-integer or a blank field show the toast and broadcast nothing.
          if (TextUtils.isEmpty(memValue) || !MiscUtils.isInteger(memValue)
              || Integer.parseInt(memValue) <= 0
              || Integer.parseInt(memValue) > MemTool.getInstance()
              .getAvailableMemory(this)
              * 0.9) {
            showToast("请输入正确的内存大小,未避免iTest崩溃，设置的值建议在剩余内存的90%以内");
          } else {
            intent.putExtra("memValue", Integer.parseInt(memValue));
            sendBroadcast(intent);
          }
        } else {
          sendBroadcast(intent);
        }
        break;
      case R.id.memkit_app_back:
        onBackPressed();
        break;
    }
  }

  @Override protected void onResume() {
    super.onResume();
    // Redraws on return because the tool's state may have changed while the screen was hidden.
    refreshMemInfo();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    if (refreshReceiver != null) unregisterReceiver(refreshReceiver);
    // Removing message 0 breaks the self-rescheduling loop, so no further polls are posted after
    // destroy.
    memHandler.removeMessages(0);
    memHandler = null;
  }

  private void refreshMemInfo() {
    // An allocated size of 0 shows an empty field rather than "0".
    editMem.setText(MemTool.getInstance().getAllocatedSize() == 0 ? ""
        : MemTool.getInstance().getAllocatedSize() + "");
    btnMemkit.setBackgroundResource(
        MemTool.getInstance().isRunning() ? R.drawable.button_gray_un : R.drawable.button_blue_un);
    btnMemkit.setText(MemTool.getInstance().isRunning() ? "停止" : "开始");
    // The input is locked while the tool runs, because the stop request sends no size.
    editMem.setEnabled(!MemTool.getInstance().isRunning());
  }

  /**
   * get memory information handler
   */
  private static class MemInfoHandler extends Handler {

    /**
     * A weak reference keeps pending delayed messages from holding the activity in memory.
     */
    private WeakReference<MemKitActivity> activityRef;

    public MemInfoHandler(MemKitActivity activity) {
      activityRef = new WeakReference<>(activity);
    }

    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (msg.what == 0) {
        activityRef.get().currentAvail.setText(
            String.format("当前剩余%sM", MemTool.getInstance().getAvailableMemory(activityRef.get())));
        // Reposts itself, so the single sendEmptyMessage(0) in initData starts a poll every 2
        // seconds that lasts until removeMessages(0).
        sendEmptyMessageDelayed(0, 2000);
      }
    }
  }

  private static class RefreshReceiver extends BroadcastReceiver {

    private WeakReference<MemKitActivity> activityRef;

    public RefreshReceiver(MemKitActivity activity) {
      activityRef = new WeakReference<>(activity);
    }

    @Override public void onReceive(Context context, Intent intent) {
      // Refreshes only while the activity is still reachable through the weak reference.
      if (activityRef != null && activityRef.get() != null) {
        activityRef.get().refreshMemInfo();
      }
    }
  }
}
