/*
 * Binds the views of a MonkeyActivity to its fields and routes clicks on six of them to the
 * activity, then undoes both. The constructor looks up each view by id inside `source`, casts it
 * to the field's type and stores it on `target`. Each clickable view gets a debouncing listener
 * that calls `target.onViewClicked(v)`. Those clickable views are also kept in this object's own
 * fields, so `unbind` can later detach the listeners. `unbind` clears everything and may be called
 * only once.
 */
package iflytek.testTech.propertytool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.widgets.SpecMonitorLinearLayout;
import iflytek.testTech.propertytool.widgets.ToggleBar;

public class MonkeyActivity_ViewBinding implements Unbinder {
    /**
     * The activity being bound. It stays set until `unbind`; null means the bindings are already
     * cleared, so a second `unbind` throws.
     */
    private MonkeyActivity target;

    /**
     * These fields hold the views that have click listeners. Four of them (app_back, tips,
     * monitor_delete, max_config) have no field on the activity, so these are their only
     * references and `unbind` needs them to remove the listeners.
     */
    private View viewNameList;
    private View viewMonkeyStart;
    private View viewAppBack;
    private View viewTips;
    private View viewMonitorDelete;
    private View viewMaxConfig;

    /**
     * Must run on the UI thread. Every lookup here is required: a missing id or a view of the
     * wrong type makes the ButterKnife helper throw, and the quoted description names the field or
     * method in that error.
     */
    @UiThread
    public MonkeyActivity_ViewBinding(final MonkeyActivity target, View source) {
        this.target = target;

        // Scratch reference, reused for each view that needs both a lookup and a listener.
        View view;
        target.monitorDelIcon = Utils.findRequiredViewAsType(source, R.id.monitor_del_icon, "field 'monitorDelIcon'", ImageView.class);
        target.monitorApp = Utils.findRequiredViewAsType(source, R.id.monitor_app, "field 'monitorApp'", SpecMonitorLinearLayout.class);
        target.engineSpinner = Utils.findRequiredViewAsType(source, R.id.engine_spinner, "field 'engineSpinner'", AppCompatSpinner.class);
        target.strategySpinner = Utils.findRequiredViewAsType(source, R.id.strategy_spinner, "field 'strategySpinner'", AppCompatSpinner.class);
        target.timesEdit = Utils.findRequiredViewAsType(source, R.id.times_edit, "field 'timesEdit'", EditText.class);
        target.throttleEdit = Utils.findRequiredViewAsType(source, R.id.throttle_edit, "field 'throttleEdit'", EditText.class);
        target.performanceToggle = Utils.findRequiredViewAsType(source, R.id.performanceToggle, "field 'performanceToggle'", ToggleBar.class);
        target.statusToggle = Utils.findRequiredViewAsType(source, R.id.statusToggle, "field 'statusToggle'", ToggleBar.class);
        target.hprofToggle = Utils.findRequiredViewAsType(source, R.id.hprofToggle, "field 'hprofToggle'", ToggleBar.class);
        target.strategyLayout = Utils.findRequiredViewAsType(source, R.id.strategy_layout, "field 'strategyLayout'", LinearLayout.class);
        // nameList is both a field and a click target, so it is found once as a plain View, cast
        // for the field, and the same instance gets the listener.
        view = Utils.findRequiredView(source, R.id.nameList, "field 'nameList' and method 'onViewClicked'");
        target.nameList = Utils.castView(view, R.id.nameList, "field 'nameList'", RelativeLayout.class);
        viewNameList = view;
        // ButterKnife's debouncing listener drops a rapid repeat click until the previous one has
        // been handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Every listener passes the clicked view, so a single `onViewClicked(View)` on the
                // activity must tell the buttons apart by the view it receives.
                target.onViewClicked(v);
            }
        });
        target.outText = Utils.findRequiredViewAsType(source, R.id.outText, "field 'outText'", TextView.class);
        target.selectedText = Utils.findRequiredViewAsType(source, R.id.selectedText, "field 'selectedText'", TextView.class);
        view = Utils.findRequiredView(source, R.id.monkey_start, "field 'monkeyStart' and method 'onViewClicked'");
        target.monkeyStart = Utils.castView(view, R.id.monkey_start, "field 'monkeyStart'", Button.class);
        viewMonkeyStart = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.statusToggleLayout = Utils.findRequiredViewAsType(source, R.id.statusToggleLayout, "field 'statusToggleLayout'", RelativeLayout.class);
        target.hprofLayout = Utils.findRequiredViewAsType(source, R.id.hprofLayout, "field 'hprofLayout'", RelativeLayout.class);
        // This view and the three after it are bound only for clicks; the activity has no field
        // for them.
        view = Utils.findRequiredView(source, R.id.app_back, "method 'onViewClicked'");
        viewAppBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tips, "method 'onViewClicked'");
        viewTips = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.monitor_delete, "method 'onViewClicked'");
        viewMonitorDelete = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.max_config, "method 'onViewClicked'");
        viewMaxConfig = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    /**
     * Copies the target to a local and nulls the member first. A second call then fails fast
     * instead of touching views that were already released.
     */
    @Override
    @CallSuper
    public void unbind() {
        MonkeyActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls every field that the constructor filled on the activity, so the activity no longer
        // holds these views.
        target.monitorDelIcon = null;
        target.monitorApp = null;
        target.engineSpinner = null;
        target.strategySpinner = null;
        target.timesEdit = null;
        target.throttleEdit = null;
        target.performanceToggle = null;
        target.statusToggle = null;
        target.hprofToggle = null;
        target.strategyLayout = null;
        target.nameList = null;
        target.outText = null;
        target.selectedText = null;
        target.monkeyStart = null;
        target.statusToggleLayout = null;
        target.hprofLayout = null;

        // The anonymous listeners capture `target`. Setting each one to null stops the views from
        // keeping the activity reachable through them.
        viewNameList.setOnClickListener(null);
        viewNameList = null;
        viewMonkeyStart.setOnClickListener(null);
        viewMonkeyStart = null;
        viewAppBack.setOnClickListener(null);
        viewAppBack = null;
        viewTips.setOnClickListener(null);
        viewTips = null;
        viewMonitorDelete.setOnClickListener(null);
        viewMonitorDelete = null;
        viewMaxConfig.setOnClickListener(null);
        viewMaxConfig = null;
    }
}
