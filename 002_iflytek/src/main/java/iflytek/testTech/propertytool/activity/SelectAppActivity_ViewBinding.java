/*
 * Connects SelectAppActivity's annotated fields and handlers to its layout. The constructor looks
 * up each required view by id, stores it on the activity and installs listeners that forward list
 * item clicks to onItemClick and the confirm and back clicks to onViewClicked. unbind undoes all
 * of this, once.
 */
package iflytek.testTech.propertytool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.widgets.ClearEditText;
import iflytek.testTech.propertytool.widgets.SideBar;

/**
 * Keeps the views that carry listeners so unbind can detach them.
 */
public class SelectAppActivity_ViewBinding implements Unbinder {
  private SelectAppActivity target;

  private View appListView;
  private View confirmView;
  private View backView;

  @UiThread
  public SelectAppActivity_ViewBinding(SelectAppActivity target, View source) {
    this.target = target;

    // A missing view or one of the wrong type raises an error naming the field from the
    // description string.
    target.appSelect = Utils.findRequiredViewAsType(source, R.id.app_select, "field 'appSelect'", TextView.class);
    target.filterEdit = Utils.findRequiredViewAsType(source, R.id.filter_edit, "field 'filterEdit'", ClearEditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.appList, "field 'appList' and method 'onItemClick'");
    target.appList = Utils.castView(view, R.id.appList, "field 'appList'", ListView.class);
    appListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onItemClick(p0, p1, p2, p3);
      }
    });
    target.dialog = Utils.findRequiredViewAsType(source, R.id.dialog, "field 'dialog'", TextView.class);
    target.sideBar = Utils.findRequiredViewAsType(source, R.id.sidebar, "field 'sideBar'", SideBar.class);
    view = Utils.findRequiredView(source, R.id.app_confirm, "field 'appConfirm' and method 'onViewClicked'");
    target.appConfirm = Utils.castView(view, R.id.app_confirm, "field 'appConfirm'", Button.class);
    confirmView = view;
    // The debouncing listener drops a second click that arrives before the first is handled, so a
    // quick double tap does not run onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'progressBar'", ProgressBar.class);
    target.titleLayout = Utils.findRequiredViewAsType(source, R.id.titleLayout, "field 'titleLayout'", RelativeLayout.class);
    // The back button has only a handler and no field, so it is stored just in backView.
    view = Utils.findRequiredView(source, R.id.app_back, "method 'onViewClicked'");
    backView = view;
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
    SelectAppActivity target = this.target;
    // A second unbind throws; clearing target first makes that check work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the activity from holding views after unbinding.
    target.appSelect = null;
    target.filterEdit = null;
    target.appList = null;
    target.dialog = null;
    target.sideBar = null;
    target.appConfirm = null;
    target.progressBar = null;
    target.titleLayout = null;

    ((AdapterView<?>) appListView).setOnItemClickListener(null);
    appListView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
