/*
 * Connects SendMailActivity's two text fields and its back and resend buttons to the layout,
 * routing both clicks to onViewClicked; unbind clears the fields and listeners and can run only
 * once.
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

public class SendMailActivity_ViewBinding implements Unbinder {
  private SendMailActivity target;

  /**
   * These views are kept only so unbind can detach their listeners.
   */
  private View backView;
  private View resendView;

  @UiThread
  public SendMailActivity_ViewBinding(SendMailActivity target, View source) {
    this.target = target;

    target.resendmailEditUser = Utils.findRequiredViewAsType(source, R.id.resendmail_editUser, "field 'resendmailEditUser'", EditText.class);
    target.resendmailEditEmail = Utils.findRequiredViewAsType(source, R.id.resendmail_editEmail, "field 'resendmailEditEmail'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.app_back, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Both buttons share onViewClicked, which tells them apart by view id.
    view = Utils.findRequiredView(source, R.id.btn_resend, "method 'onViewClicked'");
    resendView = view;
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
    SendMailActivity target = this.target;
    // A second unbind throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.resendmailEditUser = null;
    target.resendmailEditEmail = null;

    backView.setOnClickListener(null);
    backView = null;
    resendView.setOnClickListener(null);
    resendView = null;
  }
}
