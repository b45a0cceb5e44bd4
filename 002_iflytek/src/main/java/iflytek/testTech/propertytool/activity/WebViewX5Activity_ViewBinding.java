/*
 * Connects a WebViewX5Activity to its layout. The constructor finds the progress bar, X5 web view,
 * back label and share button by id, assigns them to the activity's fields, and makes back and
 * share clicks call onViewClicked through debouncing listeners. The clickable views are kept here
 * so unbind can remove their listeners. unbind also clears every field it assigned.
 */
package iflytek.testTech.propertytool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tencent.smtt.sdk.WebView;

import iflytek.testTech.propertytool.R;

public class WebViewX5Activity_ViewBinding implements Unbinder {
  private WebViewX5Activity target;

  private View viewAppBack;

  private View viewShare;

  @UiThread
  public WebViewX5Activity_ViewBinding(final WebViewX5Activity target, View source) {
    this.target = target;

    View view;
    target.pb = Utils.findRequiredViewAsType(source, R.id.pb, "field 'pb'", ProgressBar.class);
    // browser is cast to the X5 WebView class, so the view with id web must be of that type, or
    // the lookup throws with this field named in the message.
    target.browser = Utils.findRequiredViewAsType(source, R.id.web, "field 'browser'", WebView.class);
    view = Utils.findRequiredView(source, R.id.app_back, "field 'appBack' and method 'onViewClicked'");
    target.appBack = Utils.castView(view, R.id.app_back, "field 'appBack'", TextView.class);
    viewAppBack = view;
    // The debouncing listener drops a repeat click that arrives before it is re-enabled on the
    // main thread, so a double tap triggers one action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.share, "field 'share' and method 'onViewClicked'");
    target.share = Utils.castView(view, R.id.share, "field 'share'", ImageButton.class);
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WebViewX5Activity target = this.target;
    // unbind may run only once: target is nulled next, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pb = null;
    target.browser = null;
    target.appBack = null;
    target.share = null;

    viewAppBack.setOnClickListener(null);
    viewAppBack = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
  }
}
