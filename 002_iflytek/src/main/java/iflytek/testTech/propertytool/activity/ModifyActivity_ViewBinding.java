/*
 * Binds ModifyActivity's three password fields, its eye icon and its submit button. Clicks on the
 * icon, the submit button and the back view go to onViewClicked through debounced listeners. A
 * view that is both a field and a click target is looked up once with findRequiredView, then cast
 * with castView. unbind nulls all five fields and detaches the three listeners, and it throws
 * IllegalStateException if the bindings were already cleared.
 */
package iflytek.testTech.propertytool.activity;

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

public class ModifyActivity_ViewBinding implements Unbinder {
  private ModifyActivity target;

  /**
   * The back view has no field in ModifyActivity, so this is the only reference unbind can use to
   * detach its listener.
   */
  private View appBackView;

  private View imgNewpwdEncodeView;

  private View btnModifyPwdView;

  @UiThread
  public ModifyActivity_ViewBinding(final ModifyActivity target, View source) {
    this.target = target;

    View view;
    target.oldPwd = Utils.findRequiredViewAsType(source, R.id.old_pwd, "field 'oldPwd'", EditText.class);
    target.newPwd = Utils.findRequiredViewAsType(source, R.id.new_pwd, "field 'newPwd'", EditText.class);
    // The description names both the field and the method and appears in the failure message if
    // img_newpwd_encode is missing from the layout.
    view = Utils.findRequiredView(source, R.id.img_newpwd_encode, "field 'imgNewpwdEncode' and method 'onViewClicked'");
    target.imgNewpwdEncode = Utils.castView(view, R.id.img_newpwd_encode, "field 'imgNewpwdEncode'", ImageView.class);
    imgNewpwdEncodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.reNewPwd = Utils.findRequiredViewAsType(source, R.id.re_new_pwd, "field 'reNewPwd'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_modify_pwd, "field 'btnModifyPwd' and method 'onViewClicked'");
    target.btnModifyPwd = Utils.castView(view, R.id.btn_modify_pwd, "field 'btnModifyPwd'", Button.class);
    btnModifyPwdView = view;
    // The debounced listener ignores a second click that arrives before the main thread runs
    // again, so a quick double tap does not submit the password twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.app_back, "method 'onViewClicked'");
    appBackView = view;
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
    ModifyActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so a repeated unbind fails at the guard instead of nulling
    // fields twice.
    this.target = null;

    target.oldPwd = null;
    target.newPwd = null;
    target.imgNewpwdEncode = null;
    target.reNewPwd = null;
    target.btnModifyPwd = null;

    // Detaching the listeners stops the views from holding the anonymous listeners, which refer
    // back to the activity.
    imgNewpwdEncodeView.setOnClickListener(null);
    imgNewpwdEncodeView = null;
    btnModifyPwdView.setOnClickListener(null);
    btnModifyPwdView = null;
    appBackView.setOnClickListener(null);
    appBackView = null;
  }
}
