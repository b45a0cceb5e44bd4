/*
 * Screen for re-sending an account activation mail. The resend button validates the user name and
 * email fields, calls ApiClient.reActivate on an io thread and shows the server's message on the
 * main thread. It closes the screen when the returned code is 0, with a progress dialog covering
 * the request.
 */
package iflytek.testTech.propertytool.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.download.ApiClient;
import iflytek.testTech.propertytool.base.BaseActivity;

public class SendMailActivity extends BaseActivity {
    @BindView(R.id.resendmail_editUser)
    EditText resendmailEditUser;
    @BindView(R.id.resendmail_editEmail)
    EditText resendmailEditEmail;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_mail;
    }

    @Override
    protected void readExtras(Bundle savedInstanceState) {
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {

    }

    @OnClick({R.id.app_back, R.id.btn_resend})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.app_back:
                onBackPressed();
                break;
            case R.id.btn_resend:
                sendActivation(resendmailEditUser.getText().toString(),
                        resendmailEditEmail.getText().toString());
                break;
        }
    }

    private void sendActivation(String user, String email) {
        // Validation is minimal: the user name must be non-empty and the email must contain "@".
        // So "a@b" passes and "ab" shows a toast.
        if (TextUtils.isEmpty(user)) {
            showToast("请输入用户名");
            return;
        }
        if (TextUtils.isEmpty(email) || !email.contains("@")) {
            showToast("请输入正确的邮箱！");
            return;
        }
        // The dialog is shown before the request and dismissed on both the result and the error
        // path.
        final ProgressDialog dialog = ProgressDialog.show(this, "正在激活", "激活中，请稍候……");
        ApiClient.getInstance().reActivate(user, email).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(SendMailActivity.this.<JSONObject>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject json) throws Exception {
                        // The message is shown whatever the code. The dialog is still dismissed
                        // after finish() because finish only schedules the screen's destruction.
                        showToast(json.getString("message"));
                        if (json.getIntValue("code") == 0) {
                            finish();
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Network and server errors are reported by ApiClient.showError instead of
                        // a local toast.
                        ApiClient.showError(throwable, SendMailActivity.this);
                    }
                });
    }
}
