package iflytek.testTech.propertytool.activity;

import android.os.Bundle;
import android.view.View;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.base.BaseActivity;

/**
 * 关于iTest：显示布局中的说明文字
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_about;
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
        findViewById(R.id.app_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
