package com.qihoo360.replugin;

import android.content.ComponentName;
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
}
