/*
 * Shows one web page, given by the launching intent's "url" extra, in an X5 WebView. While the
 * page loads, a progress bar tracks it and the header shows the page title. Video can switch to a
 * landscape full-screen view. The address of the current page is recorded as each load starts, and
 * the JsBridge object that page scripts call as iTestJs reads that address to decide whether to
 * hand out the stored login token. After the first full load, a share button lets the user send
 * the original url, titled with the page title, to the two share platforms. A weakly held listener
 * reports each share result as a toast.
 */
package iflytek.testTech.propertytool.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.base.BaseActivity;
import iflytek.testTech.propertytool.download.ApiClient;
import iflytek.testTech.propertytool.util.Logger;
import iflytek.testTech.propertytool.util.PrefsCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WebViewX5Activity extends BaseActivity {
    @BindView(R.id.web)
    WebView browser;
    @BindView(R.id.pb)
    ProgressBar pb;
    @BindView(R.id.app_back)
    TextView appBack;
    @BindView(R.id.share)
    ImageButton share;

    /**
     * Taken from the intent in initViews and loaded once. It is also the link that is shared, even
     * after in-page navigation or onNewIntent has loaded another page.
     */
    private String url;
    // 当前页面的地址，JS桥据此判断是否为应用后台的页面
    private volatile String pageUrl;
    /**
     * Created in initData and passed to every ShareAction that intentToShare starts, so it must
     * exist before the share button is tapped.
     */
    private ShareListener shareListener;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_webx5;
    }

    @Override
    protected void readExtras(Bundle extras) {
        setStatusBarColor(getResources().getColor(R.color.chart_title_blue));
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        url = getIntent().getStringExtra("url");
        pb.setMax(100);
        // Share stays hidden until onProgressChanged first reports 100, so a page can only be
        // shared after it has fully loaded once.
        share.setVisibility(View.GONE);

        // getX5WebViewExtension can return null, so the video parameters are sent only when the
        // extension is present. Any exception is printed and the rest of the setup continues.
        try {
            if (browser.getX5WebViewExtension() != null) {
                Bundle data = new Bundle();
                data.putBoolean("standardFullScreen", false);
                data.putBoolean("supportLiteWnd", false);
                data.putInt("DefaultVideoScreen", 1);
                browser.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        browser.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Records the address each time a page starts loading. JsBridge.getToken reads it
                // from the JavaScript bridge thread, which is why the field is volatile.
                pageUrl = url;
            }

            @Override
            /**
             * 防止加载网页时调起系统浏览器
             */
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every URL is loaded in place, whatever its scheme or host; no link is filtered
                // or handed off here.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        browser.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                // The page title becomes the header text, and later the share title and
                // description. setSelected(true) is what a TextView with marquee ellipsizing needs
                // before it scrolls a long title.
                appBack.setText(title);
                appBack.setSelected(true);
            }

            @Override
            public void onProgressChanged(WebView webView, int progress) {
                super.onProgressChanged(webView, progress);
                // Example: at 40 the bar is shown if it was hidden and set to 40. At 100 it is set
                // full, hidden, and the share button appears. A later load shows the bar again,
                // but share stays visible.
                if (progress<100){
                    if(pb.getVisibility() == View.GONE) pb.setVisibility(View.VISIBLE);
                    pb.setProgress(progress);
                }else{
                    pb.setProgress(100);
                    pb.setVisibility(View.GONE);
                    share.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
                return super.onJsConfirm(webView, url, message, jsResult);
            }

            // Walks the tree depth first in pre-order, so each child is listed right before its
            // own descendants; the fixed indices in onShowCustomView refer to this order. A view
            // that is not a ViewGroup yields an empty list.
            public List<View> getAllChildViews(View view) {
                List<View> allchildren = new ArrayList<View>();
                if (view instanceof ViewGroup) {
                    ViewGroup vp = (ViewGroup) view;
                    for (int i = 0; i < vp.getChildCount(); i++) {
                        View viewchild = vp.getChildAt(i);
                        allchildren.add(viewchild);
                        //再次 调用本身（递归）
                        allchildren.addAll(getAllChildViews(viewchild));
                    }
                }
                return allchildren;
            }

            private View customView;
            private View originalView;
            private int originalOrientation;
            private IX5WebChromeClient.CustomViewCallback customViewCallback;

            @Override
            public void onShowCustomView(View view, int requestedOrientation, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                super.onShowCustomView(view, requestedOrientation, customViewCallback);
                // 按全屏视图的子视图数量，隐藏其中固定位置的控件
                List<View> list = getAllChildViews(view);
                // Only trees of exactly 26 or 29 views are changed, and any other count is left as
                // it is. INVISIBLE keeps the hidden views' layout space, so the remaining controls
                // do not shift.
                if (list.size() == 26) {
                    list.get(12).setVisibility(View.INVISIBLE);
                    list.get(13).setVisibility(View.INVISIBLE);
                    list.get(14).setVisibility(View.INVISIBLE);
                    list.get(23).setVisibility(View.INVISIBLE);
                } else if (list.size() == 29) {
                    list.get(15).setVisibility(View.INVISIBLE);
                    list.get(16).setVisibility(View.INVISIBLE);
                    list.get(17).setVisibility(View.INVISIBLE);
                    list.get(26).setVisibility(View.INVISIBLE);
                }

                // The current orientation is saved before landscape is forced, so that
                // onHideCustomView can restore it.
                originalOrientation = getRequestedOrientation();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                FrameLayout normalView = browser;
                // The full-screen view takes the browser's place in the same parent. The browser
                // is detached, not destroyed, and originalView keeps it so it can be added back
                // later.
                ViewGroup viewGroup = (ViewGroup) normalView.getParent();
                viewGroup.removeView(normalView);
                viewGroup.addView(view);
                this.customView = view;
                this.originalView = normalView;
                this.customViewCallback = customViewCallback;

            }
            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                super.onShowCustomView(view, customViewCallback);
            }

            @Override
            public void onHideCustomView() {
                // Reverses onShowCustomView. The callback is told the view is hidden and is then
                // cleared, so a repeated hide does not notify it twice.
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                    customViewCallback = null;
                }
                // The swap and orientation restore happen only if a full-screen view was shown
                // earlier.
                if( customView!=null ){
                    ViewGroup viewGroup = (ViewGroup) customView.getParent();
                    viewGroup.removeView(customView);
                    viewGroup.addView(originalView);
                    setRequestedOrientation(originalOrientation);
                }
            }

            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
                return super.onJsAlert(null, url, message, jsResult);
            }
        });

        WebSettings webSettings = browser.getSettings();
        // 支持js
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        //设置是否应该支持使用其屏幕缩放控件和手势缩放
        webSettings.setSupportZoom(true);
        //设置是否应该使用其内置的缩放机制。
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportMultipleWindows(true);// 设置支持多窗口
        //设置是否允许webview使用其工作方式加载HTML页面的过程中，缩小页面以适合屏幕。
        webSettings.setLoadWithOverviewMode(true);
        //设置WebView布局算法
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //设置WebView支持自适应屏幕大小加载页面功能
        webSettings.setUseWideViewPort(true);
        //设置可以访问文件
        webSettings.setAllowFileAccess(true);
        //设置缓存加载模式,不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 设置H5的缓存打开
        webSettings.setAppCacheEnabled(true);
        // 启用地理定位
        webSettings.setGeolocationEnabled(true);
        // getDir creates a private directory if it is missing and returns it. The app cache, the
        // web databases and the geolocation data each get a directory of their own.
        String appCacheDir = this.getDir("appcache", Context.MODE_PRIVATE).getPath();
        //不限制缓存大小
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        // 设置Application Caches缓存目录
        webSettings.setAppCachePath(appCacheDir);
        String db = this.getDir("databases", Context.MODE_PRIVATE).getPath();

        // 设置数据库缓存路径
        webSettings.setDatabasePath(db);
        // 设置地理定位数据库路径
        String geolocationDatabasePath = this.getDir("geolocation", Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationDatabasePath(geolocationDatabasePath);
        // 设置webview插件可用
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // 设置DOM storage API,是否开启DOM储存API功能
        webSettings.setDomStorageEnabled(true);

        //同步cookie
        CookieSyncManager.createInstance(this);
        // createInstance runs first so that getInstance has an instance to sync.
        CookieSyncManager.getInstance().sync();
        // The timing covers only adding the bridge and issuing loadUrl, which returns before the
        // page finishes loading, so the logged cost is not the page load time.
        long startTime = System.currentTimeMillis();
        // The bridge is added before loadUrl so that the very first page already finds it as
        // window.iTestJs.
        browser.addJavascriptInterface(new JsBridge(), "iTestJs");
        browser.loadUrl(url);
        Logger.debug("cost time: " + (System.currentTimeMillis() - startTime));
    }

    public class JsBridge{
        @JavascriptInterface
        public String getUser(){
            return "0";
        }

        /**
         * 登录凭据只交给应用后台（baseUrl 所在主机）的页面，其他网站的页面得到空串
         */
        @JavascriptInterface
        public String getToken(){
            // The allowed host comes from the stored baseUrl, or from ApiClient.DEFAULT_BASE_URL
            // when none is stored. The comparison ignores case, so a page on the same host in
            // upper case still gets the token.
            String host = Uri.parse(PrefsCache.getString("baseUrl", ApiClient.DEFAULT_BASE_URL)).getHost();
            // pageUrl is copied once so the null check and the parse use the same value even if a
            // new page starts meanwhile. A null host on either side, for example before any page
            // has started, yields "".
            String page = pageUrl;
            return host != null && page != null && host.equalsIgnoreCase(Uri.parse(page).getHost()) ? PrefsCache.getString("token") : "";
        }
    }

    @Override
    public void initData() {
        shareListener = new ShareListener(this);
    }

    @Override
    protected void initListeners() {
    }

    @OnClick({R.id.app_back, R.id.share})
    public void onViewClicked(View view) {
        // Both bound views share this handler; the view id chooses between back navigation and
        // sharing.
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
    public void onBackPressed() {
        // Back steps through the page history first and closes the activity only when no history
        // is left.
        if(browser.canGoBack()){
            browser.goBack();
        }else
            super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks the key as consumed. Back is handled here when the browser has
        // history, and every other key goes to the default handling.
        boolean flag = true; // 表示将事件不再向下传递给系统
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 表示按返回键
            // browser is null once the view binding has been unbound, so the key falls back to the
            // default handling.
            if (browser == null) {
                flag = super.onKeyDown(keyCode, event);// 调用系统方法
            } else {
                if (browser.canGoBack()) {
                    browser.goBack(); // 有web浏览记录，执行web的back
                } else {
                    flag = super.onKeyDown(keyCode, event);// 调用系统方法
                }
            }
        } else { // 不是返回键，执行系统事件
            flag = super.onKeyDown(keyCode, event);// 调用系统方法
        }
        return flag;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reuses the open browser for a new intent's data URI, and an intent with no data loads
        // nothing. The url field keeps the first address, so sharing still uses that address.
        if (null == browser || null == intent) {
            return;
        }

        if (null != intent.getData()) {
            browser.loadUrl(intent.getData().toString());
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the web view before the activity is torn down; this is skipped when the binding
        // has already nulled browser.
        if (browser != null) {
            browser.destroy();
        }
        super.onDestroy();
    }

    public void intentToShare() {
        // The shared link is url, and both the title and the description are the header text that
        // onReceivedTitle filled in.
        UMImage image = new UMImage(this, R.mipmap.icon);
        final UMWeb umWeb = new UMWeb(url);
        umWeb.setTitle( appBack.getText().toString() );
        umWeb.setThumb(image);
        umWeb.setDescription(appBack.getText().toString());

        // The board lists only these two platforms, and the click callback starts a share only for
        // the same two, so any other choice does nothing.
        new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        if (share_media == SHARE_MEDIA.WEIXIN) {
                            new ShareAction(WebViewX5Activity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                                    .withMedia(umWeb)
                                    .setCallback(shareListener).share();
                        } else if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                            new ShareAction(WebViewX5Activity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                    .withMedia(umWeb)
                                    .setCallback(shareListener).share();
                        }
                    }
                }).open();
    }

    /**
     * Static and holding only a weak reference, so a pending share callback does not keep a
     * finished activity reachable. Each callback does nothing once the activity is gone or is not
     * a BaseActivity.
     */
    private static class ShareListener implements UMShareListener {
        private WeakReference<Context> contextRef;

        ShareListener(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
            if(contextRef != null && contextRef.get() != null){
                if(contextRef.get() instanceof BaseActivity){
                    ((BaseActivity)contextRef.get()).showToast("正在跳转，请稍后");
                }
            }
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            if(contextRef != null && contextRef.get() != null){
                if(contextRef.get() instanceof BaseActivity){
                    ((BaseActivity)contextRef.get()).showToast("分享成功");
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if(contextRef != null && contextRef.get() != null){
                // Keeps only the text after the last full-width colon, so "a：b：c" becomes "c". A
                // null message, or one that ends in that colon and leaves an empty remainder,
                // shows the default failure text instead.
                String msg = t.getMessage();
                if(msg != null && msg.contains("："))
                    msg = msg.substring(msg.lastIndexOf("：") + 1);
                if(contextRef.get() instanceof BaseActivity){
                    ((BaseActivity)contextRef.get()).showToast(TextUtils.isEmpty(msg)?"分享失败了":msg);
                }
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if(contextRef != null && contextRef.get() != null){
                if(contextRef.get() instanceof BaseActivity){
                    ((BaseActivity)contextRef.get()).showToast("你取消了分享");
                }
            }
        }
    }
}
