/*
 * Lists helper tools and launches the one that is tapped. Built-in entries open an activity
 * directly. External entries are RePlugin plugins, which are first installed from a bundled APK on
 * an IO thread when missing. A receiver for "refreshUI" and the server status action stores
 * whether the terminal is running and refreshes the list through tryLazyLoad, which lazyLoadData
 * also calls.
 */
package iflytek.testTech.propertytool.fragments;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnItemClick;

import com.qihoo360.replugin.RePlugin;
import com.trello.rxlifecycle2.android.FragmentEvent;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.adapters.ToolsAdapter;
import iflytek.testTech.propertytool.base.BaseFragment;
import iflytek.testTech.propertytool.util.FileHelper;
import iflytek.testTech.propertytool.util.PermissionRequester;
import iflytek.testTech.propertytool.util.PrefsCache;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;

/**
 * 辅助工具
 */
public class ToolFragment extends BaseFragment {

    @BindView(R.id.plugin_list)
    ListView listView;
    private ToolsAdapter adapter;
    /**
     * Registered in initViews and unregistered in onDestroyView.
     */
    private ServerReceiver receiver;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_tool;
    }

    @Override
    protected void initViews() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("refreshUI");
        filter.addAction("com.testTech.propertytool.server.receiver");
        receiver = new ServerReceiver(this);
        // Registration happens before initListeners creates the adapter. An early broadcast is
        // harmless because tryLazyLoad null-checks the adapter.
        getContext().registerReceiver(receiver, filter);
    }

    @Override
    protected void initListeners() {

        // The adapter is reused when the view is recreated and is only attached to the new
        // ListView.
        if (adapter == null) {
            adapter = new ToolsAdapter(getContext());
        }

        listView.setAdapter(adapter);
    }

    @Override
    protected void lazyLoadData() {
        tryLazyLoad();
    }

    @OnItemClick(R.id.plugin_list)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter != null && adapter.getItems() != null) {
            // For external items, the subtitle carries the plugin name and extra carries the
            // activity name passed to startPlugin.
            if (adapter.getItems().get(position).isExternal()) {
                startPlugin(adapter.getItems().get(position).getSubtitle(), adapter.getItems().get(position).getExtra());
            } else {
                startActivity(new Intent(getContext(), adapter.getItems().get(position).getTargetClass()));
            }
        }
    }

    /**
     * Requires accessibility permission first. An empty plugin or activity name then returns
     * without any effect.
     */
    private void startPlugin(final String pluginName, final String activityName) {
        // 无障碍权限校验
        PermissionRequester.requestPermissions(Collections.singletonList("assist"), new WeakReference<Activity>(getActivity()), new PermissionRequester.PermissionCallback() {
            @Override
            public void onResult(boolean success, String permissionName) {
                if (!success) {
                    showToast(permissionName);
                } else {
                    if (TextUtils.isEmpty(pluginName) || TextUtils.isEmpty(activityName)) return;
                    if (!RePlugin.isPluginInstalled(pluginName)) {
                        // The progress dialog is shown on the main thread before the install work
                        // moves to the IO thread.
                        final ProgressDialog dialog = ProgressDialog.show(getContext(), "插件安装中...", "安装中...请稍后");
                        Observable.create(new ObservableOnSubscribe<Boolean>() {
                            @Override
                            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                                // The APK is cached in FileHelper.pluginDir as <name>.apk and
                                // copied from assets "external/<name>.apk" only when absent, so an
                                // existing file is reused as is.
                                File file = new File(FileHelper.pluginDir, pluginName + ".apk");
                                if (!file.exists()) {
                                    FileHelper.copyAssetToFile(getContext(), "external/" + pluginName + ".apk", file);
                                }
                                RePlugin.install(file.getAbsolutePath());
                                if (RePlugin.isPluginInstalled(pluginName)) {
                                    Intent intent = RePlugin.createIntent(pluginName, activityName);
                                    boolean success = RePlugin.startActivity(getContext(), intent);
                                    // The value reports whether the activity start succeeded, so
                                    // false shows the failure toast.
                                    e.onNext(success);
                                } else {
                                    // The install did not take effect.
                                    e.onNext(false);
                                }
                                // Exactly one value is emitted before completion, so the success
                                // consumer runs at most once.
                                e.onComplete();
                            }
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(bindUntilEvent(FragmentEvent.DESTROY))
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean result) throws Exception {
                                        // false covers both a failed install and a failed activity
                                        // start, so both show the same failure toast.
                                        if (result) {
                                            showToast("插件安装成功");
                                        } else {
                                            showToast("插件安装失败");
                                        }
                                        dialog.dismiss();
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        // Any exception from the copy, install or start ends here
                                        // and is reported with its message.
                                        dialog.dismiss();
                                        showToast("插件安装失败" + throwable.getMessage());
                                    }
                                });

                    } else {
                        // An installed plugin is started directly, without a dialog and without
                        // checking the result.
                        Intent intent = RePlugin.createIntent(pluginName, activityName);
                        RePlugin.startActivity(getContext(), intent);
                    }
                }
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (receiver != null) {//注销广播
            getContext().unregisterReceiver(receiver);
        }
    }

    /**
     * Refreshes item states and applies the same unlock rule as MonitorFragment: a nonzero "level"
     * sets "sharedTimes" to 1, and a nonzero "sharedTimes" adds the extra items.
     */
    private void tryLazyLoad() {
        if (adapter != null) {
            adapter.refreshStates();
        }
        // 更新配额
        if (PrefsCache.getInt("level", 0) != 0) {
            PrefsCache.putInt("sharedTimes", 1);
        }
        if (PrefsCache.getInt("sharedTimes", 0) != 0 && adapter != null) {
            adapter.addExtraItems();
        }

    }

    private static class ServerReceiver extends BroadcastReceiver {

        private WeakReference<ToolFragment> fragmentRef;

        public ServerReceiver(ToolFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.testTech.propertytool.server.receiver".equals(intent.getAction())) {// 终端运行状态
                // Only CMD_KEY 1 counts as running. A missing extra reads as 0 and is stored as
                // false.
                boolean isStart = intent.getIntExtra("CMD_KEY", 0) == 1;
                PrefsCache.putBoolean("terminalIsRun", isStart);
            }
            // Both registered actions end in a refresh, including "refreshUI", which has no other
            // handling.
            if (fragmentRef != null && fragmentRef.get() != null) {
                fragmentRef.get().tryLazyLoad();
            }
        }
    }
}
