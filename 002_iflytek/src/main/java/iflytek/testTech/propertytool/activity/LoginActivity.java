/*
 * Signs a user in and, on success, stores the returned profile locally and reports this device
 * before opening the main screen. login checks both fields, shows a progress dialog and runs the
 * ApiClient login call on an IO thread, then handles the result on the main thread. A code of 0
 * leads to uploadDeviceInfo, which closes the same dialog and navigates; both requests are
 * disposed when the activity is destroyed. Back and a finished login both open MainActivity and
 * close this screen, and the eye icon toggles the password between plain and masked text.
 */
package iflytek.testTech.propertytool.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.base.BaseActivity;
import iflytek.testTech.propertytool.beans.DeviceInfoUtil;
import iflytek.testTech.propertytool.download.ApiClient;
import iflytek.testTech.propertytool.util.DesCipher;
import iflytek.testTech.propertytool.util.Logger;
import iflytek.testTech.propertytool.util.PrefsCache;

public class LoginActivity extends BaseActivity {
    @BindView(R.id.login_user)
    EditText loginUser;
    @BindView(R.id.login_password)
    EditText loginPassword;
    @BindView(R.id.img_pwd_encode)
    ImageView img_pwd_visible;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login;
    }

    @Override
    protected void readExtras(Bundle bundle) {
        // The serial is read before the views are filled; onRequestPermissionsResult calls
        // initSerial again for granted results of request 1003.
        DeviceInfoUtil.initSerial(LoginActivity.this);
    }

    @Override
    protected void initViews(Bundle bundle) {
        // Pre-fills the account saved by the last successful login, or an empty string if none was
        // saved.
        loginUser.setText(PrefsCache.getString("account", ""));
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
    }

    /**
     * Back never returns to an earlier screen: it always opens MainActivity and finishes this one.
     */
    @Override
    public void onBackPressed() {
        navigateToMain();
    }

    /**
     * Starts false, matching a masked password field, and is flipped after each tap on the icon.
     */
    private boolean passwordVisible = false;

    @OnClick({R.id.app_back, R.id.login_register, R.id.login_btn, R.id.login_forget, R.id.text_mail,R.id.img_pwd_encode})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.app_back:
                onBackPressed();
                break;
            case R.id.login_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.login_btn:
                login(loginUser.getText().toString(), loginPassword.getText().toString());
                break;
            case R.id.login_forget:
                startActivity(new Intent(this, ForgetPassActivity.class));
                break;
            case R.id.text_mail:
                startActivity(new Intent(this, SendMailActivity.class));
                break;
            case R.id.img_pwd_encode:
                // The flag is read before it is flipped. From false, the icon becomes the decode
                // image and the text is shown plainly, then the flag becomes true; the next tap
                // masks the text again.
                img_pwd_visible.setImageDrawable(getResources().getDrawable(passwordVisible
                        ? R.mipmap.password_encode : R.mipmap.password_decode));
                loginPassword.setTransformationMethod(passwordVisible
                        ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());
                passwordVisible = !passwordVisible;
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Stops at the first denied permission and logs its name; initSerial runs once for each
        // granted result that comes before it.
        if (requestCode == 1003) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    Logger.info(String.format("用户不授权%s权限", permissions[i]));
                    return;
                } else {
                    DeviceInfoUtil.initSerial(this);
                }
            }
        }
    }

    private void login(final String username, final String password) {
        // Empty input shows a toast and sends no request.
        if (TextUtils.isEmpty(username)) {
            showToast("请输入用户名");
            return;
        }

        if (TextUtils.isEmpty(password)) {
            showToast("请输入正确的密码");
            return;
        }

        // On success this dialog stays up through both requests and is closed by whichever step
        // ends the flow.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "正在登录", "登录中，请稍候……");

        // Network work runs on an IO thread and the callbacks on the main thread; the subscription
        // ends at DESTROY, so callbacks do not reach a destroyed activity.
        ApiClient.getInstance().login(username, password).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject jsonObject) throws Exception {
                        // A code of 0 means success. The profile in "data" is saved under local
                        // keys, some of them renamed, for example area under "city" and phoneNum
                        // under "phone"; the password is stored after DesCipher encryption.
                        if (jsonObject.getIntValue("code") == 0) {
                            PrefsCache.putString("account", username);
                            PrefsCache.putString("pass", DesCipher.encrypt(password));
                            PrefsCache.putString("email", jsonObject.getJSONObject("data").getString("email"));
                            PrefsCache.putString("iconUrl", jsonObject.getJSONObject("data").getString("iconUrl"));
                            PrefsCache.putString("token", jsonObject.getJSONObject("data").getString("token"));
                            PrefsCache.putString("city", jsonObject.getJSONObject("data").getString("area"));
                            PrefsCache.putString("phone", jsonObject.getJSONObject("data").getString("phoneNum"));
                            PrefsCache.putString("qq", jsonObject.getJSONObject("data").getString("qq"));
                            PrefsCache.putString("weChat", jsonObject.getJSONObject("data").getString("weChat"));
                            PrefsCache.putInt("level", jsonObject.getJSONObject("data").getIntValue("level"));
                            // Success is shown only after the device upload finishes, so the
                            // dialog is handed on still open.
                            uploadDeviceInfo(LoginActivity.this, progressDialog);
                        } else {
                            // Any other code shows the server's message and closes the dialog,
                            // leaving the user on this screen.
                            showToast(jsonObject.getString("message"));
                            if (progressDialog != null)
                                progressDialog.dismiss();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (progressDialog != null) progressDialog.dismiss();
                        // Request failures also close the dialog before the error is shown.
                        ApiClient.showError(throwable, LoginActivity.this);
                    }
                });
    }

    /**
     * Finishing after starting MainActivity removes this screen from the back stack.
     */
    private void navigateToMain() {
        this.startActivity(new Intent(this, MainActivity.class));
        this.finish();
    }

    private void uploadDeviceInfo(final Context context, final ProgressDialog progressDialog) {
        ApiClient.getInstance().uploadDeviceInfo(context).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject jsonObject) throws Exception {
                        // The profile is already saved at this point; the dialog closes and the
                        // user is taken to the main screen.
                        progressDialog.cancel();
                        showToast("登录成功");
                        navigateToMain();
                        Logger.info(jsonObject.toJSONString());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed upload shows the error but keeps the stored profile and leaves
                        // the user on this screen.
                        progressDialog.cancel();
                        ApiClient.showError(throwable, LoginActivity.this);
                    }
                });
    }
}
