/*
 * An edit text that shows a clear icon at its right edge while it has focus and holds text, and
 * empties itself when that icon is tapped. init() picks the icon, hides it, and registers the view
 * as its own focus and text listener. Focus changes and text changes both go through
 * setClearIconVisible, which swaps only the right compound drawable and keeps the other three.
 * onTouchEvent checks the right drawable slot, so a tap clears the text only while the icon is
 * showing.
 */
package iflytek.testTech.propertytool.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import iflytek.testTech.propertytool.R;

/**
 * 自定义带删除按钮的文本控件
 */
public class ClearEditText extends AppCompatEditText implements TextWatcher,
        View.OnFocusChangeListener {
    /**
     * Kept while hidden, because hiding removes it from the compound drawables and showing puts
     * this same object back.
     */
    private Drawable clearIconDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Slot 2 is the right drawable, so one set in XML is used instead of the bundled icon.
        clearIconDrawable = getCompoundDrawables()[2];
        if (clearIconDrawable == null) {
            clearIconDrawable = getResources().getDrawable(
                    R.mipmap.emotionstore_progresscancelbtn);
        }
        // setCompoundDrawables draws with the bounds already on the drawable, so they are set once
        // here to the icon's intrinsic size.
        clearIconDrawable.setBounds(0, 0, clearIconDrawable.getIntrinsicWidth(),
                clearIconDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCompoundDrawables()[2] != null) {
            // A hit is an ACTION_UP whose x lies in the icon's column, between the right padding
            // edge minus the icon width and that edge; y is not checked. For example, width 300,
            // right padding 10 and icon 40 give 250 < x < 290.
            boolean touchable = event.getAction() == MotionEvent.ACTION_UP &&
                    (event.getX() > (getWidth() - getPaddingRight() - clearIconDrawable.getIntrinsicWidth()) &&
                            (event.getX() < ((getWidth() - getPaddingRight()))));
            if (touchable) {
                this.setText("");
            }
        }

        // Passed on to super even after clearing, so the normal cursor and focus handling still
        // runs.
        return super.onTouchEvent(event);
    }

    /**
     * 当ClearEditText焦点发生变化的时候，判断里面字符串长度设置清除图标的显示与隐藏
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    /**
     * 设置清除图标的显示与隐藏，调用setCompoundDrawables为EditText绘制上去
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIconDrawable : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    /**
     * 当输入框里面内容发生变化的时候回调的方法
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        // Ignores focus, so text set from code while the field is unfocused also shows the icon;
        // setText("") arrives here too and hides it.
        setClearIconVisible(s.length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
