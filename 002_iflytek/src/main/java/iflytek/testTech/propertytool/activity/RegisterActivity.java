/*
 * Shows a registration form, checks its fields in a fixed order on submit, and sends a register
 * request through ApiClient. The generated binding class fills the view fields and routes every
 * click into onViewClicked. The agreement image's state lives in agreementAccepted and switches
 * the submit button on or off. validateAndRegister stops at the first failing field with a toast
 * and focus on that field. Only when all checks pass does it show a progress dialog and subscribe
 * to the request, closing the screen when the server answers with code 0.
 */
package iflytek.testTech.propertytool.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.base.BaseActivity;
import iflytek.testTech.propertytool.download.ApiClient;

public class RegisterActivity extends BaseActivity {

    @BindView(R.id.btn_submit)
    Button submit;
    @BindView(R.id.ImageView_agreement)
    ImageView ImageViewAgreement;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.ed_password)
    EditText edPassword;
    @BindView(R.id.ed_password2)
    EditText edPassword2;
    @BindView(R.id.et_Email)
    EditText etEmail;
    @BindView(R.id.et_qq)
    EditText etQq;
    @BindView(R.id.et_weChat)
    EditText etWeChat;
    @BindView(R.id.textView1)
    TextView textView1;
    /**
     * Starts true, so the first tap on the agreement image moves to the unticked state and
     * disables submit.
     */
    private boolean agreementAccepted = true;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_register;
    }

    @Override
    protected void readExtras(Bundle bundle) {

    }

    @Override
    protected void initViews(Bundle bundle) {
        // Fixed contact text, set once when the views are built; the other lifecycle hooks here
        // are left empty.
        String contactText = "示例团队官方QQ群,欢迎您的加入\n" +
                "示例团队1群：10000001\n" +
                "示例团队2群：10000002\n" +
                "示例团队3群：10000003\n" +
                "微信公众号：example_team";
        textView1.setText(contactText);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }

    /**
     * One handler for all four clickable views; the binding class attaches a listener to each id
     * listed here and passes the clicked view in, so the switch picks the case by id.
     */
    @OnClick({R.id.ImageView_agreement, R.id.agreement, R.id.app_back, R.id.btn_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ImageView_agreement:
                // The ternaries read the old value of agreementAccepted, e.g. true gives the unticked image, a
                // disabled gray button, then flips to false.
                ImageViewAgreement.setImageDrawable(getResources().getDrawable(agreementAccepted ? R.mipmap.weaknet_notselected : R.mipmap.weaknet_selected));
                submit.setEnabled(!agreementAccepted);
                submit.setBackgroundResource(agreementAccepted ? R.color.gray : R.drawable.button_blue_un);
                agreementAccepted = !agreementAccepted;
                break;
            case R.id.agreement:
                Intent intent = new Intent(RegisterActivity.this, AgreementActivity.class);
                startActivity(intent);
                break;
            case R.id.app_back:
                onBackPressed();
                break;
            case R.id.btn_submit:
                // All six fields are read as strings at click time, and validation and the request
                // use these values rather than the live EditTexts.
                validateAndRegister(etName.getText().toString(),edPassword.getText().toString(),edPassword2.getText().toString(),etEmail.getText().toString(),etQq.getText().toString(),etWeChat.getText().toString());
                break;
        }
    }

    /**
     * Checks run in the order name, password, confirmation, email, contact; the first failure
     * shows a toast, moves focus to that field and returns, so the user sees one message at a
     * time.
     */
    private void validateAndRegister(String username, String pwd, String ensuerPwd, String etEmail, String etQq, String etWeChat) {
        // Name must be 1 to 20 characters; a 21-character name fails here.
        if (TextUtils.isEmpty(username) || username.length()>20){
            showToast("请输入符合规则的姓名！");
            etName.setFocusable(true);
            etName.requestFocus();
            etName.setFocusableInTouchMode(true);
            return;
        }
        // Password length must be 6 to 14 inclusive, e.g. 5 characters fails and 14 passes.
        if (TextUtils.isEmpty(pwd) || pwd.length()<6 || pwd.length()>14){
            showToast("请输入符合规则要求的密码！");
            edPassword.setFocusable(true);
            edPassword.requestFocus();
            edPassword.setFocusableInTouchMode(true);
            return;
        }
        // The confirmation must match exactly, so an extra trailing space makes it fail.
        if (TextUtils.isEmpty(ensuerPwd) || !TextUtils.equals(pwd,ensuerPwd)){
            showToast("确认密码输入错误，请重新输入！");
            edPassword2.setFocusable(true);
            edPassword2.requestFocus();
            edPassword2.setFocusableInTouchMode(true);
            return;
        }
        // Email only has to contain an '@'; no other format is checked.
        if (TextUtils.isEmpty(etEmail) || !etEmail.contains("@")){
            showToast("请输入正确的邮箱！");
            this.etEmail.setFocusable(true);
            this.etEmail.requestFocus();
            this.etEmail.setFocusableInTouchMode(true);
            return;
        }
        // At least one of QQ or WeChat is required; when both are empty, focus goes to the QQ
        // field.
        if (TextUtils.isEmpty(etQq) && TextUtils.isEmpty(etWeChat)){
            showToast("请输入您的qq或者微信号！");
            this.etQq.setFocusable(true);
            this.etQq.requestFocus();
            this.etQq.setFocusableInTouchMode(true);
            return;
        }
        // Shown only after every check passes, so a failed validation never leaves a dialog on
        // screen.
        final ProgressDialog dialog = ProgressDialog.show(this, "正在注册", "注册中，请稍候……");
        // The request runs on the io scheduler and its result comes back on the main thread; the
        // subscription ends when the activity is destroyed, and its end dismisses the dialog.
        ApiClient.getInstance().register(username, pwd, etEmail, etQq, etWeChat)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(response -> {
                    // The server's message is shown whatever the code; only code 0 closes this
                    // screen, and any other code leaves the form open for editing.
                    showToast(response.getString("message"));
                    if (response.getIntValue("code") == 0) {
                        finish();
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }, throwable -> {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // Errors go to ApiClient.showError with this activity as context, after the
                    // dialog is gone.
                    ApiClient.showError(throwable, RegisterActivity.this);

                }, dialog::dismiss);
    }


}
