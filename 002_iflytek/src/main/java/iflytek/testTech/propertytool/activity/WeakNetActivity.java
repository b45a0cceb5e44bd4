/*
 * Lets the user choose a weak-network preset or a custom profile, then start or stop the tool by
 * broadcast. The three toggles (upload, download, packet drop), the chosen level, the speeds and
 * the open flag all live in the WeakNetController singleton. This screen writes that state from
 * its listeners and copies it back into the views in refreshUi. Starting sends a "WeaknetTool"
 * broadcast and disables the button. A later "refreshUI" broadcast re-enables the button and posts
 * a handler loop that keeps refreshButtons in step with the open flag. The same loop is also
 * posted on every resume.
 */
package iflytek.testTech.propertytool.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.base.BaseActivity;
import iflytek.testTech.propertytool.dialogs.WeaknetDefineDialog;
import iflytek.testTech.propertytool.tools.WeakNetController;
import iflytek.testTech.propertytool.util.Logger;
import iflytek.testTech.propertytool.util.RootUtil;

/**
 * 弱网工具界面
 */

public class WeakNetActivity extends BaseActivity {
    /**
     * These fields are filled by WeakNetActivity_ViewBinding from the layout ids and cleared again
     * when it unbinds.
     */
    @BindView(R.id.btn_tool_weaknet)
    Button btn_tool_weaknet;
    @BindView(R.id.ImageView_upload)
    ImageView img_upload;
    @BindView(R.id.imageView_download)
    ImageView img_download;
    @BindView(R.id.imageView_drop)
    ImageView img_drop;
    @BindView(R.id.seek_weaknet_level)
    SeekBar seek_weak_level;
    @BindView(R.id.textView_upload)
    TextView text_weak_upload;
    @BindView(R.id.textView_download)
    TextView text_weak_download;
    @BindView(R.id.textView_drop)
    TextView text_weak_drop;
    /**
     * Clicking this view moves the seek bar to level 3, whose branch opens the custom-profile
     * dialog; refreshButtons disables it while the tool is open.
     */
    @BindView(R.id.img_weaknet_define)
    RelativeLayout imageViewDefine;
    /**
     * Alias of this, used by the anonymous listener, the receiver and RefreshRunnable to reach the
     * activity's fields and methods.
     */
    WeakNetActivity activity = this;
    /**
     * Stays null until initViews creates it, which is why the receiver checks it before posting.
     */
    android.os.Handler handler = null;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_weak;
    }

    @Override
    protected void readExtras(Bundle arguments) {
        setStatusBarColor(getResources().getColor(R.color.toolbox_title_blue));

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        // Each seek position maps to a preset: 0 is 10/10 KB/s with 50% drop, 1 is 20/20 KB/s with
        // 10%, 2 is 40/40 KB/s with 5%, and any other value takes the custom level-3 branch.
        // Presets 0 to 2 also switch all three toggles on and set their icons to selected.
        seek_weak_level.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress == 0) {
                    Logger.debug("级别设置为0");
                    WeakNetController.getInstance().setCheckWeakUpload(true);
                    WeakNetController.getInstance().setCheckWeakDownload(true);
                    WeakNetController.getInstance().setCheckWeakDrop(true);
                    img_drop.setImageDrawable(getResources().getDrawable(R.mipmap.weaknet_selected));
                    img_upload.setImageDrawable(getResources().getDrawable(R.mipmap.weaknet_selected));
                    img_download.setImageDrawable(getResources().getDrawable(R.mipmap.weaknet_selected));

                    activity.text_weak_upload.setText("限制上传网速为10KB/秒");
                    activity.text_weak_download.setText("限制下载网速为10KB/秒");
                    activity.text_weak_drop.setText("模拟丢包率为50%");

                    // Stores level 0 and its numbers in the controller, so refreshUi can later
                    // rebuild these same texts from stored values.
                    setWeakNetParams(10, 10, 50, 0);
                } else if (progress == 1) {
                    Logger.debug("级别设置为1");
                    WeakNetController.getInstance().setCheckWeakUpload(true);
                    WeakNetController.getInstance().setCheckWeakDownload(true);
                    WeakNetController.getInstance().setCheckWeakDrop(true);
                    img_drop.setImageDrawable(getResources().getDrawable(R.mipmap.weaknet_selected));
                    img_upload.setImageDrawable(getResources().getDrawable(R.mipmap.weaknet_selected));
                    img_download.setImageDrawable(getResources().getDrawable(R.mipmap.weaknet_selected));

                    activity.text_weak_upload.setText("限制上传网速为20KB/秒");
                    activity.text_weak_download.setText("限制下载网速为20KB/秒");
                    activity.text_weak_drop.setText("模拟丢包率为10%");
                    setWeakNetParams(20, 20, 10, 1);
                } else if (progress == 2) {
                    Logger.debug("级别设置为2");
                    WeakNetController.getInstance().setCheckWeakUpload(true);
                    WeakNetController.getInstance().setCheckWeakDownload(true);
                    WeakNetController.getInstance().setCheckWeakDrop(true);
                    img_drop.setImageDrawable(getResources().getDrawable(R.mipmap.weaknet_selected));
                    img_upload.setImageDrawable(getResources().getDrawable(R.mipmap.weaknet_selected));
                    img_download.setImageDrawable(getResources().getDrawable(R.mipmap.weaknet_selected));

                    activity.text_weak_upload.setText("限制上传网速为40KB/秒");
                    activity.text_weak_download.setText("限制下载网速为40KB/秒");
                    activity.text_weak_drop.setText("模拟丢包率为5%");

                    setWeakNetParams(40, 40, 5, 2);
                } else {
                    // The -1 arguments are never stored, because setWeakNetParams skips the speeds
                    // for level 3; values saved earlier stay until the dialog replaces them.
                    Logger.debug("级别设置为3");
                    setWeakNetParams(-1, -1, -1, 3);
                    showDefineDialog();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Created on the main thread, so runnables posted to it touch views on that thread; it
        // must exist before onResume posts the loop.
        handler = new android.os.Handler();
        refreshUi();
    }

    @Override
    protected void initData() {
        IntentFilter filter = new IntentFilter();
        // Action sent once the tool has changed state; refreshReceiver handles it and is
        // unregistered in onDestroy.
        filter.addAction("refreshUI");
        registerReceiver(refreshReceiver, filter);
    }

    @Override
    protected void initListeners() {

    }

    /**
     * One method serves every clickable view; the binding class attaches a debouncing listener
     * that forwards each of these ids here.
     */
    @OnClick({R.id.btn_tool_weaknet, R.id.ImageView_upload, R.id.imageView_drop, R.id.imageView_download, R.id.logcat_app_back, R.id.img_weaknet_define})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_tool_weaknet:
                RootUtil.prepare();
                // Refuses to start when all three toggles are off, for example after the user has
                // tapped each icon to unselected.
                if (!WeakNetController.getInstance().isCheckWeakUpload() && !WeakNetController.getInstance().isCheckWeakDownload() && !WeakNetController.getInstance().isCheckWeakDrop()) {
                    showToast("未选择任务弱网功能");
                    break;
                } else if (!RootUtil.isRooted()) {
                    showToast("此手机不支持弱网工具，请root");

                } else {
                    // Stays disabled until the tool's "refreshUI" broadcast arrives.
                    btn_tool_weaknet.setEnabled(false);
                    Intent broadcast = new Intent();
                    broadcast.setAction("WeaknetTool");

                    broadcast.putExtra("isWakeUpload", WeakNetController.getInstance().isCheckWeakUpload());
                    broadcast.putExtra("isWakeDownload", WeakNetController.getInstance().isCheckWeakDownload());
                    broadcast.putExtra("isLoosePacket", WeakNetController.getInstance().isCheckWeakDrop());

                    // Asks for the opposite of the current state, so the same button both starts
                    // and stops: with isOpen false the "open" extra is true, and the toast below
                    // says the tool is opening.
                    broadcast.putExtra("open", !WeakNetController.getInstance().isOpen());
                    showToast(WeakNetController.getInstance().isOpen() ? "正在关闭弱网工具，请稍候。"
                            : "正在打开弱网工具，请稍候。");

                    activity.sendBroadcast(broadcast);
                }
                break;

            case R.id.ImageView_upload:
                // Flips the flag first and then picks the icon from the new value, so the icon and
                // the controller always agree.
                WeakNetController.getInstance().setCheckWeakUpload(!WeakNetController.getInstance().isCheckWeakUpload());
                img_upload.setImageDrawable(getResources().getDrawable(!WeakNetController.getInstance().isCheckWeakUpload() ? R.mipmap.weaknet_notselected : R.mipmap.weaknet_selected));
                break;

            case R.id.imageView_drop:
                WeakNetController.getInstance().setCheckWeakDrop(!WeakNetController.getInstance().isCheckWeakDrop());
                img_drop.setImageDrawable(getResources().getDrawable(!WeakNetController.getInstance().isCheckWeakDrop() ? R.mipmap.weaknet_notselected : R.mipmap.weaknet_selected));
                break;
            case R.id.imageView_download:
                WeakNetController.getInstance().setCheckWeakDownload(!WeakNetController.getInstance().isCheckWeakDownload());
                img_download.setImageDrawable(getResources().getDrawable(!WeakNetController.getInstance().isCheckWeakDownload() ? R.mipmap.weaknet_notselected : R.mipmap.weaknet_selected));
                break;

            case R.id.img_weaknet_define:
                // Goes through the seek listener's level-3 branch instead of opening the dialog
                // directly, so the stored level also becomes 3.
                seek_weak_level.setProgress(3);
                break;
            case R.id.logcat_app_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (refreshReceiver != null)
            unregisterReceiver(refreshReceiver);
    }

    /**
     * Always records the level, but stores speeds and drop only for presets 0 to 2. Example: (20,
     * 20, 10, 1) stores upload 20, download 20, drop 10 and level 1, while (-1, -1, -1, 3) stores
     * only level 3.
     */
    private void setWeakNetParams(int upload, int download, int drop, int level) {
        WeakNetController.getInstance().setWeakSeekProgress(level);
        if (level != 3) {
            WeakNetController.getInstance().setWeakUploadSpeed(upload);
            WeakNetController.getInstance().setWeakDownloadSpeed(download);
            WeakNetController.getInstance().setWeakDropPercent(drop);
        }
    }

    /**
     * Rebuilds the whole screen from controller state; it also runs after the custom dialog saves.
     */
    private void refreshUi() {
        img_upload.setImageDrawable(getResources().getDrawable(WeakNetController.getInstance().isCheckWeakUpload() ? R.mipmap.weaknet_selected : R.mipmap.weaknet_notselected));
        img_download.setImageDrawable(getResources().getDrawable(WeakNetController.getInstance().isCheckWeakDownload() ? R.mipmap.weaknet_selected : R.mipmap.weaknet_notselected));
        img_drop.setImageDrawable(getResources().getDrawable(WeakNetController.getInstance().isCheckWeakDrop() ? R.mipmap.weaknet_selected : R.mipmap.weaknet_notselected));

        // SeekBar calls onProgressChanged only when the value actually changes, and that callback
        // rewrites toggles and texts for a preset, or opens the dialog for level 3.
        activity.seek_weak_level.setProgress(WeakNetController.getInstance().getWeakSeekProgress());
        // The texts come from stored numbers; for example, an upload speed of 40 shows
        // 限制上传网速为40KB/秒.
        activity.text_weak_upload.setText("限制上传网速为" + WeakNetController.getInstance().getWeakUploadSpeed() + "KB/秒");
        activity.text_weak_download.setText("限制下载网速为" + WeakNetController.getInstance().getWeakDownloadSpeed() + "KB/秒");
        activity.text_weak_drop.setText("模拟丢包率为" + WeakNetController.getInstance().getWeakDropPercent() + "%");

        refreshButtons();
    }

    /**
     * While the tool is open, the level bar and the custom entry are disabled so the profile
     * cannot change under a running tool.
     */
    private void refreshButtons() {
        boolean open = WeakNetController.getInstance().isOpen();
        activity.btn_change(btn_tool_weaknet, open);
        seek_weak_level.setEnabled(!open);
        imageViewDefine.setEnabled(!open);
    }


    /**
     * Re-posts itself every 500 ms. The loop ends only when onPause clears the handler queue.
     */
    public class RefreshRunnable implements Runnable {
        @Override
        public void run() {
            // The handler was created on the main thread, so this renames the main thread each
            // time the runnable runs.
            Thread.currentThread().setName("refreshView_runnable");
            activity.refreshButtons();
            handler.postDelayed(this, 500);
        }
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (handler != null) {
                // Starts the polling loop after the tool reports a state change, which also
                // re-enables the start button.
                handler.post(new RefreshRunnable());
                btn_tool_weaknet.setEnabled(true);
            }
        }
    };

    /**
     * ifForbidden receives the open flag: true disables the three toggles and shows the gray 停止
     * style, and false re-enables them and shows the blue 启动 style.
     */
    public void btn_change(Button btn,boolean ifForbidden){
        img_download.setEnabled(!ifForbidden);
        img_upload.setEnabled(!ifForbidden);
        img_drop.setEnabled(!ifForbidden);
        btn.setBackgroundResource(ifForbidden ? R.drawable.button_gray_un : R.drawable.button_blue_un);
        btn.setText(ifForbidden ? "停止" : "启动");
    }


    /**
     * When the dialog saves, it calls refreshUi so the new custom values appear at once; "define"
     * is the fragment tag.
     */
    protected void showDefineDialog() {
        WeaknetDefineDialog dialog = new WeaknetDefineDialog();
        dialog.setOnConfigSavedListener(new WeaknetDefineDialog.OnConfigSavedListener() {
            @Override
            public void onConfigSaved() {
                refreshUi();
            }
        });
        dialog.showDialog(getSupportFragmentManager(), "define");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posts one loop per resume, so a change to the open flag made while the screen was paused
        // shows up immediately.
        handler.post(new RefreshRunnable());
    }

    @Override
    protected void onPause() {
        // The null token removes every pending runnable and message on this handler, including any
        // loop the receiver started.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current seek position under the key "leave" alongside the framework's own
        // state.
        outState.putInt("leave",seek_weak_level.getProgress());
    }

}
