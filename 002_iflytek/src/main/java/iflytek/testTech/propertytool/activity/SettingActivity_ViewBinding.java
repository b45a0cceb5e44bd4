/*
 * Connects SettingActivity to its layout. The constructor looks up each required view by id,
 * stores it in the activity's fields, and attaches click listeners that all forward to the single
 * onViewClicked method, which switches on the view id. It keeps its own references to the four
 * clickable views so that unbind can detach their listeners and then clear both those references
 * and the activity's fields.
 */
package iflytek.testTech.propertytool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.widgets.ToggleBar;

public class SettingActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared in unbind; a null value marks the binding as already
     * released.
     */
    private iflytek.testTech.propertytool.activity.SettingActivity target;
    /**
     * These views are bound only for clicks and have no matching field in the activity, so they
     * are held here for unbind.
     */
    private View timeSettingView;
    private View alarmLayoutView;
    private View findProcessLayoutView;
    private View appBackView;

    @UiThread
    public SettingActivity_ViewBinding(iflytek.testTech.propertytool.activity.SettingActivity target, View source) {
        this.target = target;

        // If the layout lacks the id or the view has the wrong type, the lookup throws an
        // exception whose message names the field.
        target.appSelect = Utils.findRequiredViewAsType(source, R.id.app_select, "field 'appSelect'", TextView.class);
        View view;
        // app_back is both a field and a click target, so it is found once as a plain View, then
        // cast for the field and kept for unbind.
        view = Utils.findRequiredView(source, R.id.app_back, "field 'appBack' and method 'onViewClicked'");
        target.appBack = Utils.castView(view, R.id.app_back, "field 'appBack'", TextView.class);
        appBackView = view;
        // DebouncingOnClickListener drops taps that arrive while an earlier debounced click is
        // still being handled, so rapid repeated taps do not run onViewClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.appConfirm = Utils.findRequiredViewAsType(source, R.id.app_confirm, "field 'appConfirm'", Button.class);
        target.appEdit = Utils.findRequiredViewAsType(source, R.id.app_edit, "field 'appEdit'", Button.class);
        target.timeInterval = Utils.findRequiredViewAsType(source, R.id.timeinterval, "field 'timeInterval'", TextView.class);
        target.disPlayFlow = Utils.findRequiredViewAsType(source, R.id.disPlayFlow, "field 'disPlayFlow'", ToggleBar.class);
        target.orientationToggle = Utils.findRequiredViewAsType(source, R.id.orientationToggle, "field 'orientationToggle'", ToggleBar.class);
        target.tv_find_process = Utils.findRequiredViewAsType(source, R.id.tv_process2, "field 'tv_find_process'", TextView.class);
        view = Utils.findRequiredView(source, R.id.timesetting, "method 'onViewClicked'");
        timeSettingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.alarmLayout, "method 'onViewClicked'");
        alarmLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.findProcessLayout, "method 'onViewClicked'");
        findProcessLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        iflytek.testTech.propertytool.activity.SettingActivity target = this.target;
        // A second call to unbind fails at once instead of touching views that were already
        // released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.appSelect = null;
        target.appBack = null;
        target.appConfirm = null;
        target.appEdit = null;
        target.timeInterval = null;
        target.disPlayFlow = null;
        target.orientationToggle = null;
        target.tv_find_process = null;

        // Each listener is set to null so the view stops calling back into the activity after
        // release.
        appBackView.setOnClickListener(null);
        appBackView = null;
        timeSettingView.setOnClickListener(null);
        timeSettingView = null;
        alarmLayoutView.setOnClickListener(null);
        alarmLayoutView = null;
        findProcessLayoutView.setOnClickListener(null);
        findProcessLayoutView = null;
    }
}
