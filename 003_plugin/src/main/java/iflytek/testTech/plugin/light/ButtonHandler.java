/*
 * Handler that, on a message with what 0, shows and enables the light activity's start button;
 * since it touches views, it needs a looper on the UI thread.
 */
package iflytek.testTech.plugin.light;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ButtonHandler extends Handler {
    final MainActivity activity;

    ButtonHandler(MainActivity mainActivity) {
        activity=mainActivity;
    }

    //重写handleMessage()方法，当消息到达时自动执行该方法
    public void handleMessage(Message msg) {
        if (msg.what==0){
            activity.btnLightTest.setVisibility(View.VISIBLE);
            activity.btnLightTest.setEnabled(true);
        }

    }
}
