/*
 * Shows the page named by the "url" intent extra in a WebView. A progress bar shows during
 * loading, the page title goes into the top bar, and a share button appears only once loading
 * reaches 100. netIsOk starts true and turns false on the first load error; from then on, back
 * closes the screen instead of walking page history. Sharing builds a web card from the url and
 * the title, offers two SHARE_MEDIA targets on a share board, and reports the outcome through
 * ShareCallback toasts.
 */
package iflytek.testTech.propertytool.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.base.BaseActivity;

import java.lang.ref.WeakReference;

/**
 * 跳转界面
 */

public class WebViewActivity extends BaseActivity {
    @BindView(R.id.web)
    WebView browser;
    @BindView(R.id.pb)
    ProgressBar pb;
    @BindView(R.id.app_back)
    TextView appBack;
    @BindView(R.id.share)
    ImageButton share;
    /**
     * Read once in initViews, then reused for the reload after an error and as the shared link.
     */
    private String url;
    /**
     * Set false by ErrorWebViewClient on the first error and never reset, so later errors skip the
     * reload.
     */
    public boolean netIsOk = true;

    // 友盟分享
    private ShareCallback shareListener;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_web;
    }

    @Override
    protected void readExtras(Bundle arguments) {
        setStatusBarColor(getResources().getColor(R.color.chart_title_blue));

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        url = getIntent().getStringExtra("url");
        WebSettings s = browser.getSettings();
        browser.setWebChromeClient(new ProgressChromeClient());
        browser.setWebViewClient(new ErrorWebViewClient());
        browser.getSettings().setBuiltInZoomControls(false);
        //设置不显示缩小，放大的按钮
        browser.getSettings().setDisplayZoomControls(false);

        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        //设置webview的起始缩放比例，以100为基准
        browser.setInitialScale(25);
        // 设置可以支持缩放
        s.setSupportZoom(true);
        // 设置出现缩放工具
        s.setBuiltInZoomControls(true);
        //设置webview为适合窗口缩放
        s.setUseWideViewPort(true);
        //设置加载时缩放至适应屏幕宽度
        s.setLoadWithOverviewMode(true);
        browser.loadUrl(url);
        // Stays hidden until ProgressChromeClient sees progress 100, so sharing is offered only
        // after a full load.
        share.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        // One callback serves every share; it keeps the activity only through a weak reference.
        shareListener=new ShareCallback(this);
    }

    @Override
    protected void initListeners() {

    }

    /**
     * 处理按键事件
     *
     * @param keyCode 按下的键
     * @param event 事件
     * @return 是否处理过
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back after an error finishes the activity; the checks below still run for the same key.
        if (keyCode == KeyEvent.KEYCODE_BACK && !netIsOk) {
            finish();
        }

        boolean flag;
        if (keyCode == KeyEvent.KEYCODE_BACK && browser.canGoBack()) {
            browser.goBack();
            flag = true;
        } else {
            // Example: back on the first page has no history and lands here, so it finishes;
            // volume, menu and camera keys go to the framework without finishing, and any other
            // key closes the page.
            if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_MENU && keyCode != KeyEvent.KEYCODE_CAMERA) {
                finish();
            }

            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The page title becomes the top bar text, which intentToShare later reuses as the
            // share card's title and description.
            appBack.setText(title);
            //设置跑马灯模式
            appBack.setSelected(true);
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Progress arrives as 0 to 100: the bar is shown for any value below 100 and hidden at
            // 100.
            pb.setMax(100);
            if (progress < 100) {
                if (pb.getVisibility() == View.GONE) {
                    pb.setVisibility(View.VISIBLE);
                }

                pb.setProgress(progress);
            } else {
                pb.setProgress(100);
                pb.setVisibility(View.GONE);
                share.setVisibility(View.VISIBLE);
            }

            super.onProgressChanged(view, progress);
        }

    }


    class ErrorWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Keeps the default result, so links open inside this WebView.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // After an error, back closes the activity instead of navigating history. The page is
            // loaded once more after the first error only, so an offline page does not reload
            // without end; the view is destroyed with the activity.
            if (netIsOk) {
                netIsOk = false;
                browser.loadUrl(url);
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @OnClick({R.id.app_back, R.id.share})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.app_back:
                onBackPressed();
                break;
            case R.id.share:
                intentToShare();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Destroys the WebView before the activity's own teardown so that it stops loading and
        // frees its resources.
        browser.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Follows the same rule as onKeyDown: after an error, leave; otherwise step back while
        // history exists.
        if (!netIsOk) {
            super.onBackPressed();
        } else if (browser.canGoBack())
            browser.goBack();
        else {
            super.onBackPressed();
        }
    }

    /**
     * 分享跳转页面
     */
    public void intentToShare() {
        // The thumbnail is the app icon resource; the title and description both take the current
        // top bar text, which is the page title.
        UMImage image = new UMImage(this, R.mipmap.icon);//资源文件
        final UMWeb web = new UMWeb(url);
        web.setTitle(appBack.getText().toString());//标题
        web.setThumb(image);  //缩略图
        web.setDescription(appBack.getText().toString());//描述
        // Opens a board listing two targets; the chosen one gets its own ShareAction with the same
        // web card and shareListener.
        new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        if (share_media == SHARE_MEDIA.WEIXIN) {
                            new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(web)
                                    .setCallback(shareListener).share();
                        } else if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                            new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(web)
                                    .setCallback(shareListener).share();
                        }

                    }
                }).open();
    }

    /**
     * Static and holding only a WeakReference, so a pending share does not keep a finished
     * activity alive. Each callback returns early once the activity is gone, and shows a toast
     * only when the context is a BaseActivity.
     */
    private static class  ShareCallback implements UMShareListener {

        private  WeakReference<Context> contextRef;

        ShareCallback(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
            if (contextRef == null||contextRef.get()==null) {
                return;
            }
            if (contextRef.get() instanceof BaseActivity)
            {
                ((BaseActivity)contextRef.get()).showToast("正在跳转，请稍后");
            }

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (contextRef == null||contextRef.get()==null) {
                return;
            }
            if (contextRef.get() instanceof BaseActivity)
            {
                ((BaseActivity)contextRef.get()).showToast("分享成功");
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (contextRef == null||contextRef.get()==null) {
                return;
            }
            // Keeps only the text after the last full-width colon, so a message "a：b：c" becomes
            // "c". A null or empty result falls back to 分享失败了.
            String errorMsg = t.getMessage();
            String KEY = "：";
            if (errorMsg != null && errorMsg.contains(KEY)) {
                errorMsg = errorMsg.substring(errorMsg.lastIndexOf(KEY) + 1);
            }
            if(contextRef.get() instanceof BaseActivity)
            {
                ((BaseActivity)contextRef.get()).showToast(TextUtils.isEmpty(errorMsg) ? "分享失败了" : errorMsg);
            }

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if (contextRef == null||contextRef.get()==null) {
                return;
            }
            if (contextRef.get() instanceof BaseActivity)
            {
                ((BaseActivity)contextRef.get()).showToast("你取消了分享");
            }
        }
    }
}
