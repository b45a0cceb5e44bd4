package com.qihoo360.replugin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Qihoo360 RePlugin's host API (com.qihoo360.replugin.RePlugin), which cannot be had
 * here. Only the members the app calls. A plug-in counts as installed once its file has been
 * given to install; its name is the file name without ".apk".
 */
public class RePlugin {
    private static final Set<String> installed = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Records the plug-in named by the file, when the file exists.
     *
     * @return true when the plug-in was recorded
     */
    public static boolean install(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return false;
        }
        String name = file.getName();
        if (name.endsWith(".apk")) {
            name = name.substring(0, name.length() - 4);
        }
        installed.add(name);
        return true;
    }

    public static boolean isPluginInstalled(String pluginName) {
        return installed.contains(pluginName);
    }

    /**
     * An intent for the class className of the plug-in pluginName.
     */
    public static Intent createIntent(String pluginName, String className) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pluginName, className));
        return intent;
    }

    /**
     * Opens the class the intent names (in the host's process, as plug-in classes run there), when
     * its plug-in is installed.
     *
     * @return true when it was started
     */
    public static boolean startActivity(Context context, Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null || !isPluginInstalled(component.getPackageName())) {
            return false;
        }
        Intent target = new Intent(intent).setClassName(context, component.getClassName());
        if (!(context instanceof Activity)) {
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(target);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
