/*
 * Runs the app's main screen: a left sliding menu, a bottom navigator of four entries, and a pager
 * holding three fragments, with the title bar colored per tab. The fourth entry, like the data
 * menu item, opens DataManageActivity instead of a page, and is refused while the "isStarted" flag
 * is set. At startup it fetches version info, may download an APK, and walks the
 * install-permission flow. The downloadedFile and pendingChangeLog fields carry that download
 * across the permission callbacks. Shares through the share board raise the "sharedTimes" counter
 * and broadcast "refreshUI".
 */
package iflytek.testTech.propertytool.activity;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.tencent.smtt.sdk.QbSdk;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.accessibility.CusAccessibilityService;
import iflytek.testTech.propertytool.base.BaseActivity;
import iflytek.testTech.propertytool.beans.DeviceInfoUtil;
import iflytek.testTech.propertytool.config.AppConfig;
import iflytek.testTech.propertytool.core.CoreService;
import iflytek.testTech.propertytool.download.ApiClient;
import iflytek.testTech.propertytool.download.FileDownloader;
import iflytek.testTech.propertytool.download.TransferListener;
import iflytek.testTech.propertytool.fragments.DiscoverFragment;
import iflytek.testTech.propertytool.fragments.MonitorFragment;
import iflytek.testTech.propertytool.fragments.ToolFragment;
import iflytek.testTech.propertytool.util.FileHelper;
import iflytek.testTech.propertytool.util.InstallChecker;
import iflytek.testTech.propertytool.util.Logger;
import iflytek.testTech.propertytool.util.OverlayPermissionHelper;
import iflytek.testTech.propertytool.util.PermissionRequester;
import iflytek.testTech.propertytool.util.PrefsCache;
import iflytek.testTech.propertytool.widgets.IndexTypePair;
import iflytek.testTech.propertytool.widgets.MyViewPager;
import iflytek.testTech.propertytool.widgets.slidingMenu.SlidingMenu;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the pager's page listener so that a page change moves the navigator highlight and
 * recolors the title and status bar.
 */
public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * Menu button in the title bar; shakeMenu plays its shake animation.
     */
    @BindView(R.id.home_menu) View mMenuView;
    /**
     * Share and exit entries stay hidden until at least one share has been counted in
     * "sharedTimes".
     */
    @BindView(R.id.menu_share) View menu_share;
    @BindView(R.id.menu_exit) View menu_exit;
    /**
     * Created in readExtras and used by updateNavigatorSelection, onBackPressed and the menu
     * clicks, so readExtras has to run before initData.
     */
    private SlidingMenu slidingMenu;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected void readExtras(Bundle savedInstanceState) {
        // Builds the left menu in code and wraps the activity content with attachToActivity, so
        // the menu layout is set last.
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        // A behind scroll scale of 0 keeps the menu still while the content slides over it; the
        // fade below dims the menu by 0.35 of its range.
        slidingMenu.setBehindScrollScale(0.0f);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeEnabled(true);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT, true);
        slidingMenu.setMenu(R.layout.layout_menu);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Both entries follow the same test. A count of 0 hides them both, and any count of 1 or
        // more shows them both; shakeMenu can also reveal them later.
        int shared = PrefsCache.getInt("sharedTimes", 0);
        menu_share.setVisibility(shared == 0 ? View.GONE : View.VISIBLE);
        menu_exit.setVisibility(shared != 0 ? View.VISIBLE : View.GONE);

        //X5内核初始化流程的监控
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean x5Loaded) {
                // x5内核初始化完成的回调
                Logger.info( " onViewInitFinished is " + x5Loaded);
            }

            @Override
            public void onCoreInitFinished() { }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), cb);

        // Turns on the speedy class loader through the TBS settings map.
        HashMap<String, Object> map = new HashMap<>();
        boolean use_speed_loader = true;
        map.put("use_speedy_classloader", use_speed_loader);
        QbSdk.initTbsSettings(map);
    }

    /**
     * The first three entries name the fragment classes created by reflection in initData, so
     * pager pages 0–2 line up with navigator children 0–2. The fourth entry has a null type and
     * acts only as a button.
     */
    private static final IndexTypePair[] tabs = {
            new IndexTypePair(R.string.monitor, MonitorFragment.class),
            new IndexTypePair(R.string.toolbox, ToolFragment.class),
            new IndexTypePair(R.string.discover, DiscoverFragment.class),
            new IndexTypePair(R.string.charts, null)
    };

    @BindView(R.id.home_navigator) LinearLayout homeNavigator;
    @BindView(R.id.home_pager) MyViewPager homePager;
    @BindView(R.id.home_title_container) RelativeLayout homeTitleContainer;

    @Override
    protected void initData() {
        final List<Fragment> fragments = new ArrayList<>();
        View child;
        // With weight 1.0 and MATCH_PARENT, the four navigator children share the bar's width
        // equally.
        LinearLayout.LayoutParams childLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1.0f);
        LayoutInflater inflater = LayoutInflater.from(this);
        int i = 0;
        for (final IndexTypePair category : tabs) {
            // Inflated without a parent; the layout params are supplied at addView below.
            child = inflater.inflate(R.layout.item_home_navigator, null);

            ((TextView) child.findViewById(R.id.navigator)).setText(category.getIndex());
            // Only the fourth entry (i == 3) reaches this branch. It opens the data screen unless
            // monitoring is running, in which case it shows a toast.
            if (i >= 3) {
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (PrefsCache.getBoolean("isStarted", false)) {
                            showToast("请先停止监控，再查看。");
                        } else {
                            startActivity(new Intent(MainActivity.this, DataManageActivity.class));
                        }
                    }
                });
            } else {
                // A final copy of the loop index, captured by the listener, so each tab jumps to
                // its own page.
                final int index = i;
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        homePager.setCurrentItem(index, true);
                    }
                });
            }
            homeNavigator.addView(child, childLp);
            // The fourth entry gets no fragment, because its type is null.
            if (i != 3) {
                // The page listener is only added after setCurrentItem(0), so the first tab's
                // highlight and title color are set here directly.
                if (i == 0) {
                    updateNavigatorSelection(child, i);
                }
                // Needs a public no-argument constructor. On any failure the fragment is simply
                // not added.
                try {
                    fragments.add((Fragment) category.getType().newInstance());
                } catch (Exception e) {
                }
            }
            i++;
        }
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        homePager.setAdapter(pagerAdapter);
        homePager.setCurrentItem(0);
        // Added after the pager is set to page 0, so the initial selection does not reach
        // onPageSelected.
        homePager.addOnPageChangeListener(this);

        // Asks for the "float" and "assist" permissions. Only a denial produces feedback: a toast
        // with the message from the requester.
        PermissionRequester.requestPermissions(Arrays.asList("float", "assist"), new WeakReference<Activity>(this), new PermissionRequester.PermissionCallback() {
            @Override
            public void onResult(boolean granted, String message) {
                if (!granted) {
                    showToast(message);
                }
            }
        });
        FileHelper.copyPluginsFromAssets(this, "plugin");
        // Starts the asynchronous version check. Its result may replace shareUrl and start a
        // download.
        loadUpdateInfo();
        // Created here, so intentToShare depends on initData having run before the share entry is
        // used.
        mShareCallback = new ShareCallback(this);
    }

    @Override
    protected void initListeners() {
        // Also called again from onRequestPermissionsResult once the phone permission result comes
        // back granted.
        DeviceInfoUtil.initSerial(this);
    }

    /**
     * Bound by ButterKnife to all eleven ids; the id of the clicked view picks the action.
     */
    @OnClick({R.id.home_menu,
            R.id.home_user,
            R.id.menu_home,
            R.id.menu_settin,
            R.id.menu_about,
            R.id.menu_feedback,
            R.id.menu_device_dynamic,
            R.id.menu_device_info,
            R.id.menu_data,
            R.id.menu_share,
            R.id.menu_exit})
    public void onViewClicked(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.home_menu:
                // The title-bar menu button and the menu's home entry (below) both just toggle the
                // sliding menu.
                slidingMenu.toggle();
                break;
            case R.id.home_user:
                // A stored non-empty "token" counts as logged in and opens the user info screen;
                // otherwise the login screen opens.
                if (!TextUtils.isEmpty(PrefsCache.getString("token", ""))) {
                    intent = new Intent(this, UserInfoActivity.class);
                } else {
                    intent = new Intent(this, LoginActivity.class);
                }
                startActivity(intent);
                break;
            case R.id.menu_home:
                slidingMenu.toggle();
                break;
            case R.id.menu_settin:
                // Settings are blocked while the "isStarted" flag is true, so settings cannot
                // change during monitoring.
                if (PrefsCache.getBoolean("isStarted", false)) {
                    showToast("请先停止监控，再设置。");
                } else {
                    startActivity(new Intent(this, SettingActivity.class));
                }
                break;
            case R.id.menu_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.menu_device_dynamic:
                startActivity(new Intent(this, DeviceTestInfoActivity.class));
                break;
            case R.id.menu_device_info:
                startActivity(new Intent(this, DeviceBaseInfoActivity.class));
                break;
            case R.id.menu_data:
                if (PrefsCache.getBoolean("isStarted", false)) {
                    showToast("请先停止监控，再查看。");
                } else {
                    startActivity(new Intent(this, DataManageActivity.class));
                }
                break;
            case R.id.menu_feedback:
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
            case R.id.menu_share:
                intentToShare();
                break;
            case R.id.menu_exit:
                // Exit asks for confirmation first. On confirm it stops the accessibility and core
                // services, then calls System.exit(0) to end the process.
                showAlertDialog("提示",getString(R.string.exit_tips),"确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        Logger.info("iTest即将完全退出。");
                        MainActivity.this.stopService(new Intent(MainActivity.this, CusAccessibilityService.class));
                        MainActivity.this.stopService(new Intent(MainActivity.this, CoreService.class));
                        Logger.info("退出iTest后台服务。");
                        System.exit(0);
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                break;
            default:
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Page positions 0–2 equal navigator child indices 0–2, so the page index picks the child
        // directly.
        updateNavigatorSelection(homeNavigator.getChildAt(position), position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        //发送广播刷新主页面
        sendBroadcast(new Intent("refreshUI"));
    }

    @Override
    public void onBackPressed() {
        // Back closes an open menu first; only with the menu closed does it leave the activity.
        if (slidingMenu.isMenuOpen()) {
            slidingMenu.closeMenu();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Serves the fragments built in initData in list order; a null list gives an empty pager.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        List<Fragment> fragments;

        TabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return null == fragments ? 0 : fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return null == fragments ? null : fragments.get(position);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any overlay-permission dialog, detaches the page listener and releases the
        // share API, so none of them keeps a reference to this activity.
        OverlayPermissionHelper.getInstance().dismissDialog();
        if (null != homePager) {
            homePager.removeOnPageChangeListener(this);
        }
        UMShareAPI.get(this).release();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Install-permission result. If granted, the install dialog is shown with the file and
        // change log saved earlier. Otherwise the system unknown-sources settings screen opens,
        // and onActivityResult picks up the return under the same code.
        if (requestCode == INSTALL_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showInstallDialog(pendingChangeLog, downloadedFile);
            } else {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName())), INSTALL_PERMISSION_CODE);
            }
        } else if (requestCode == PHONE_PERMISSION_CODE) {
            // Stops at the first denied entry. Each granted entry before it calls initSerial
            // again. For {GRANTED, DENIED}, initSerial runs once, then the denial is logged and
            // the loop returns.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    Logger.info(String.format("用户不授权%s权限", permissions[i]));
                    return;
                } else {
                    DeviceInfoUtil.initSerial(this);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the share API so it can finish its login and share flows.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // On return from the unknown-sources settings screen, the install dialog is shown again
        // whatever the user chose there.
        if (requestCode == INSTALL_PERMISSION_CODE) {
            showInstallDialog(pendingChangeLog, downloadedFile);
        } else if (requestCode == SHARE_PERMISSION_CODE) {
            // Counts a share and broadcasts "refreshUI", the same steps as ShareCallback.onResult.
            PrefsCache.putInt("sharedTimes", PrefsCache.getInt("sharedTimes", 0) + 1);
            Intent intent = new Intent();
            intent.setAction("refreshUI");
            sendBroadcast(intent);
        }
    }

    /**
     * Holds a color resource id, not an ARGB value; -1 means no title color has been set yet.
     */
    private int currentTitleColor = -1;

    /**
     * Resolves the old and new resource ids to ARGB and animates between them with ArgbEvaluator
     * over 300 ms, painting the title bar and the status bar on each frame. Asking for the current
     * id again does nothing.
     */
    private void animateTitleColor(int newColorId) {
        if (currentTitleColor != newColorId) {
            final int oldColor = currentTitleColor;
            // The target is stored before the animation runs, so a quick second tab switch
            // compares against, and starts from, the new target.
            currentTitleColor = newColorId;
            Integer startColor = getResources().getColor(oldColor);
            Integer endColor = getResources().getColor(newColorId);
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    Integer value = (Integer) animator.getAnimatedValue();
                    homeTitleContainer.setBackgroundColor(value);
                    setStatusBarColor(value);
                }

            });
            colorAnimation.setDuration(300);
            colorAnimation.start();
        }
    }

    private View selectedNavigator;

    /**
     * Moves the selected state from the previous navigator child to this one, then picks the title
     * color for the page.
     */
    private void updateNavigatorSelection(View view, int position) {
        if (null != selectedNavigator) {
            selectedNavigator.setSelected(false);
        }
        selectedNavigator = view;
        selectedNavigator.setSelected(true);

        int colorId;
        switch (position) {
            case 0:
                colorId = R.color.monitor_title_blue;
                // The first tab calls removePagerDrag on the menu with the pager, and tabs 1 and 2
                // call addPagerDrag with it.
                slidingMenu.removePagerDrag(homePager);
                break;

            case 1:
                colorId = R.color.toolbox_title_blue;
                slidingMenu.addPagerDrag(homePager);
                break;

            case 2:
                colorId = R.color.chart_title_blue;
                slidingMenu.addPagerDrag(homePager);
                break;

            default:
                colorId = -1;
        }
        // The first call has no previous color to animate from, so the color is set at once; every
        // later call goes through animateTitleColor.
        if (currentTitleColor == -1) {
            homeTitleContainer.setBackgroundColor(getResources().getColor(colorId));    //直接设置
            setStatusBarColor(getResources().getColor(colorId));
            currentTitleColor = colorId;
        } else {
            animateTitleColor(colorId);
        }
    }

    /**
     * Public so other screens can point the user at the menu: it shakes the menu button and
     * reveals the share and exit entries.
     */
    public void shakeMenu() {
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake_left_right);
        mMenuView.startAnimation(shake);
        menu_share.setVisibility(View.VISIBLE);
        menu_exit.setVisibility(View.VISIBLE);
    }

    private String shareUrl;
    private ShareCallback mShareCallback;

    public void intentToShare() {
        // Falls back to a fixed URL when the version check has not yet supplied a download URL.
        if (TextUtils.isEmpty(shareUrl)) {
            shareUrl = "http://downloads.example:8090/v2/api/v1/tool/download?tool=ITEST&version=4.7";
        }
        UMImage image = new UMImage(this, R.mipmap.icon);
        final UMWeb web = new UMWeb(shareUrl);
        web.setTitle("分享iTest给小伙伴们");//标题
        web.setThumb(image);  //缩略图
        web.setDescription("啊哈，我发现了一款非常好用的app测试工具哦，赶快下载吧。下载地址：" + shareUrl);//描述
        // The board lists the two WEIXIN platforms. A click starts a new ShareAction for that
        // platform with the same web media and the shared mShareCallback.
        new ShareAction(this)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform platform, SHARE_MEDIA share_media) {
                        if (share_media == SHARE_MEDIA.WEIXIN) {
                            new ShareAction(MainActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(web)
                                    .setCallback(mShareCallback).share();
                        } else if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                            new ShareAction(MainActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(web)
                                    .setCallback(mShareCallback).share();
                        }
                    }
                })
                .open();
    }

    /**
     * Static, holding the activity only through a weak reference, so the share SDK holding this
     * listener does not keep the activity alive. Each callback returns quietly once the reference
     * is cleared.
     */
    private static class ShareCallback implements UMShareListener {
        private WeakReference<Context> contextRef;

        ShareCallback(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
            if (null != contextRef && null != contextRef.get()) {
                ((MainActivity) contextRef.get()).showToast("正在跳转，请稍后");
            }
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (null != contextRef && null != contextRef.get()) {
                // A successful share raises "sharedTimes" by one and broadcasts "refreshUI".
                PrefsCache.putInt("sharedTimes", PrefsCache.getInt("sharedTimes", 0) + 1);
                Intent intent = new Intent();
                intent.setAction("refreshUI");
                contextRef.get().sendBroadcast(intent);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (null != contextRef && null != contextRef.get()) {
                // Keeps only the text after the last full-width colon. For example, "A：B" becomes
                // "B", while "A：" leaves an empty string, which falls back to the generic failure
                // toast.
                String errorMsg = t.getMessage();
                if (errorMsg != null && errorMsg.contains("：")) {
                    errorMsg = errorMsg.substring(errorMsg.lastIndexOf("：") + 1);
                }
                ((MainActivity) contextRef.get()).showToast(TextUtils.isEmpty(errorMsg) ? "分享失败了" : errorMsg);
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if (null != contextRef && null != contextRef.get()) {
                ((MainActivity) contextRef.get()).showToast("你取消了分享");
            }
        }
    }


    /**
     * Fetches the latest version on the io scheduler and handles it on the main thread. The
     * subscription ends on DESTROY, and errors are ignored.
     */
    @SuppressLint("CheckResult")
    private void loadUpdateInfo() {
        ApiClient.getInstance().getLastVersion()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<JSONObject>() {
                    public void accept(JSONObject result) throws Exception {
                        // Only code 0 is used. The download URL always replaces shareUrl, even
                        // when no update follows.
                        if (result.getIntValue("code") == 0) {
                            final String downloadUrl = result.getJSONObject("data").getString("downloadUrl");
                            final String changeLog = result.getJSONObject("data").getString("changeLog");
                            shareUrl = downloadUrl;
                            int versionCode = result.getJSONObject("data").getIntValue("versionCode");
                            // A versionCode above 75 counts as newer than this build.
                            if (versionCode > 75) {
                                // If installing or storage is not allowed, the change log is shown
                                // and a visible download starts only if the user picks update.
                                // When both are allowed, the download runs silently and the
                                // install dialog comes after it.
                                if (!InstallChecker.isInstallAllowed(MainActivity.this)
                                        || !InstallChecker.isStorageAllowed(MainActivity.this)) {
                                    new AlertDialog.Builder(MainActivity.this)
                                            .setTitle("升级提示")
                                            .setMessage(changeLog)
                                            .setCancelable(false)
                                            .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                    downloadApk(downloadUrl, changeLog, false);
                                                }
                                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    }).create().show();
                                } else {
                                    downloadApk(downloadUrl, changeLog, true);
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    public void accept(Throwable error) throws Exception {
                    }
                });
    }

    /**
     * The progress dialog is always created but only configured and shown in visible mode.
     * Progress runs from 0 to 100.
     */
    private void downloadApk(String downloadUrl, String changeLog, boolean silentMode) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        if (!silentMode) {
            progressDialog.setMax(100);
            progressDialog.setMessage("下载中，请稍候……");
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }

        FileDownloader.download(downloadUrl, new CusTransferListener(progressDialog, silentMode, changeLog));
    }


    /**
     * Download callbacks may arrive off the main thread, so every dialog operation goes through
     * runOnUiThread. In silent mode the callbacks only log, except for success.
     */
    private final class CusTransferListener implements TransferListener {
        final ProgressDialog progressDialog;
        final boolean silent;
        final String changeLog;

        CusTransferListener(ProgressDialog progressDialog, boolean silent, String changeLog) {
            this.progressDialog = progressDialog;
            this.silent = silent;
            this.changeLog = changeLog;
        }

        @Override
        public void onProgress(final int progress) {
            if (!silent) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setProgress(progress);
                    }
                });
            }
            Logger.info("下载了:" + progress);
        }

        @Override
        public void onError(String error) {
            if (!silent) {
                showToast(error);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.cancel();
                    }
                });
            }
            Logger.info("下载失败了，" + error);
        }

        /**
         * The visible path stores the file and installs once permission allows, with no change-log
         * dialog. The silent path goes through prepareInstall, which shows the change log first.
         */
        @Override
        public void onSuccess(final File file) {
            if (!silent) {
                downloadedFile = file;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.cancel();
                        checkInstallPermission(file);
                    }
                });
            } else {
                prepareInstall(file, changeLog);
            }
        }
    }

    /**
     * Saves the file and change log in fields before any permission request, because
     * onRequestPermissionsResult and onActivityResult read them back to show the dialog.
     */
    private void prepareInstall(final File file, final String changeLog) {
        downloadedFile = file;
        pendingChangeLog = changeLog;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Below Android O there is no install-sources check, so the dialog shows at once.
                // From O on, canRequestPackageInstalls decides.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    showInstallDialog(changeLog, file);
                } else {
                    if (getPackageManager().canRequestPackageInstalls()) {
                        showInstallDialog(changeLog, file);
                    } else {
                        // When the platform says a rationale should be shown, an explanation
                        // dialog comes before the request; otherwise the request goes out
                        // directly.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                                Manifest.permission.REQUEST_INSTALL_PACKAGES)) {

                            new AlertDialog.Builder(MainActivity.this)
                                    .setTitle("升级提示")
                                    .setMessage("为了正常升级“iTest”APP,请允许“iTest”安装未知来源应用，本功能只限用于版本升级")
                                    .setCancelable(false)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ActivityCompat.requestPermissions(MainActivity.this,
                                                    new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES},
                                                    INSTALL_PERMISSION_CODE);
                                        }
                                    })
                                    .show();
                        } else {
                            ActivityCompat.requestPermissions(MainActivity.this,
                                    new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES},
                                    INSTALL_PERMISSION_CODE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Request codes that tell the results apart in onRequestPermissionsResult and
     * onActivityResult.
     */
    private static final int INSTALL_PERMISSION_CODE = 2019;
    private static final int SHARE_PERMISSION_CODE = 2017;
    private static final int PHONE_PERMISSION_CODE = 1003;
    private File downloadedFile;
    private String pendingChangeLog;

    /**
     * Same permission steps as prepareInstall, but when permission is already there it installs
     * straight away without the change-log dialog.
     */
    private void checkInstallPermission(File file) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            installApk(file);
        } else {
            if (getPackageManager().canRequestPackageInstalls()) {
                installApk(file);
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                        Manifest.permission.REQUEST_INSTALL_PACKAGES)) {

                    new AlertDialog.Builder(MainActivity.this)
                            .setTitle("升级提示")
                            .setMessage("为了正常升级“iTest”APP,请允许“iTest”安装未知来源应用，本功能只限用于版本升级")
                            .setCancelable(false)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(MainActivity.this,
                                            new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES},
                                            INSTALL_PERMISSION_CODE);
                                }
                            })
                            .show();
                } else {
                    ActivityCompat.requestPermissions(MainActivity.this,
                            new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES},
                            INSTALL_PERMISSION_CODE);
                }
            }
        }
    }

    /**
     * "更新" starts the installer for the given file; "取消" just closes the dialog.
     */
    private void showInstallDialog(String changeLog, final File file) {
        showAlertDialog("升级提示", changeLog, "更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                installApk(file);
                dialog.cancel();
            }
        }, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
    }

    private void installApk(final File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri apkUri = FileProvider.getUriForFile(this, "iflytek.testTech.propertytool.provider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            // Clears the stored user info before handing off to the installer. Any failure is only
            // logged.
            AppConfig.UserInfoCleaner.clearUserInfo();
            startActivity(intent);
        } catch (Exception e) {
            Logger.error("install App had errors", e);
        }
    }


}
