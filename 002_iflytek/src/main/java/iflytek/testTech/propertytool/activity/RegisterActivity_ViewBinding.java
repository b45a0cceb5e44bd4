/*
 * Connects RegisterActivity's fields to the views of its layout and routes clicks to its
 * onViewClicked. The constructor looks up each view by id in source, failing if one is absent or
 * of the wrong type, and keeps the four clickable views in fields. unbind reverses this: it may
 * run only once, clears the activity's view fields and detaches each click listener.
 */
package iflytek.testTech.propertytool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import iflytek.testTech.propertytool.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and unbind; unbind uses null to detect a second call.
   */
  private RegisterActivity target;

  /**
   * Held only so that unbind can detach the listener set on this view.
   */
  private View imageViewAgreementView;

  private View submitView;

  private View appBackView;

  private View agreementView;

  @UiThread
  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    // The quoted string names the field in the error raised when the id is missing or the view has
    // another type.
    target.etName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
    target.edPassword = Utils.findRequiredViewAsType(source, R.id.ed_password, "field 'edPassword'", EditText.class);
    target.edPassword2 = Utils.findRequiredViewAsType(source, R.id.ed_password2, "field 'edPassword2'", EditText.class);
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.et_Email, "field 'etEmail'", EditText.class);
    // Looked up once and used both as the bound field and as the click source, so the description
    // names both.
    view = Utils.findRequiredView(source, R.id.ImageView_agreement, "field 'ImageViewAgreement' and method 'onViewClicked'");
    target.ImageViewAgreement = Utils.castView(view, R.id.ImageView_agreement, "field 'ImageViewAgreement'", ImageView.class);
    imageViewAgreementView = view;
    // The debouncing listener ignores further clicks until the next frame after one is handled,
    // then forwards the view to the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'submit' and method 'onViewClicked'");
    target.submit = Utils.castView(view, R.id.btn_submit, "field 'submit'", Button.class);
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.etQq = Utils.findRequiredViewAsType(source, R.id.et_qq, "field 'etQq'", EditText.class);
    target.etWeChat = Utils.findRequiredViewAsType(source, R.id.et_weChat, "field 'etWeChat'", EditText.class);
    target.textView1 = Utils.findRequiredViewAsType(source, R.id.textView1, "field 'textView1'", TextView.class);
    // app_back and agreement have no field in the activity, so only their listener is set, and the
    // view is kept here for unbind.
    view = Utils.findRequiredView(source, R.id.app_back, "method 'onViewClicked'");
    appBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.agreement, "method 'onViewClicked'");
    agreementView = view;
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
    // The field is copied to a local and then nulled first, so a second unbind throws instead of
    // running twice.
    RegisterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etName = null;
    target.edPassword = null;
    target.edPassword2 = null;
    target.etEmail = null;
    target.ImageViewAgreement = null;
    target.submit = null;
    target.etQq = null;
    target.etWeChat = null;
    target.textView1 = null;

    // Listeners are removed from the saved views, which are then dropped; the activity's own
    // fields were already cleared above.
    imageViewAgreementView.setOnClickListener(null);
    imageViewAgreementView = null;
    submitView.setOnClickListener(null);
    submitView = null;
    appBackView.setOnClickListener(null);
    appBackView = null;
    agreementView.setOnClickListener(null);
    agreementView = null;
  }
}
