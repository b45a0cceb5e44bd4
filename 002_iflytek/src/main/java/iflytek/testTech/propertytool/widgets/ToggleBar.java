/*
 * A two-part on/off switch inflated from a layout. Tapping anywhere on its root flips checked,
 * highlights the right label when checked and the left one otherwise, and reports the new state to
 * an optional listener. setChecked only changes the state and highlighting without notifying the
 * listener, so it sets state from code without a callback.
 */
package iflytek.testTech.propertytool.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import iflytek.testTech.propertytool.R;

public class ToggleBar extends LinearLayout implements View.OnClickListener {
    private TextView leftText;
    /**
     * False after construction, because initView ends with setChecked(false).
     */
    private boolean checked;

    private TextView rightText;
    private LinearLayout toggleRoot;
    private OnToggleButtonClickListener toggleListener;

    public ToggleBar(Context context) {
        super(context);
        initView(context);
    }

    public ToggleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout's views here and returns this view
        // itself, so v is this.
        View v = inflater.inflate(R.layout.toogle_button, this);
        toggleRoot = v.findViewById(R.id.toogleTitleBarRoot);
        leftText = v.findViewById(R.id.tv_toogle_left);
        rightText = v.findViewById(R.id.tv_toogle_right);
        toggleRoot.setOnClickListener(this);
        setChecked(false);
    }

    @Override
    public void onClick(View v) {
        // Skips the toggle if either label is missing from the layout.
        if (rightText == null || leftText == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.toogleTitleBarRoot:
                // Flipped before notifying, so the listener gets the new state.
                checked = !checked;
                setChecked(checked);
                if (toggleListener != null) {
                    toggleListener.onToggleButtonClicked(this, checked);
                }
                break;
            default:
                break;
        }
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Only one label carries a frame at a time; each call creates a new drawable from resources.
     */
    private void highlightRight() {
        leftText.setBackground(null);
        rightText.setBackground(getResources().getDrawable(R.drawable.toogle_btn_blue_frame));
    }

    private void highlightLeft() {
        leftText.setBackground(getResources().getDrawable(R.drawable.toogle_btn_gray_frame));
        rightText.setBackground(null);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        if (this.checked) {
            highlightRight();
        } else {
            highlightLeft();
        }
    }

    public void setLeftText(int resId) {
        if (leftText != null) {
            leftText.setText(resId);
        }
    }

    public void setRightText(int resId) {
        if (rightText != null) {
            rightText.setText(resId);
        }
    }

    /**
     * This is an overload taking a colour int, not an override of setBackground(Drawable); it
     * colours only the inner root, and the drawable version still applies to this view.
     */
    public void setBackground(int color) {
        if (toggleRoot != null) {
            toggleRoot.setBackgroundColor(color);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The root is the click target, so disabling it stops taps from toggling.
        toggleRoot.setEnabled(enabled);

    }

    public void setOnToggleButtonClickListener(OnToggleButtonClickListener listener) {
        toggleListener = listener;
    }

    public interface OnToggleButtonClickListener {
        /**
         * v is this ToggleBar, not the clicked root.
         */
        void onToggleButtonClicked(View v, boolean isChecked);
    }
}
