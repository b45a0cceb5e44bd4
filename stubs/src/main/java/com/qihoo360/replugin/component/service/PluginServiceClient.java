package com.qihoo360.replugin.component.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Qihoo360 RePlugin's PluginServiceClient, which cannot be had here. The plug-in's
 * service class is started and stopped inside the host, under the class name the intent names.
 */
public class PluginServiceClient {

    public static ComponentName startService(Context context, Intent intent) {
        return context.startService(hostIntent(context, intent));
    }

    public static boolean stopService(Context context, Intent intent) {
        return context.stopService(hostIntent(context, intent));
    }

    private static Intent hostIntent(Context context, Intent intent) {
        Intent hostIntent = new Intent(intent);
        hostIntent.setClassName(context, intent.getComponent().getClassName());
        return hostIntent;
    }
}
