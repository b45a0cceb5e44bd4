/*
 * Draws outlined text by keeping a second, private TextView whose paint only strokes. Its own
 * text, size, layout params, measurement and bounds are copied into that view, which is drawn
 * under its own filled text. The shadow view is never attached to a parent; this view measures,
 * lays out and draws it directly. setStroke creates the shadow view, so it must run before
 * anything that touches shadowTextView.
 */
package iflytek.testTech.propertytool.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import iflytek.testTech.propertytool.R;

@SuppressLint("AppCompatCustomView")
public class StrokeTextView extends TextView {
    private TextView shadowTextView = null;

    public StrokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.StrokeTextView);
        // Defaults: white stroke of width 5, red text, size 14 px. setStroke must run before
        // setTextSize and setLayoutParams, because both use shadowTextView.
        setStroke(a.getColor(R.styleable.StrokeTextView_stv_strokeColor,
                Color.WHITE), a.getInt(R.styleable.StrokeTextView_stv_strokeWidth, 5));
        setTextColor(a.getColor(R.styleable.StrokeTextView_stv_strokeTextColor,
                getResources().getColor(R.color.red)));
        setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.StrokeTextView_stv_strokeTextSize, 14));
        // setTextSize(int, float) is not overridden, so the shadow's size is copied here by hand.
        shadowTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
        a.recycle();
    }

    public void setStroke(int color, int width) {
        shadowTextView = new TextView(getContext());
        // Stroke width in px on the shadow's own paint; this view's fill paint keeps its style.
        TextPaint strokePaint = shadowTextView.getPaint();
        strokePaint.setStrokeWidth(width);//描边宽度
        strokePaint.setStyle(Paint.Style.STROKE);//对文字只描边
        shadowTextView.setTextColor(color);// 描边颜色
        // Copies gravity only at this moment.
        shadowTextView.setGravity(getGravity());
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        shadowTextView.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence shadowText = shadowTextView.getText();
        CharSequence originText = getText();
        // Text reaches the shadow only during measure, so a setText on this view is mirrored at
        // the next measure pass, and postInvalidate redraws with the new outline.
        if (null == shadowText || !shadowText.equals(originText)) {
            shadowTextView.setText(getText());
            postInvalidate();
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the same specs, so the outline's box matches the fill text's box.
        shadowTextView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {

        super.onLayout(changed, left, top, right, bottom);
        // View.draw does not apply a view's own position, so the outline still lands at this
        // view's origin when drawn on this canvas.
        shadowTextView.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outline is drawn first, so the fill text covers the inner half of the stroke, which
        // is centred on the glyph edges.
        shadowTextView.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    public void setTextSize(float size) {
        // The sp size is applied to both views, keeping outline and fill the same size.
        super.setTextSize(size);
        shadowTextView.setTextSize(size);
    }
}
