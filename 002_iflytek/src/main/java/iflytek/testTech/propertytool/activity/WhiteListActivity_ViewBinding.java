/*
 * Connects a WhiteListActivity to its layout. The constructor assigns the list view, back label,
 * bottom bar and select-all label to the activity's fields. It also attaches click listeners to
 * four views: back, select-all, tips and confirm. Each listener is debounced and forwards to
 * onViewClicked, where the view id picks the action. The four clickable views are kept here so
 * that unbind can detach each listener after nulling the activity's fields.
 */
package iflytek.testTech.propertytool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import iflytek.testTech.propertytool.R;

public class WhiteListActivity_ViewBinding implements Unbinder {
  private WhiteListActivity target;

  private View viewAppBack;

  private View viewSelectOptions;

  private View viewTips;

  private View viewAppConfirm;

  @UiThread
  public WhiteListActivity_ViewBinding(final WhiteListActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing from the layout, and its message names the
    // field or method that needed it.
    target.recycleView = Utils.findRequiredViewAsType(source, R.id.recycleView, "field 'recycleView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.app_back, "field 'appBack' and method 'onViewClicked'");
    target.appBack = Utils.castView(view, R.id.app_back, "field 'appBack'", TextView.class);
    viewAppBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.data_bottom, "field 'bottomLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.selectOptions, "field 'selectOptions' and method 'onViewClicked'");
    target.selectOptions = Utils.castView(view, R.id.selectOptions, "field 'selectOptions'", TextView.class);
    viewSelectOptions = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // tips and app_confirm have no field in the activity. Only the views are kept here, so that
    // unbind can remove their listeners.
    view = Utils.findRequiredView(source, R.id.tips, "method 'onViewClicked'");
    viewTips = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.app_confirm, "method 'onViewClicked'");
    viewAppConfirm = view;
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
    WhiteListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Once target is dropped, any further unbind call throws at the check above.
    this.target = null;

    target.recycleView = null;
    target.appBack = null;
    target.bottomLayout = null;
    target.selectOptions = null;

    viewAppBack.setOnClickListener(null);
    viewAppBack = null;
    viewSelectOptions.setOnClickListener(null);
    viewSelectOptions = null;
    viewTips.setOnClickListener(null);
    viewTips = null;
    viewAppConfirm.setOnClickListener(null);
    viewAppConfirm = null;
  }
}
