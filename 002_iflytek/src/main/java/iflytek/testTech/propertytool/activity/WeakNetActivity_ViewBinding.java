/*
 * Connects WeakNetActivity to its layout. Each required view is looked up by id in source, cast to
 * its field type and stored on the activity. Six clickable views get listeners that all forward to
 * onViewClicked. The clickable views are also kept here so that unbind can detach their listeners
 * and clear the activity's fields. The constructor must run before those fields are used, and
 * unbind may run only once.
 */
package iflytek.testTech.propertytool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import iflytek.testTech.propertytool.R;

public class WeakNetActivity_ViewBinding implements Unbinder {
  private WeakNetActivity target;

  /**
   * These are held only so unbind can remove the listeners; logcatAppBackView has no matching
   * field on the activity.
   */
  private View btnToolWeaknetView;
  private View imgUploadView;
  private View imgDownloadView;
  private View imgDropView;
  private View imageViewDefineView;
  private View logcatAppBackView;

  @UiThread
  public WeakNetActivity_ViewBinding(WeakNetActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this description when the id is absent from source, so a bad id
    // fails at bind time instead of later as a null field.
    view = Utils.findRequiredView(source, R.id.btn_tool_weaknet, "field 'btn_tool_weaknet' and method 'onViewClicked'");
    target.btn_tool_weaknet = Utils.castView(view, R.id.btn_tool_weaknet, "field 'btn_tool_weaknet'", Button.class);
    btnToolWeaknetView = view;
    // DebouncingOnClickListener filters clicks that arrive in quick succession before it calls
    // doClick, which passes the clicked view to the shared handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ImageView_upload, "field 'img_upload' and method 'onViewClicked'");
    target.img_upload = Utils.castView(view, R.id.ImageView_upload, "field 'img_upload'", ImageView.class);
    imgUploadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imageView_download, "field 'img_download' and method 'onViewClicked'");
    target.img_download = Utils.castView(view, R.id.imageView_download, "field 'img_download'", ImageView.class);
    imgDownloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imageView_drop, "field 'img_drop' and method 'onViewClicked'");
    target.img_drop = Utils.castView(view, R.id.imageView_drop, "field 'img_drop'", ImageView.class);
    imgDropView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views that are not clicked are found and cast in a single call, and no reference is kept
    // here.
    target.seek_weak_level = Utils.findRequiredViewAsType(source, R.id.seek_weaknet_level, "field 'seek_weak_level'", SeekBar.class);
    target.text_weak_upload = Utils.findRequiredViewAsType(source, R.id.textView_upload, "field 'text_weak_upload'", TextView.class);
    target.text_weak_download = Utils.findRequiredViewAsType(source, R.id.textView_download, "field 'text_weak_download'", TextView.class);
    target.text_weak_drop = Utils.findRequiredViewAsType(source, R.id.textView_drop, "field 'text_weak_drop'", TextView.class);
    view = Utils.findRequiredView(source, R.id.img_weaknet_define, "field 'imageViewDefine' and method 'onViewClicked'");
    target.imageViewDefine = Utils.castView(view, R.id.img_weaknet_define, "field 'imageViewDefine'", RelativeLayout.class);
    imageViewDefineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The back view only receives a listener, so its description names just the method.
    view = Utils.findRequiredView(source, R.id.logcat_app_back, "method 'onViewClicked'");
    logcatAppBackView = view;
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
    WeakNetActivity target = this.target;
    // A second call finds target already null and throws, instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields drops the activity's references to the views; the listeners are
    // detached below so that no later click reaches onViewClicked.
    target.btn_tool_weaknet = null;
    target.img_upload = null;
    target.img_download = null;
    target.img_drop = null;
    target.seek_weak_level = null;
    target.text_weak_upload = null;
    target.text_weak_download = null;
    target.text_weak_drop = null;
    target.imageViewDefine = null;

    btnToolWeaknetView.setOnClickListener(null);
    btnToolWeaknetView = null;
    imgUploadView.setOnClickListener(null);
    imgUploadView = null;
    imgDownloadView.setOnClickListener(null);
    imgDownloadView = null;
    imgDropView.setOnClickListener(null);
    imgDropView = null;
    imageViewDefineView.setOnClickListener(null);
    imageViewDefineView = null;
    logcatAppBackView.setOnClickListener(null);
    logcatAppBackView = null;
  }
}
