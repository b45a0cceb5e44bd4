/*
 * A vertical wheel picker that draws a list of strings around the view's centre, scaling and
 * fading each row by its distance from the centre, and lets the user drag, fling or tap to change
 * the selection. Finger moves and Scroller steps both write scrollOffset and call updateOffset,
 * which turns it into a whole-row count, scrolledItemCount, and reports live index changes. settle
 * then snaps to the nearest row, commits selectedIndex, reports it and zeroes the scroll state
 * through resetScroll. onDraw places rows from selectedIndex, scrolledItemCount and scrollOffset
 * together. In loop mode indices wrap around the list; otherwise scrolling stops at its ends.
 */
package iflytek.testTech.propertytool.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import iflytek.testTech.propertytool.R;

import java.util.ArrayList;
import java.util.List;

public class EasyPickerView extends View {
    private VelocityTracker velocityTracker;
    private List<String> dataList = new ArrayList<>();
    private int selectedIndex; // starts from 0 to size - 1
    private boolean isDragging = false;
    private int itemHeight;
    private float downY;
    private float scrollOffset;   // scroll offset from selected index items
    /**
     * scrollOffset at the moment a fling starts; computeScroll adds the scroller's position to it,
     * so the fling continues from where the finger left off.
     */
    private float flingBaseOffset;
    /**
     * Whole rows scrolled in the current gesture or animation, scrollOffset divided by the row
     * pitch and truncated. Positive means the content moved down, so the centred item is
     * selectedIndex minus this count.
     */
    private int scrolledItemCount;
    /**
     * Widest entry measured by setDataList; onMeasure multiplies it by zoomRatio so the enlarged
     * centre row fits. It only ever grows.
     */
    private float maxTextWidth;
    /**
     * Distance settle adds to land exactly on a row boundary; resetScroll zeroes it right after.
     */
    private float settleOffset;

    private int textSize;
    private int lineSpacing;
    /**
     * Scale of a row drawn exactly at the centre; rows one pitch or more away are drawn at scale
     * 1. Defaults to 2.0.
     */
    private float zoomRatio;
    /**
     * Alpha of rows drawn at scale 1; the centre row is fully opaque.
     */
    private float minAlpha;

    private boolean isLoop;
    /**
     * Rows the measured height reserves; onDraw draws visibleCount / 2 + 1 rows on each side of
     * centre, so partly scrolled rows still fill the clip box.
     */
    private int visibleCount;

    private TextPaint textPaint;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private int touchSlop;
    private Scroller scroller;

    // view metrics
    private int contentHeight;
    private int contentWidth;
    private int centerX;
    private int centerY;

    public EasyPickerView(Context context) {
        this(context, null);
    }

    public EasyPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasyPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.EasyPickerView, defStyleAttr, 0);
        textSize = typedArray.getDimensionPixelSize(R.styleable.EasyPickerView_epvTextSize, ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics())));
        int textColor = typedArray.getColor(R.styleable.EasyPickerView_epvTextColor, Color.BLACK);
        lineSpacing = typedArray.getDimensionPixelSize(R.styleable.EasyPickerView_epvTextPadding, ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics())));
        zoomRatio = typedArray.getFloat(R.styleable.EasyPickerView_epvTextMaxScale, 2.0f);
        minAlpha = typedArray.getFloat(R.styleable.EasyPickerView_epvTextMinAlpha, 0.4f);
        isLoop = typedArray.getBoolean(R.styleable.EasyPickerView_epvRecycleMode, true);
        visibleCount = typedArray.getInteger(R.styleable.EasyPickerView_epvMaxShowNum, 3);
        typedArray.recycle();

        // init text paint
        textPaint = new TextPaint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);

        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // A row is the full font box at the base text size; lineSpacing is added to it wherever
        // the row pitch is computed.
        itemHeight = (int) (metrics.bottom - metrics.top);

        // init scroller
        scroller = new Scroller(context);
        minFlingVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
        maxFlingVelocity = ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity();
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Width of the widest entry at full zoom plus horizontal padding, used unless the parent
        // gives an EXACTLY size.
        contentWidth = (int) (maxTextWidth * zoomRatio + getPaddingLeft() + getPaddingRight());
        widthSize = modeWidth == MeasureSpec.EXACTLY ? widthSize : contentWidth;

        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // For example, 3 rows with itemHeight 50 and lineSpacing 55 give 3 × 50 + 3 × 55 = 315 px.
        contentHeight = visibleCount * itemHeight + visibleCount * lineSpacing;
        heightSize = modeHeight == MeasureSpec.EXACTLY ? heightSize : contentHeight + getPaddingTop() + getPaddingBottom();

        centerX = widthSize / 2;
        centerY = heightSize / 2;
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Asks every ancestor not to intercept, so a scrolling parent cannot take vertical drags
        // away from the picker.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event, DOWN included, feeds the tracker; UP recycles it, so the next gesture
        // obtains a fresh one.
        trackVelocity(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Measured from this gesture's down point, or from where a drag past either end
                // of a non-looping list settled. settle() zeroes the scroll state, so each
                // gesture starts from 0.
                scrollOffset = event.getY() - downY;
                // Motion within touchSlop is not yet a drag; once isDragging is set it stays set
                // until UP, so small back-and-forth moves still scroll.
                if (isDragging || Math.abs(scrollOffset) > touchSlop) {
                    isDragging = true;
                    updateOffset();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // A touch during a fling or an animated scroll stops it and settles on the nearest
                // row, so the new drag starts from zero offset.
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                    settle();
                }
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                int velocity = getScrollYVelocity();
                // Velocity is in px per second, capped at maxFlingVelocity, then cut to two
                // thirds; for example, 3000 becomes 2000.
                velocity = velocity * 2 / 3;
                if (Math.abs(velocity) > minFlingVelocity) {
                    flingBaseOffset = scrollOffset;
                    // The scroller starts at 0 with no bounds; computeScroll adds its position to
                    // flingBaseOffset, and updateOffset stops it at a non-looping list's end.
                    scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
                    invalidate();
                } else {
                    settle();
                }

                // A tap without a drag steps back one item in the upper third of the rows and
                // forward one item in the lower third. The rows are drawn centred on centerY.
                if (!isDragging) {
                    // With contentHeight 315 and centerY 200, the band is 315 / 6 = 52 px, so taps
                    // above y 148 step back and taps below y 252 step forward.
                    if (downY < centerY - contentHeight / 6) {
                        scrollRelative(-1);
                    } else if (downY > centerY + contentHeight / 6) {
                        scrollRelative(1);
                    }
                }
                isDragging = false;
                recycleVelocityTracker();
                break;
            default:
                break;
        }
        // Always consumes the event, so the later MOVE and UP events of the gesture arrive here.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (dataList == null || dataList.size() <= 0) {
            return;
        }

        int left = centerX - contentWidth / 2;
        int top = centerY - contentHeight / 2;
        int right = centerX + contentWidth / 2;
        int bottom = centerY + contentHeight / 2;

        // The clip box is the measured content area centred in the view, so the extra row drawn on
        // each side is cut off at the edges.
        canvas.clipRect(left, top, right, bottom);

        int count = dataList.size();
        int itemHeightWithSpace = itemHeight + lineSpacing;
        int minusPosition = visibleCount / 2 + 1;

        for (int i = -minusPosition; i <= minusPosition; i++) {
            // For example, selectedIndex 5, scrolledItemCount 2 and i = -1 give position 2.
            int position = selectedIndex - scrolledItemCount + i;

            if (isLoop) {
                if (position < 0) {
                    // Wraps negative positions from the end: with 10 items, -1 becomes 10 + 0 - 1
                    // = 9 and -3 becomes 10 + (-2) - 1 = 7.
                    position = dataList.size() + ((position + 1) % dataList.size()) - 1;
                } else if (position > dataList.size() - 1) {
                    position = position % dataList.size();
                }
            }

            // Without loop mode, rows past either end are skipped and left blank.
            if (position < 0 || position >= count) {
                continue;
            }

            // Row centre shifted by the part of scrollOffset below one pitch; the whole rows are
            // already in scrolledItemCount. With pitch 105 and scrollOffset 130, the remainder 25
            // puts the i = 0 row 25 px below centre.
            int baseY = (int) (centerY + i * itemHeightWithSpace + scrollOffset % itemHeightWithSpace);
            // Scale falls linearly from zoomRatio at the centre to 1 at one pitch away, and stays
            // at 1 beyond that. With zoom 2 and distance 25 of 105: (1 - 0.238) × 1 + 1 ≈ 1.76.
            float factor = (1 - Math.abs(baseY - centerY) * 1.0f / itemHeightWithSpace) * (zoomRatio - 1.0f) + 1.0f;
            if (factor < 1.0f) {
                factor = 1.0f;
            }
            float alpha = minAlpha;
            if (zoomRatio != 1.0f) {
                // Maps scale 1..zoomRatio onto minAlpha..1; with zoomRatio 1 every row gets
                // minAlpha. Scale 1.76 with minAlpha 0.4 gives 0.76 × 0.6 + 0.4 = 0.856.
                alpha = ((factor - 1.0f) / (zoomRatio - 1.0f)) * (1.0f - minAlpha) + minAlpha;
            }

            textPaint.setTextSize(factor * textSize);
            textPaint.setAlpha((int) (alpha * 255));

            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            String showText = dataList.get(position);
            float textWidth = textPaint.measureText(showText);
            float x = centerX - textWidth / 2;
            // Ascent is negative, so this puts the baseline where the text's vertical middle lands
            // on baseY.
            float y = baseY - (metrics.ascent + metrics.descent) / 2;
            canvas.drawText(showText, x, y, textPaint);
        }
    }

    @Override
    public void computeScroll() {
        // The framework calls this during drawing after an invalidate; it returns true while the
        // scroller still has a position to report.
        if (scroller.computeScrollOffset()) {
            scrollOffset = flingBaseOffset + scroller.getCurrY();
            if (!scroller.isFinished()) {
                // updateOffset posts another invalidate, which keeps this running frame by frame
                // until the scroller finishes and settle commits the row.
                updateOffset();
            } else {
                settle();
            }
        }
    }


    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private int getScrollYVelocity() {
        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
        return (int) velocityTracker.getYVelocity();
    }

    private void updateOffset() {
        int itemHeightWithSpace = itemHeight + lineSpacing;
        // Truncates toward zero; for example, -230 with pitch 105 gives -2.
        int itemOffset = (int) (scrollOffset / itemHeightWithSpace);

        // Without loop mode, the scroll is accepted only while the target index, selectedIndex
        // minus the row count, stays inside the list.
        if (isLoop || (!isLoop && (selectedIndex - itemOffset >= 0) && (selectedIndex - itemOffset < dataList.size()))) {
            if (scrolledItemCount != itemOffset) {
                scrolledItemCount = itemOffset;
                if (listener != null) {
                    // Reports the index now under the centre each time the whole-row count
                    // changes, so it can fire many times in one gesture.
                    listener.onValueChanged(indexAt(-scrolledItemCount));
                }
            }
            postInvalidate();
        } else {
            // Stops a fling, settles on the end row and measures the rest of a drag from here.
            scroller.forceFinished(true);
            // This count can be out of range; settle's indexAt clamps it to the end row.
            scrolledItemCount = itemOffset;
            downY += scrollOffset;
            settle();
        }
    }

    private void settle() {
        int itemHeightWithSpace = itemHeight + lineSpacing;
        // The remainder keeps the sign of scrollOffset. With pitch 105 and offset 160, the count
        // is 1 and the remainder 55 is past 52.5, so the count becomes 2 and selectedIndex moves
        // back two rows.
        float offset = scrollOffset % itemHeightWithSpace;

        if (offset > itemHeightWithSpace * 0.5f) {
            scrolledItemCount += 1;
        } else if (offset < itemHeightWithSpace * -0.5f) {
            scrolledItemCount -= 1;
        }

        selectedIndex = indexAt(-scrolledItemCount);

        // Brings scrollOffset exactly onto the chosen row; resetScroll then zeroes everything, so
        // the snap is instant and not animated.
        settleOffset = scrolledItemCount * itemHeightWithSpace - scrollOffset;
        scrollOffset += settleOffset;

        if (listener != null) {
            // Fires on every settle, including one from a DOWN that interrupts a fling and one at
            // the start of scrollToIndex.
            listener.onValueSettled(selectedIndex);
        }

        resetScroll();
        postInvalidate();
    }

    /**
     * Index relative to selectedIndex. It wraps when looping over a non-empty list and clamps
     * otherwise, so an empty list gives -1.
     */
    private int indexAt(int offset) {
        int idx = selectedIndex + offset;
        if (isLoop && dataList.size() > 0) {
            if (idx < 0) {
                idx = dataList.size() + ((idx + 1) % dataList.size()) - 1;
            } else if (idx > dataList.size() - 1) {
                idx = idx % dataList.size();
            }
        } else {
            if (idx < 0) {
                idx = 0;
            } else if (idx > dataList.size() - 1) {
                idx = dataList.size() - 1;
            }
        }
        return idx;
    }

    private void resetScroll() {
        scrollOffset = 0;
        flingBaseOffset = 0;
        scrolledItemCount = 0;
        settleOffset = 0;
    }

    /**
     * Copies the elements into the view's own list. selectedIndex returns to 0 only for a
     * non-empty list, and a layout is requested because the width depends on maxTextWidth.
     */
    public void setDataList(List<String> list) {
        dataList.clear();
        dataList.addAll(list);
        if (list != null && list.size() > 0) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                String s = list.get(i);
                float width = textPaint.measureText(s);
                if (width > maxTextWidth) {
                    maxTextWidth = width;
                }
            }
            selectedIndex = 0;
        }

        requestLayout();
        invalidate();
    }

    /**
     * Includes an unsettled drag or fling, unlike selectedIndex.
     */
    public int getCurIndex() {
        return indexAt(-scrolledItemCount);
    }

    /**
     * Returns silently for an out-of-range or already selected index. settle runs first, so
     * selectedIndex is current and the scroll state is zero before the animation begins.
     */
    public void scrollToIndex(int index) {
        if (index < 0 || index >= dataList.size() || selectedIndex == index) {
            return;
        }

        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
        }

        settle();

        int itemHeightWithSpace = itemHeight + lineSpacing;
        int dy = 0;
        if (!isLoop) {
            // For example, selected 2 and target 5 give -3 pitches, moving the content up.
            dy = (selectedIndex - index) * itemHeightWithSpace;
        } else {
            // In loop mode, takes the shorter way round. With 10 items, selected 1 and target 8:
            // diff -7, direct path 7 rows, other path 3 rows, so dy = +3 rows, passing 0 and 9 to
            // reach 8.
            int diff = selectedIndex - index;
            dy = Math.abs(diff) * itemHeightWithSpace;
            int other = (dataList.size() - Math.abs(diff)) * itemHeightWithSpace;

            if (diff > 0) {
                if (dy >= other) {
                    dy = -other;
                }
            } else {
                if (dy < other) {
                    dy = -dy;
                } else {
                    dy = other;
                }
            }
        }
        // Runs for 500 ms, driven by computeScroll; flingBaseOffset is zero after settle, so
        // scrollOffset follows the scroller exactly.
        scroller.startScroll(0, 0, 0, dy, 500);
        invalidate();
    }

    public void scrollRelative(int deltaIndex) {
        // indexAt wraps in loop mode and clamps otherwise; clamping to the current index makes
        // this a no-op.
        scrollToIndex(indexAt(deltaIndex));
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Null until set; every call site checks it.
     */
    private OnScrollChangedListener listener;

    public static interface OnScrollChangedListener {
        /**
         * Receives the centred index whenever it changes during a drag or animation;
         * onValueSettled receives the committed index after each snap.
         */
        void onValueChanged(int index);

        void onValueSettled(int settledIndex);
    }
}
