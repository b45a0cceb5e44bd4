/*
 * Asks for one line of text, prefilled with initialText, and passes the trimmed result to the
 * OnInfoSubmitListener given to the constructor. In onCreateDialog, inputMode picks the keyboard
 * and length limit. In onClick, inputMode decides whether the text is checked first; only mode 2
 * is checked, through isChineseText. On confirm the optional confirm callback runs first, then the
 * text is submitted and the dialog dismissed. Text rejected in mode 2 shows a toast and the dialog
 * stays open.
 */
package iflytek.testTech.propertytool.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.base.BaseActivity;
import iflytek.testTech.propertytool.base.MyDialogFragment;

/**
 * Needed because of the argument constructor. These values live only in fields, so an instance
 * rebuilt through the no-argument constructor starts with null text, mode 0 and no result
 * listener, and closes as it opens.
 */
@SuppressLint("ValidFragment")
public class UserInfoDialog extends MyDialogFragment implements View.OnClickListener{

    private static final String TAG = UserInfoDialog.class.getSimpleName();
    private OnUserInfoConfirmListener confirmListener = null;
    /**
     * Set only by the argument constructor; no setter exists for it.
     */
    private OnInfoSubmitListener resultListener = null;

    /**
     * Bound in onCreateDialog and read in onClick, so it is valid only after the dialog has been
     * built.
     */
    EditText inputEdit = null;

    private String initialText = null;
    // 2 means the input must be a Chinese city name
    private int inputMode = 0;

    public interface OnUserInfoConfirmListener {
        void onConfirmClick(View v);
    }
    public interface OnInfoSubmitListener {
        void onInfoSubmitted(String info);
    }

    public UserInfoDialog(){
        super();
    }

    public UserInfoDialog(String initialText ,int inputMode ,OnInfoSubmitListener listener){
        super();
        this.initialText = initialText;
        this.inputMode = inputMode;
        this.resultListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        FragmentActivity parent = getActivity();
        // Rebuilt by the system, it has no listener to submit to.
        if (resultListener == null) {
            // dismiss() does not end this method, so a Dialog is still built and returned.
            dismiss();
        }

        final Dialog dialog = new Dialog(parent, R.style.weaknet_dialog_style);
        dialog.setCanceledOnTouchOutside(false);

        LayoutInflater inflater = LayoutInflater.from(parent);
        final View v = inflater.inflate(R.layout.dialog_userinfo, null);
        v.findViewById(R.id.btn_userinfo).setOnClickListener(this);
        inputEdit = v.findViewById(R.id.edt_info);

        // Modes 1, 3 and 4 set a number, phone or email keyboard and cap the text at 11 chars;
        // setFilters replaces any filters the layout had. Every other mode, including 0 and 2,
        // keeps the layout's input type and filters.
        switch (inputMode) {
            case 1:
                inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                inputEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
                break;
            case 3:
                inputEdit.setInputType(InputType.TYPE_CLASS_PHONE);
                inputEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
                break;
            case 4:
                inputEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                inputEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
                break;
        }
        inputEdit.setText(initialText);
        dialog.setContentView(v);

        return dialog;
    }

    public void setOnClickListener(OnUserInfoConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.btn_userinfo) {
            if (confirmListener != null) {
                confirmListener.onConfirmClick(v);
            }

            // Outside mode 2 the trimmed text, even if empty, is submitted at once. The result
            // listener is called without a null check: a dialog without one has closed as it
            // opened.
            if(inputMode!=2){
                resultListener.onInfoSubmitted(inputEdit.getText().toString().trim());
                dismiss();
            }else {
                // Empty trimmed text passes this check because isChineseText returns true when
                // there is nothing to test, so "" is submitted.
                if(isChineseText(inputEdit.getText().toString().trim())) {
                    resultListener.onInfoSubmitted(inputEdit.getText().toString().trim());
                    dismiss();
                }else {
                    // The toast needs a BaseActivity host; under any other activity the rejection
                    // is silent and the dialog stays open.
                    FragmentActivity parent = getActivity();
                    if (parent instanceof BaseActivity) {
                        ((BaseActivity) parent).showToast("请输入中文城市名！");
                    }
                }
            }
        }
    }

    /**
     * Returns true only if every char passes isChineseChar: "北京" passes, "Beijing" fails at 'B'
     * and stops there, and "" passes. It tests UTF-16 chars one at a time, so a character outside
     * the Basic Multilingual Plane arrives as two surrogates. Their blocks are not in the accepted
     * list, so such a character fails.
     */
    public boolean isChineseText(String str){
        char[] chars = str.toCharArray();
        boolean isChinese=true;
        for(int i=0;i < str.length();i++){
            if(!isChineseChar(chars[i])){
                isChinese=false;
                break;
            }
        }
        return isChinese;
    }

    //判断一个字符是否是中文
    public boolean isChineseChar(char c) {
        boolean isChinese=true;
        // Accepts by Unicode block, not only ideographs. General punctuation such as '—', CJK
        // symbols such as '。' and fullwidth forms such as '！' or 'Ａ' all count. ASCII letters,
        // digits and spaces fall in BASIC_LATIN and are rejected.
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION//基本汉字标点
                || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION//基本汉字标点和非印刷符号
                || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
            isChinese=true;
        }else{
            isChinese=false;
        }
        return isChinese;
    }
}
