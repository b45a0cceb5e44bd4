/*
 * Wraps a Quota and throttles calls to its getQuotaResult. getContent returns the cached result
 * while a call is in progress, or until maxSpendTime ms have passed since the last call began.
 * That interval adapts, growing to the longest measured call time and falling back to the quota's
 * refresh frequency after two calls that take less than half of it. clear forwards to the wrapped
 * quota.
 */
package iflytek.testTech.propertytool.core;

import iflytek.testTech.propertytool.monitor.interfaces.Quota;
import iflytek.testTech.propertytool.util.Logger;

/**
 * <p>
 * 对Quota的封装类，带有一些控制信息
 * </p>
 */
public class MonitorWrapper<T> {

    /**
     * 被封装计算的类
     */
    public Quota<T> reference;

    /**
     * Last result returned to callers; a failed call leaves it unchanged.
     */
    private T previousContent;
    private final long minSpendTime;
    private long lastCallTime = 0L;
    private long maxSpendTime = 0L;
    private int smallCount = 0;
    public volatile boolean isRunning = false;

    MonitorWrapper(Quota reference) {
        this.reference = reference;
        // The quota's refresh frequency becomes the floor interval, and the adaptive interval
        // starts from it.
        this.minSpendTime = reference.getRefreshFrequency();
        maxSpendTime = minSpendTime;
        Logger.info("初始化" + this.reference.getClass().getSimpleName() + "的MonitorWrapper");
    }

    /**
     * 获取Displayable产出的内容
     * 1. 如果该Displayable正在被调用，返回上一次的结果
     * 2. 如果距离上一次调用不够maxSpendTime，返回上一次的结果
     * 3. 调用Displayable的核心方法，并记录产出的结果
     * 4. 返回Displayable的结果
     *
     * @return Displayable输出的内容
     */
    public T getContent() {
        Logger.info("MonitorWrapper的Displayable[" + reference.getClass().getSimpleName() + "]isRunning:" + isRunning);
        long beforeCallTime;
        // While a call is in progress, other callers get the previous result. The checks and the
        // claim are one step, so two callers cannot both pass them.
        synchronized (this) {
            if (isRunning) {
                return previousContent;
            }
            // For example, with an interval of 1000 and the last call started 600 ms ago, the
            // cached result is returned.
            long timeFromPreCall = System.currentTimeMillis() - lastCallTime;
            if (timeFromPreCall < maxSpendTime) {
                return previousContent;
            }

            beforeCallTime = System.currentTimeMillis();
            isRunning = true;
            lastCallTime = beforeCallTime;
        }
        try {
            Logger.info("开始调用" + reference.getClass().getSimpleName());
            // Any Throwable is caught and logged, so isRunning is always cleared below.
            previousContent = reference.getQuotaResult();
        } catch (Throwable e) {
            Logger.error(String.format("调用Displayable【%s】抛出异常", reference), e);
        }
        isRunning = false;
        long currentSpendTime = System.currentTimeMillis() - beforeCallTime;
        Logger.info("调用" + reference.getClass().getSimpleName() + "耗时" + currentSpendTime + "ms");
        // For example, with a floor of 1000, a 1500 ms call raises the interval to 1500. Later
        // calls of 600 and 700 ms are each under 750, and after the second the interval drops back
        // to 1000.
        if (currentSpendTime > maxSpendTime) {
            maxSpendTime = currentSpendTime;
            smallCount = 0;
        } else if (currentSpendTime < (maxSpendTime / 2)) {
            smallCount += 1;
            if (smallCount >= 2) {
                maxSpendTime = minSpendTime;
            }
        }
        return previousContent;
    }

    /**
     * 清除被封装的指标
     */
    public void clear() {
        if (reference != null) {
            reference.clear();
        }
    }
}
