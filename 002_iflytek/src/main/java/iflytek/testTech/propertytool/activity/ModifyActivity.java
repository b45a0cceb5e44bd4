/*
 * Drives a password-change screen. It checks the old and new passwords locally, then submits them
 * through ApiClient.resetPassword on an IO thread and shows the result on the main thread. An eye
 * icon toggles whether the new password appears as plain text. bindUntilEvent(DESTROY) ties the
 * request to the activity, so its callbacks stop once the activity is destroyed. The confirmation
 * field is only compared and never sent.
 */
package iflytek.testTech.propertytool.activity;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.trello.rxlifecycle2.android.ActivityEvent;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.base.BaseActivity;
import iflytek.testTech.propertytool.download.ApiClient;

public class ModifyActivity extends BaseActivity {

  @BindView(R.id.old_pwd) EditText oldPwd;
  @BindView(R.id.new_pwd) EditText newPwd;
  @BindView(R.id.img_newpwd_encode) ImageView imgNewpwdEncode;
  @BindView(R.id.re_new_pwd) EditText reNewPwd;
  @BindView(R.id.btn_modify_pwd) Button btnModifyPwd;

  // 标记密码是否可见
  private boolean passwordVisible = false;

  @Override protected int getLayoutResId() {
    return R.layout.activity_modify;
  }

  @Override protected void readExtras(Bundle extras) {}

  @Override protected void initViews(Bundle savedInstanceState) {

  }

  @Override protected void initData() {

  }

  @Override protected void initListeners() {

  }

  @OnClick({ R.id.app_back, R.id.img_newpwd_encode, R.id.btn_modify_pwd }) public void onViewClicked(
      View view) {
    switch (view.getId()) {
      case R.id.app_back:
        onBackPressed();
        break;
      case R.id.img_newpwd_encode:
        // When the flag is false, the icon becomes password_decode and the text is shown plainly,
        // then the flag turns true; the next tap reverses both.
        imgNewpwdEncode.setImageDrawable(getResources().getDrawable(
            passwordVisible ? R.mipmap.password_encode : R.mipmap.password_decode));
        newPwd.setTransformationMethod(passwordVisible ? PasswordTransformationMethod.getInstance()
            : HideReturnsTransformationMethod.getInstance());
        passwordVisible = !passwordVisible;
        break;
      case R.id.btn_modify_pwd:
        changePassword(oldPwd.getText().toString(), newPwd.getText().toString(),
            reNewPwd.getText().toString());
        break;
    }
  }

  private void changePassword(String oldPwd, String newPwd, final String newRePwd) {
    // Lengths from 6 to 14 inclusive pass: 5 characters are rejected, 14 are accepted and 15 are
    // rejected. The old and new passwords share the same message.
    if (TextUtils.isEmpty(oldPwd) || oldPwd.length() < 6 || oldPwd.length() > 14) {
      showToast("请输入符合规则要求的密码！");
    } else if (TextUtils.isEmpty(newPwd) || newPwd.length() < 6 || newPwd.length() > 14) {
      showToast("请输入符合规则要求的密码！");
    } else if (!newPwd.equals(newRePwd)) {
      showToast("两次输入的密码不一致！");
    } else {
      // The dialog is dismissed in both the success and the error callback, so it never outlives
      // the request's result.
      final ProgressDialog progressDialog =
          ProgressDialog.show(this, "正在提交", "提交中，请稍候……");
      ApiClient.getInstance()
          .resetPassword(oldPwd, newPwd)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .compose(bindUntilEvent(ActivityEvent.DESTROY))
          .subscribe(new Consumer<JSONObject>() {
            @Override public void accept(JSONObject response) throws Exception {
              // Shows whatever the "message" key holds; the response is not otherwise inspected
              // for success.
              showToast(response.getString("message"));
              if (progressDialog != null) progressDialog.dismiss();
            }
          }, new Consumer<Throwable>() {
            @Override public void accept(Throwable throwable) throws Exception {
              if (progressDialog != null) progressDialog.dismiss();
              // Error display is left to ApiClient.showError, with this activity as its context.
              ApiClient.showError(throwable, ModifyActivity.this);
            }
          });
    }
  }
}
