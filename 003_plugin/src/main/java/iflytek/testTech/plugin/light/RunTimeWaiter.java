/*
 * Runnable that spins until more than runTime ms have passed, then clears the activity's runFlag
 * and sends what 0 to the activity's handler, which shows and re-enables the start button.
 */
package iflytek.testTech.plugin.light;

import android.os.Message;

class RunTimeWaiter implements Runnable{
    final MainActivity activity;
    final Long runTime;

    RunTimeWaiter(MainActivity activity, Long runTime) {
        this.activity=activity;
        this.runTime=runTime;
    }

    public void run() {
        long currentTime = System.currentTimeMillis();
        while (System.currentTimeMillis()-currentTime <= runTime);
        activity.runFlag = false;//关闭扭亮灭的线程
        Message msg=new Message();
        msg.what=0;
        activity.handler.sendMessage(msg);
    }
}
