/*
 * Connects MonitorFragment's views to its fields by resource id and routes clicks on four views to
 * its onViewClicked. The constructor does all lookups at once, and unbind reverses them exactly
 * once.
 */
package iflytek.testTech.propertytool.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.widgets.MyGridView;
import iflytek.testTech.propertytool.widgets.SpecMonitorLinearLayout;

public class MonitorFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, and serves as the marker that bindings are still
   * live.
   */
  private MonitorFragment target;

  private View monitorUnlockView;

  private View monitorStartView;

  private View monitorDeleteView;

  private View quotoTipsView;

  @UiThread
  public MonitorFragment_ViewBinding(final MonitorFragment target, View source) {
    this.target = target;

    View view;
    // A missing view, or one of the wrong type, makes the lookup throw, using the quoted
    // description in the message.
    target.monitorDelIcon = Utils.findRequiredViewAsType(source, R.id.monitor_del_icon, "field 'monitorDelIcon'", ImageView.class);
    target.monitorApp = Utils.findRequiredViewAsType(source, R.id.monitor_app, "field 'monitorApp'", SpecMonitorLinearLayout.class);
    target.myGridView = Utils.findRequiredViewAsType(source, R.id.quotas, "field 'myGridView'", MyGridView.class);
    target.monitorDesc = Utils.findRequiredViewAsType(source, R.id.monitor_desc, "field 'monitorDesc'", EditText.class);
    view = Utils.findRequiredView(source, R.id.monitor_unlock, "field 'monitorUnlock' and method 'onViewClicked'");
    target.monitorUnlock = Utils.castView(view, R.id.monitor_unlock, "field 'monitorUnlock'", Button.class);
    monitorUnlockView = view;
    // DebouncingOnClickListener drops rapid repeated clicks before they reach onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.monitor_start, "field 'monitorStart' and method 'onViewClicked'");
    target.monitorStart = Utils.castView(view, R.id.monitor_start, "field 'monitorStart'", Button.class);
    monitorStartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.monitor_delete, "field 'mEditContainer' and method 'onViewClicked'");
    target.mEditContainer = view;
    monitorDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // quoto_tips has no field in the fragment, so only its view is kept here, so that unbind can
    // clear its listener.
    view = Utils.findRequiredView(source, R.id.quoto_tips, "method 'onViewClicked'");
    quotoTipsView = view;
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
    MonitorFragment target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.monitorDelIcon = null;
    target.monitorApp = null;
    target.myGridView = null;
    target.monitorDesc = null;
    target.monitorUnlock = null;
    target.monitorStart = null;
    target.mEditContainer = null;

    // Removing the listeners drops the views' references to the fragment through the anonymous
    // click classes.
    monitorUnlockView.setOnClickListener(null);
    monitorUnlockView = null;
    monitorStartView.setOnClickListener(null);
    monitorStartView = null;
    monitorDeleteView.setOnClickListener(null);
    monitorDeleteView = null;
    quotoTipsView.setOnClickListener(null);
    quotoTipsView = null;
  }
}
