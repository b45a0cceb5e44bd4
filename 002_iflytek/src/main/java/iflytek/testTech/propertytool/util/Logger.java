/*
 * Writes Android log messages under one fixed tag, filtered by a static minimum level that
 * setLogLevel changes. Each write method logs only when that level is at or below its own Android
 * priority and the message is not null, and returns Log's result, or 0 when nothing was written.
 */
package iflytek.testTech.propertytool.util;

import android.util.Log;

/**
 * 日志方便类
 */
public class Logger {

    /**
     * 标签
     */
    private static String tag = "iTest";

    private static int logLevel = 1;

    /**
     * 设置日志级别
     *
     * @param loglevel 数值1-7
     */
    public static void setLogLevel(int loglevel) {
        // Accepts 1 to 7; any other value falls back to Log.INFO (4), so debug messages are then
        // dropped.
        if (loglevel <= 7 && loglevel >= 1) {
            logLevel = loglevel;
        } else {
            logLevel = Log.INFO;
        }

        Log.i(tag, "设置日志级别为:" + logLevel);
    }

    /**
     * 打印一条调试性质日志
     *
     * @param message 日志信息
     */
    public static int debug(String message) {
        // With the starting level of 1 every method here logs; raising the level to Log.WARN (5),
        // for example, silences debug and info.
        if (logLevel <= Log.DEBUG && message != null) {
            return Log.d(tag, message);
        } else {
            return 0;
        }
    }

    /**
     * 打印一条信息性质日志
     *
     * @param message 日志信息
     */
    public static int info(String message) {
        if (logLevel <= Log.INFO && message != null) {
            return Log.i(tag, message);
        } else {
            return 0;
        }
    }

    /**
     * 打印一条警告性质日志
     *
     * @param message 日志信息
     */
    public static int warn(String message) {
        if (logLevel <= Log.WARN && message != null) {
            return Log.w(tag, message);
        } else {
            return 0;
        }
    }

    /**
     * 打印一条错误性质日志
     *
     * @param message 日志信息
     */
    public static int error(String message) {
        if (logLevel <= Log.ERROR && message != null) {
            return Log.e(tag, message);
        } else {
            return 0;
        }
    }

    /**
     * 打印一条错误性质日志
     *
     * @param message 日志信息
     * @param t       异常对象信息
     */
    public static int error(String message, Throwable t) {
        if (logLevel <= Log.ERROR && message != null) {
            return Log.e(tag, message, t);
        } else {
            return 0;
        }
    }
}
