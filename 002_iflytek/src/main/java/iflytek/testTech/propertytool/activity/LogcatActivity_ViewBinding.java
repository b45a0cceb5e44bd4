/*
 * Binds LogcatActivity's filter field, package list and start button to their views. It routes
 * list item taps and clicks on the start and back views to the activity's onItemClick and
 * onViewClicked handlers. The constructor needs the inflated layout, since every lookup must
 * succeed; unbind reverses each step and may be called only once.
 */
package iflytek.testTech.propertytool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import iflytek.testTech.propertytool.R;

public class LogcatActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which treats a null value as the sign that the bindings are already
   * cleared.
   */
  private LogcatActivity target;

  /**
   * The views that carry listeners are kept so unbind can detach those listeners after the
   * activity fields are cleared.
   */
  private View listviewPkgView;

  private View logcatStartView;

  private View logcatAppBackView;

  @UiThread
  public LogcatActivity_ViewBinding(LogcatActivity target, View source) {
    this.target = target;

    target.editFilterByApplicationName = Utils.findRequiredViewAsType(source, R.id.edit_filter_by_application_name, "field 'editFilterByApplicationName'", EditText.class);
    View view;
    // A required lookup throws an exception naming the field and method if the id is absent from
    // source.
    view = Utils.findRequiredView(source, R.id.listview_pkg, "field 'listviewPkg' and method 'onItemClick'");
    target.listviewPkg = Utils.castView(view, R.id.listview_pkg, "field 'listviewPkg'", ListView.class);
    listviewPkgView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onItemClick(p0, p1, p2, p3);
      }
    });
    view = Utils.findRequiredView(source, R.id.logcat_start, "field 'logcatStart' and method 'onViewClicked'");
    target.logcatStart = Utils.castView(view, R.id.logcat_start, "field 'logcatStart'", Button.class);
    logcatStartView = view;
    // The debouncing listener drops repeat clicks that arrive before an earlier one has finished
    // dispatching, so one fast double tap is less likely to send two toggles.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The back view gets only a listener; the activity has no field for it.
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
    LogcatActivity target = this.target;
    // A second unbind throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editFilterByApplicationName = null;
    target.listviewPkg = null;
    target.logcatStart = null;

    ((AdapterView<?>) listviewPkgView).setOnItemClickListener(null);
    listviewPkgView = null;
    logcatStartView.setOnClickListener(null);
    logcatStartView = null;
    logcatAppBackView.setOnClickListener(null);
    logcatAppBackView = null;
  }
}
