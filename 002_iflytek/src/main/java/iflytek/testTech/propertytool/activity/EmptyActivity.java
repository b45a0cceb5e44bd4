/*
 * Acts as an activity that opens and closes at once, while still reporting each lifecycle callback
 * it receives to the application object.
 */
package iflytek.testTech.propertytool.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import iflytek.testTech.propertytool.base.LauncherApplication;
import iflytek.testTech.propertytool.util.Logger;

/**
 * Placeholder activity: reports its lifecycle to LauncherApplication and closes itself right away.
 */
public class EmptyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The create notice goes out before finish(), so the application records the activity even
        // though it never shows.
        LauncherApplication.getInstance().notifyCreate(this);
        Logger.info("this is test empty activity, ignore it");
        // Calling finish() inside onCreate makes Android go straight to onDestroy without the rest
        // of the lifecycle, so of the hooks below only the destroy notice normally runs.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LauncherApplication.getInstance().notifyResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LauncherApplication.getInstance().notifyPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LauncherApplication.getInstance().notifyDestroy(this);
    }
}
