/*
 * A FrameLayout filled from the overlay_view layout, meant to be added as a floating window.
 * createLayoutParams builds its window parameters: full width, a caller-given height, pinned to
 * the top, translucent, never focused, passing outside touches through, and an overlay window type
 * chosen for the running API level. Showing such a window requires the draw-over-other-apps
 * permission.
 */
package iflytek.testTech.propertytool.widgets;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import iflytek.testTech.propertytool.R;

public class OverlayView extends FrameLayout {
    public OverlayView(Context context) {
        super(context);
        inflate(context, R.layout.overlay_view, this);
    }

    /**
     * 创建悬浮窗参数
     *
     * 主要是 LayoutParams 配置的参数约束
     */
    public WindowManager.LayoutParams createLayoutParams(int height){
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        // 要求窗口的宽度和高度
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Taken in pixels as given; the ViewGroup.LayoutParams MATCH_PARENT and WRAP_CONTENT
        // constants also work here.
        params.height = height;

        // 不得获取焦点，可以响应屏幕外的触摸事件，并允许布局超出屏幕范围
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                       WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                       WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                       WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                       WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;

        // 需要透明背景
        params.format = PixelFormat.TRANSLUCENT;

        // 视图放置在顶部
        params.gravity = Gravity.TOP;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Android O 之前使用 TYPE_SYSTEM_ERROR 类型的悬浮窗
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        } else {
            // 从 Android O 开始需要改为 TYPE_APPLICATION_OVERLAY
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        return  params;
    }
}
