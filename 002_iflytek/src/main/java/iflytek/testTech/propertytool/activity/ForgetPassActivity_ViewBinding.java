/*
 * Binds ForgetPassActivity's user and email inputs to its fields and routes taps on the back and
 * submit views to onViewClicked. unbind undoes both and may be called only once.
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

public class ForgetPassActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind runs.
   */
  private ForgetPassActivity target;

  private View viewAppBack;

  private View viewForgetBtnSubmit;

  /**
   * Runs on the main thread. A missing id or a view of the wrong class throws here, so the layout
   * must hold all four ids.
   */
  @UiThread
  public ForgetPassActivity_ViewBinding(final ForgetPassActivity target, View source) {
    this.target = target;

    View view;
    target.forgetEditUser = Utils.findRequiredViewAsType(source, R.id.forget_editUser, "field 'forgetEditUser'", EditText.class);
    target.forgetEditEmail = Utils.findRequiredViewAsType(source, R.id.forget_editEmail, "field 'forgetEditEmail'", EditText.class);
    // The back view is found only as a click source; the activity keeps no field for it.
    view = Utils.findRequiredView(source, R.id.app_back, "method 'onViewClicked'");
    viewAppBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.forget_btnsubmit, "method 'onViewClicked'");
    viewForgetBtnSubmit = view;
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
    ForgetPassActivity target = this.target;
    // Clearing target first makes any later unbind fail at the check above instead of running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.forgetEditUser = null;
    target.forgetEditEmail = null;

    // Removing the listeners drops the anonymous objects that still point at the activity.
    viewAppBack.setOnClickListener(null);
    viewAppBack = null;
    viewForgetBtnSubmit.setOnClickListener(null);
    viewForgetBtnSubmit = null;
  }
}
