package com.qihoo360.replugin.loader.a;

import android.support.v7.app.AppCompatActivity;

/**
 * Stand-in for RePlugin's plug-in base activity (com.qihoo360.replugin.loader.a.PluginAppCompatActivity).
 * Here the plug-ins run on their own under Robolectric, so it is a plain AppCompatActivity.
 */
public class PluginAppCompatActivity extends AppCompatActivity {
}
