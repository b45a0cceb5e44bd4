/*
 * Binds ChartActivity's back label, line chart and spinner to the views inside source, and sends
 * clicks on the back label and the tips view to the activity's onViewClicked. The constructor has
 * to run after the layout is in place, because every lookup is required. unbind reverses the
 * binding exactly once, clearing the activity's three fields and both click listeners.
 */
package iflytek.testTech.propertytool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.LineChart;

import iflytek.testTech.propertytool.R;

public class ChartActivity_ViewBinding implements Unbinder {
  private ChartActivity target;

  private View view2131230804;

  private View view2131230849;

  @UiThread
  public ChartActivity_ViewBinding(final ChartActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of the wrong type makes these lookups throw, with the field name in
    // the message, rather than leaving a null field.
    view = Utils.findRequiredView(source, R.id.app_back, "field 'appBack' and method 'onViewClicked'");
    target.appBack = Utils.castView(view, R.id.app_back, "field 'appBack'", TextView.class);
    view2131230804 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mLineChar = Utils.findRequiredViewAsType(source, R.id.mLineCharFragment, "field 'mLineChar'", LineChart.class);
    target.compatSpinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'compatSpinner'", AppCompatSpinner.class);
    view = Utils.findRequiredView(source, R.id.tips, "method 'onViewClicked'");
    view2131230849 = view;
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
    ChartActivity target = this.target;
    // The first unbind nulls target, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBack = null;
    target.mLineChar = null;
    target.compatSpinner = null;

    // The two clicked views are kept in fields only so that their listeners can be removed here.
    view2131230804.setOnClickListener(null);
    view2131230804 = null;
    view2131230849.setOnClickListener(null);
    view2131230849 = null;
  }
}
