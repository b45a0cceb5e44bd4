package iflytek.testTech.propertytool.activity;

import iflytek.testTech.propertytool.R;

/**
 * 用户协议，注册界面打开：与关于界面相同，显示布局中的说明文字
 */
public class AgreementActivity extends AboutActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_agreement;
    }
}
