/*
 * Singleton wrapping native calls that allocate a requested amount of memory and release it, and
 * it also reports available memory. The size and flag are set under the lock. Allocation runs on a
 * TaskScheduler thread, while release runs on the caller's thread.
 */
package iflytek.testTech.propertytool.tools;

import android.content.Context;

import iflytek.testTech.propertytool.beans.SystemStatusCollector;
import iflytek.testTech.propertytool.util.Logger;
import iflytek.testTech.propertytool.util.TaskScheduler;

public class MemTool {
    private static MemTool instance;
    private volatile boolean running = false;
    private int allocatedSize;

    public MemTool() {
    }

    public static MemTool getInstance() {
        if (MemTool.instance == null) {
            synchronized (MemTool.class) {
                if (MemTool.instance == null) {
                    MemTool.instance = new MemTool();
                }
            }
        }

        return MemTool.instance;
    }

    public int getAllocatedSize() {
        return this.allocatedSize;
    }

    public Long getAvailableMemory(Context context) {
        // A null context yields 0. Otherwise the value is integer-divided by 1048576 (1024 ×
        // 1024), so 3,500,000 becomes 3.
        return context == null ?
                Long.valueOf(0L) :
                Long.valueOf(SystemStatusCollector.getAvailableMemory(context) / 1048576L);
    }

    public synchronized void startAllocation(final int size) {
        this.running = true;
        this.allocatedSize = size;
        TaskScheduler.execute(new Runnable() {
            public void run() {
                Thread.currentThread().setName("mem_stop_runnable");
                // The native result is only logged here and is never stored, so getAllocatedSize
                // reports the requested size rather than this value.
                int result = fillMemory(size);
                Logger.info("\u5185\u5b58\u7533\u8bf7：" + result);
            }
        });
    }

    public synchronized void stopAllocation() {
        this.running = false;
        this.allocatedSize = 0;
        releaseMemory();
    }

    public boolean isRunning() {
        return this.running;
    }

    private native int fillMemory(int size);

    private native int releaseMemory();

    static {
        // The native library loads when the class initializes, so it is present before any native
        // method can be called.
        System.loadLibrary("nativeCore");
    }
}
