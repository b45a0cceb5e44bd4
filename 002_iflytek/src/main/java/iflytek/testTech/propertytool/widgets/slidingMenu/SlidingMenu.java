/*
 * Left drawer. attachToActivity moves the activity's content view into this FrameLayout, and
 * setMenu inflates the menu beneath it. Opening only translates the content right by the menu
 * width, which is the view width minus behindOffset, recomputed on each layout and state change.
 * Mostly horizontal drags past the touch slop are intercepted when canSlide allows them, and
 * onTouchEvent opens or closes on ACTION_UP. applyState does nothing until both attachToActivity
 * and setMenu have run.
 */
package iflytek.testTech.propertytool.widgets.slidingMenu;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 左侧滑菜单：菜单在下，内容在上，打开时内容右移露出菜单
 */
public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;
    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    private View menu;
    private View content;
    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    /**
     * Width in px of content left visible while open, set by setBehindOffsetRes.
     */
    private int behindOffset;
    /**
     * Fraction of the menu width the closed menu is shifted left; 0 leaves it in place.
     */
    private float behindScrollScale;
    private boolean fadeEnabled;
    private float fadeDegree;
    private boolean menuOpen = false;
    private float downX;
    private float downY;
    private final int touchSlop;
    /**
     * Views whose on-screen area blocks opening drags.
     */
    private final List<View> pagerDrags = new ArrayList<>();

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public void setBehindScrollScale(float behindScrollScale) {
        this.behindScrollScale = behindScrollScale;
    }

    public void setBehindOffsetRes(int resId) {
        // Resolved to px; it takes effect at the next layout or state change.
        behindOffset = getResources().getDimensionPixelSize(resId);
    }

    public void setFadeEnabled(boolean fadeEnabled) {
        this.fadeEnabled = fadeEnabled;
    }

    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
    }

    /**
     * 以SLIDING_CONTENT方式挂到界面上：把已设置的内容视图包进来
     */
    public void attachToActivity(Activity activity, int slideStyle, boolean actionbarOverlay) {
        ViewGroup contentParent = activity.findViewById(android.R.id.content);
        if (slideStyle == SLIDING_WINDOW) {
            // SLIDING_WINDOW wraps the decor view's first child instead of the content frame's.
            contentParent = (ViewGroup) activity.getWindow().getDecorView();
        }
        // setContentView must have run first. The child is moved, not copied, and gets
        // MATCH_PARENT params.
        content = contentParent.getChildAt(0);
        contentParent.removeView(content);
        contentParent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutRes) {
        if (menu != null) {
            removeView(menu);
        }
        menu = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        // Index 0 draws the menu beneath the content.
        addView(menu, 0);
        // Kept hidden while closed so it never shows at the content's edges.
        menu.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (menu != null) {
            // Example: width 1080 with offset 200 gives an 880 px menu; a negative width clamps to
            // 0.
            int menuWidth = Math.max(getWidth() - behindOffset, 0);
            menu.layout(0, 0, menuWidth, getHeight());
        }
        // Re-applies the translations because the width may have changed.
        applyState();
    }

    public void toggle() {
        if (menuOpen) {
            closeMenu();
        } else {
            openMenu();
        }
    }

    public void openMenu() {
        menuOpen = true;
        applyState();
    }

    public void closeMenu() {
        menuOpen = false;
        applyState();
    }

    public boolean isMenuOpen() {
        return menuOpen;
    }

    private void applyState() {
        if (content == null || menu == null) {
            return;
        }
        int menuWidth = Math.max(getWidth() - behindOffset, 0);
        content.setTranslationX(menuOpen ? menuWidth : 0);
        menu.setVisibility(menuOpen ? View.VISIBLE : View.INVISIBLE);
        // The closed menu is parked left by width × scale, e.g. 880 × 0.25 = 220 px.
        menu.setTranslationX(menuOpen ? 0 : -menuWidth * behindScrollScale);
        // Alpha is 1 - fadeDegree only when fading is on and the menu is closed; otherwise opaque.
        menu.setAlpha(fadeEnabled && !menuOpen ? 1 - fadeDegree : 1);
    }

    /**
     * 在这些视图上的滑动不打开菜单
     */
    public void addPagerDrag(View view) {
        // Duplicates are ignored.
        if (!pagerDrags.contains(view)) {
            pagerDrags.add(view);
        }
    }

    public void removePagerDrag(View view) {
        pagerDrags.remove(view);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // While open, a down on the visible content strip right of the menu is taken, so a
                // plain tap there closes the menu.
                return menuOpen && downX > getWidth() - behindOffset;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // Intercepts only a mostly horizontal move beyond slop in an allowed direction,
                // leaving vertical scrolling to children.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY) && canSlide(dx)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - downX;
            // Decided by total displacement at release, not by velocity.
            if (Math.abs(dx) > touchSlop) {
                if (dx > 0 && !menuOpen) {
                    openMenu();
                } else if (dx < 0 && menuOpen) {
                    closeMenu();
                }
            } else if (menuOpen) {
                // A tap within slop while open closes the menu.
                closeMenu();
            }
        }
        // Returning true keeps the rest of the gesture coming here.
        return true;
    }

    private boolean canSlide(float dx) {
        if (menuOpen) {
            // While open, only a leftward drag counts.
            return dx < 0;
        }
        if (mode != LEFT || dx <= 0 || touchModeAbove == TOUCHMODE_NONE) {
            return false;
        }
        // Margin mode: the drag must start within 3× touch slop of the left edge, e.g. slop 24
        // gives 72 px.
        if (touchModeAbove == TOUCHMODE_MARGIN && downX > touchSlop * 3) {
            return false;
        }
        for (View view : pagerDrags) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int[] own = new int[2];
            getLocationOnScreen(own);
            // Converts the down point to screen coordinates to compare with each excluded view's
            // screen rectangle.
            float x = downX + own[0];
            float y = downY + own[1];
            if (x >= location[0] && x < location[0] + view.getWidth() && y >= location[1] && y < location[1] + view.getHeight()) {
                return false;
            }
        }
        return true;
    }
}
