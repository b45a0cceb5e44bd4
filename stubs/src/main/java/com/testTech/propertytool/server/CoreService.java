package com.testTech.propertytool.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the service of the htmlServer plug-in (the "super terminal"), which is not in this
 * project. The host starts and stops it by this class name (core/CommandReceiver's terminal_action);
 * like the plug-in, it tells the host its state with the broadcast
 * com.testTech.propertytool.server.receiver, CMD_KEY 1 while it runs and 0 once it has stopped.
 * It serves nothing.
 */
public class CoreService extends Service {
    public static final String ACTION = "com.testTech.propertytool.server.receiver";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        report(1);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        report(0);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void report(int state) {
        sendBroadcast(new Intent(ACTION).putExtra("CMD_KEY", state));
    }
}
