/*
 * Connects LoginActivity's user, password and eye-icon fields to their views. It routes clicks on
 * the eye, back, register, login, forgot-password and mail views to the one onViewClicked handler,
 * which tells them apart by id. The constructor needs the inflated layout, since every lookup must
 * succeed; unbind undoes each binding and may run only once.
 */
package iflytek.testTech.propertytool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import iflytek.testTech.propertytool.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind and checked there so a second call is refused.
   */
  private LoginActivity target;

  /**
   * Each clickable view has its own field so unbind can remove its listener.
   */
  private View imgPwdVisibleView;

  private View appBackView;

  private View loginRegisterView;

  private View loginBtnView;

  private View loginForgetView;

  private View textMailView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    // Both text fields are bound as fields only; neither gets a click handler.
    target.loginUser = Utils.findRequiredViewAsType(source, R.id.login_user, "field 'loginUser'", EditText.class);
    target.loginPassword = Utils.findRequiredViewAsType(source, R.id.login_password, "field 'loginPassword'", EditText.class);
    View view;
    // The eye icon is looked up by img_pwd_encode, stored in the field img_pwd_visible, and also
    // given a click handler.
    view = Utils.findRequiredView(source, R.id.img_pwd_encode, "field 'img_pwd_visible' and method 'onViewClicked'");
    target.img_pwd_visible = Utils.castView(view, R.id.img_pwd_encode, "field 'img_pwd_visible'", ImageView.class);
    imgPwdVisibleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.app_back, "method 'onViewClicked'");
    appBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_register, "method 'onViewClicked'");
    loginRegisterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_btn, "method 'onViewClicked'");
    loginBtnView = view;
    // Debouncing drops repeat clicks that come before the previous one finishes dispatching, which
    // lowers the chance that a fast double tap on login starts two requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_forget, "method 'onViewClicked'");
    loginForgetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_mail, "method 'onViewClicked'");
    textMailView = view;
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
    LoginActivity target = this.target;
    // Throws if the bindings were already cleared, so a double unbind shows up at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Activity fields are nulled first; then each listener is detached and its view reference
    // dropped.
    target.loginUser = null;
    target.loginPassword = null;
    target.img_pwd_visible = null;

    imgPwdVisibleView.setOnClickListener(null);
    imgPwdVisibleView = null;
    appBackView.setOnClickListener(null);
    appBackView = null;
    loginRegisterView.setOnClickListener(null);
    loginRegisterView = null;
    loginBtnView.setOnClickListener(null);
    loginBtnView = null;
    loginForgetView.setOnClickListener(null);
    loginForgetView = null;
    textMailView.setOnClickListener(null);
    textMailView = null;
  }
}
