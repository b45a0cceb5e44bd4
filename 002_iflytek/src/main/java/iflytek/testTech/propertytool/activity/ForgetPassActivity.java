/*
 * Asks for a user name and an email address and submits them to ApiClient.findBack. The input is
 * checked on the main thread first; when a check fails, the offending field gets focus and a toast
 * explains the problem. A valid pair shows a progress dialog while the request runs on an io
 * thread. The server's message is shown when the result arrives on the main thread, and the screen
 * stays open whatever the result code.
 */
package iflytek.testTech.propertytool.activity;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.trello.rxlifecycle2.android.ActivityEvent;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.base.BaseActivity;
import iflytek.testTech.propertytool.download.ApiClient;

public class ForgetPassActivity extends BaseActivity {
    @BindView(R.id.forget_editUser)
    EditText forgetEditUser;
    @BindView(R.id.forget_editEmail)
    EditText forgetEditEmail;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_forget;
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


    @OnClick({R.id.app_back, R.id.forget_btnsubmit})
    public void onViewClicked(View view) {
        // Clicks from any other id are ignored.
        switch (view.getId()) {
            case R.id.app_back:
                onBackPressed();
                break;
            case R.id.forget_btnsubmit:
                resetPassword(forgetEditUser.getText().toString(), forgetEditEmail.getText().toString());
                break;
        }
    }

    /**
     * Returns at the first failing check, so each tap gives at most one toast and one focus move.
     */
    private void resetPassword(String username, String email) {

        if (TextUtils.isEmpty(username)) {
            showToast("请输入用户名！");
            // The field is made focusable before requestFocus so that the call can move focus into
            // it.
            forgetEditUser.setFocusable(true);
            forgetEditUser.requestFocus();
            forgetEditUser.setFocusableInTouchMode(true);
            return;
        }

        // The email check only looks for an @ anywhere in the text: "a@" passes and "user.example"
        // fails.
        if (TextUtils.isEmpty(email) || !email.contains("@")) {
            showToast("请输入正确的邮箱！");
            forgetEditEmail.setFocusable(true);
            forgetEditEmail.requestFocus();
            forgetEditEmail.setFocusableInTouchMode(true);
            return;
        }

        final ProgressDialog progressDialog = ProgressDialog.show(this, "正在提交", "提交中，请稍候……");
        ApiClient.getInstance().findBack(username, email).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                handleResult((JSONObject) o);
            }

            protected void handleResult(JSONObject result) throws Exception {
                // Every response, whatever its code, only shows its message and closes the dialog.
                // The activity stays open, so the user can edit the input and resubmit.
                showToast(result.getString("message"));

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

            }
        }, new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                handleError((Throwable) o);
            }

            // The dialog closes first, then showError reports the failure against this activity.
            protected void handleError(Throwable e) throws Exception {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                ApiClient.showError(e, ForgetPassActivity.this);
            }
        });
    }

}
