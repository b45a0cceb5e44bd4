/*
 * Collects feedback text and contact details and sends both through ApiClient. The submit button
 * checks the two fields, shows a progress dialog and runs the request on an io thread, with
 * results delivered on the main thread. The subscription ends when the activity is destroyed. A
 * response with code 0 closes the screen after its message is shown, and a failure is reported
 * through ApiClient.showError.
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

public class FeedBackActivity extends BaseActivity {
    /**
     * et1 holds the feedback text and et2 the contact details, in the order submitFeedback
     * receives them.
     */
    @BindView(R.id.et1)
    EditText et1;
    @BindView(R.id.et2)
    EditText et2;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_feedback;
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


    @OnClick({R.id.app_back, R.id.bt2})
    public void onViewClicked(View view) {
        // Clicks from any other id fall through the switch and do nothing.
        switch (view.getId()) {
            case R.id.app_back:
                onBackPressed();
                break;
            case R.id.bt2:
                submitFeedback(et1.getText().toString(),et2.getText().toString());
                break;
        }
    }


    /**
     * Both fields must be non-empty. The first empty one, checked in order, shows a toast and
     * stops before any request. Text made only of spaces counts as non-empty.
     */
    private void submitFeedback(String feedbackContent,String contactInfo) {
        if (TextUtils.isEmpty(feedbackContent)) {
            showToast("反馈内容不能为空，请填写反馈内容");
            return;
        }
        if (TextUtils.isEmpty(contactInfo)) {
            showToast("联系方式不能为空，请填写联系方式");
            return;
        }
        // The dialog is dismissed only inside the two consumers below.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "正在反馈", "反馈中，请稍候……");
        // A fixed subject string goes first, followed by the user's two inputs.
        ApiClient.getInstance().submitFeedback("iTest反馈",feedbackContent,contactInfo).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                handleResult((JSONObject) o);
            }

            protected void handleResult(JSONObject result) throws Exception {
                showToast(result.getString("message"));
                // Only code 0 finishes the screen; the dialog is dismissed after that in either
                // case.
                if (result.getIntValue("code") == 0) {
                    finish();
                }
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
                ApiClient.showError(e, FeedBackActivity.this);
            }
        });
    }

}
