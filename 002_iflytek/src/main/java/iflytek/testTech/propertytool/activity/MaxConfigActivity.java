/*
 * Collects a max.config text from the user and returns it to the calling activity as a result.
 * Confirm trims the input and rejects an empty value with a toast; otherwise it sets the result
 * and finishes. Back leaves without setting a result.
 */
package iflytek.testTech.propertytool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.base.BaseActivity;

public class MaxConfigActivity extends BaseActivity {
    public static final int REQUEST_CODE = 2002;
    /**
     * Passed to setResult in place of RESULT_OK, so a caller must compare the result code against
     * this value.
     */
    public static final int RESPONSE_CODE = 2003;

    @BindView(R.id.config_input)
    EditText configInput;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_max_config;
    }

    @Override
    protected void readExtras(Bundle bundle) {
        setStatusBarColor(getResources().getColor(R.color.toolbox_title_blue));
    }

    @Override
    protected void initViews(Bundle bundle) {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }

    @OnClick({R.id.app_back, R.id.app_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.app_back:
                onBackPressed();
                break;
            case R.id.app_confirm:
                // Whitespace-only input counts as empty; for example, "  " trims to "", shows the
                // toast and keeps the screen open.
                if (TextUtils.isEmpty(this.configInput.getText().toString().trim())){
                    showToast("max.config不能为空，请按照示例修改");
                }else {
                    Intent intent = new Intent();
                    // The trimmed text is returned under the extra key "data".
                    intent.putExtra("data", this.configInput.getText().toString().trim());
                    setResult(RESPONSE_CODE, intent);
                    finish();
                }
                break;
        }
    }
}
