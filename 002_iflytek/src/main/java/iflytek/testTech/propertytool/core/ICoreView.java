package iflytek.testTech.propertytool.core;

import java.lang.ref.WeakReference;

/**
 * <p>
 * 操作CoreService的Activity应该实现的接口
 * </p>
 */
public interface ICoreView<T> {
    /**
     * The reference may already be cleared, so callers must check get() for null.
     */
    WeakReference<CoreService> getService();

    /**
     * 监控开始回调
     */
    void monitorStarting(String packageName, String quota);

    /**
     * 更新ui
     *
     * @param withContent 待更新的内容
     */
    void updateView(T withContent);

    /**
     * 监控结束回调
     */
    void monitorFinish();
}
