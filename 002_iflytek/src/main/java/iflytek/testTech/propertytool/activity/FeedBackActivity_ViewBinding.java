/*
 * Binds FeedBackActivity's two text inputs to its fields and routes clicks on the back and submit
 * views to onViewClicked. unbind clears the fields and detaches both listeners, and it throws if
 * called a second time.
 */
package iflytek.testTech.propertytool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import iflytek.testTech.propertytool.R;

public class FeedBackActivity_ViewBinding implements Unbinder {
  private FeedBackActivity target;

  /**
   * The back and submit views are kept only so unbind can detach their listeners.
   */
  private View viewAppBack;

  private View viewBt2;

  /**
   * Each lookup throws if its id is missing from the given view tree, so all four ids must be in
   * the activity's layout.
   */
  @UiThread
  public FeedBackActivity_ViewBinding(final FeedBackActivity target, View source) {
    this.target = target;

    View view;
    target.et1 = Utils.findRequiredViewAsType(source, R.id.et1, "field 'et1'", EditText.class);
    target.et2 = Utils.findRequiredViewAsType(source, R.id.et2, "field 'et2'", EditText.class);
    // Back and bt2 have no field in the activity; they are found only so a listener can be
    // attached.
    view = Utils.findRequiredView(source, R.id.app_back, "method 'onViewClicked'");
    viewAppBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt2, "method 'onViewClicked'");
    viewBt2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedBackActivity target = this.target;
    // Setting target to null right after this check makes any repeated unbind fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et1 = null;
    target.et2 = null;

    viewAppBack.setOnClickListener(null);
    viewAppBack = null;
    viewBt2.setOnClickListener(null);
    viewBt2 = null;
  }
}
