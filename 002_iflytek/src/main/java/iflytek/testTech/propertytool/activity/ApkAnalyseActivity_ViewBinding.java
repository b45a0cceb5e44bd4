/*
 * Connects ApkAnalyseActivity to its layout. The constructor looks up each view by id into the
 * activity's fields, and gives the confirm and back views click listeners that call onViewClicked.
 * unbind undoes this once: it clears the fields and listeners and drops the activity reference.
 */
package iflytek.testTech.propertytool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import iflytek.testTech.propertytool.R;

public class ApkAnalyseActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private ApkAnalyseActivity target;

  private View confirmView;

  private View backView;

  @UiThread
  public ApkAnalyseActivity_ViewBinding(final ApkAnalyseActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup fails at bind time when the id is missing or has another type. The string
    // argument names the field in that error.
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.pkgName = Utils.findRequiredViewAsType(source, R.id.pkgName, "field 'pkgName'", TextView.class);
    target.methodCount = Utils.findRequiredViewAsType(source, R.id.methodCount, "field 'methodCount'", TextView.class);
    target.multiDex = Utils.findRequiredViewAsType(source, R.id.multiDex, "field 'multiDex'", TextView.class);
    target.apkSize = Utils.findRequiredViewAsType(source, R.id.apkSize, "field 'apkSize'", TextView.class);
    target.dexSize = Utils.findRequiredViewAsType(source, R.id.dexSize, "field 'dexSize'", TextView.class);
    target.resSize = Utils.findRequiredViewAsType(source, R.id.resSize, "field 'resSize'", TextView.class);
    target.assertSize = Utils.findRequiredViewAsType(source, R.id.assertSize, "field 'assertSize'", TextView.class);
    // app_confirm is both a field and a click source, so one lookup serves both, and the view is
    // kept in confirmView for unbind.
    view = Utils.findRequiredView(source, R.id.app_confirm, "field 'app_confirm' and method 'onViewClicked'");
    target.app_confirm = Utils.castView(view, R.id.app_confirm, "field 'app_confirm'", Button.class);
    confirmView = view;
    // The debouncing listener drops a click that arrives before the previous one has been handled,
    // so a quick double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.app_back, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ApkAnalyseActivity target = this.target;
    // A second call throws instead of failing on null views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.pkgName = null;
    target.methodCount = null;
    target.multiDex = null;
    target.apkSize = null;
    target.dexSize = null;
    target.resSize = null;
    target.assertSize = null;
    target.app_confirm = null;

    // Removing the listeners stops the views from keeping the activity reachable through the
    // anonymous classes.
    confirmView.setOnClickListener(null);
    confirmView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
