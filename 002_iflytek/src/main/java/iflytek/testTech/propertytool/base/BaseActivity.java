/*
 * Base for the app's activities: onCreate fixes the setup order of layout, extras, view binding,
 * views, data and listeners, and onDestroy releases the ButterKnife binding. Subclasses supply the
 * five abstract steps; the class also offers toast, dialog and status-bar helpers.
 */
package iflytek.testTech.propertytool.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * 界面基类（LauncherApplication通过生命周期回调跟踪所有界面）
 */
public abstract class BaseActivity extends RxAppCompatActivity {
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        // readExtras runs before binding: MainActivity attaches its sliding menu there, and the
        // menu's views are bound after.
        readExtras(savedInstanceState);
        unbinder = ButterKnife.bind(this);
        // Runs after binding, so subclasses can use the bound fields here and in the later steps.
        initViews(savedInstanceState);
        initData();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding clears the bound view fields; the null check and reset make a second call
        // harmless.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    protected abstract int getLayoutResId();

    protected abstract void readExtras(Bundle savedInstanceState);

    protected abstract void initViews(Bundle savedInstanceState);

    protected abstract void initData();

    protected abstract void initListeners();

    /**
     * 任意线程都可调用
     */
    public void showToast(final String msg) {
        // Posts to the UI thread and uses the application context, so a background caller never
        // shows the toast off the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showAlertDialog(String title, String message) {
        // A single "确定" button with no listener; pressing it just dismisses the dialog.
        showAlertDialog(title, message, "确定", null, null, null);
    }

    public void showAlertDialog(String title, String message, String positiveText, DialogInterface.OnClickListener onPositive,
                                String negativeText, DialogInterface.OnClickListener onNegative) {
        // Skipped while the activity is finishing, so no dialog is shown on a window that is going
        // away.
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(positiveText, onPositive);
        // The negative button is added only when its text is given.
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, onNegative);
        }
        builder.show();
    }

    public void setStatusBarColor(int color) {
        getWindow().setStatusBarColor(color);
    }
}
