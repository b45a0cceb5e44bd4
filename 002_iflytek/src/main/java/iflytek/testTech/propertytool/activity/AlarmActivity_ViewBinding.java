/*
 * Connects AlarmActivity to its layout through Butter Knife. The constructor looks up each
 * required view by id, stores it in the matching activity field, and hooks the save and back
 * buttons to onViewClicked through debouncing click listeners. unbind reverses this by clearing
 * the fields and both listeners, and it works only once per binding.
 */
package iflytek.testTech.propertytool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import iflytek.testTech.propertytool.R;

public class AlarmActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled; unbind sets it to null, which marks this binding as
   * cleared.
   */
  private AlarmActivity target;

  /**
   * Kept so that unbind can remove the click listener from the save button; appBackView serves the
   * same purpose for the back button.
   */
  private View saveBtnView;

  private View appBackView;

  /**
   * source is the view tree searched for each id; a missing id or a wrong view type makes the
   * Utils lookups fail here, rather than later inside AlarmActivity.
   */
  @UiThread
  public AlarmActivity_ViewBinding(final AlarmActivity target, View source) {
    this.target = target;

    View view;
    target.cpuCheckOne = Utils.findRequiredViewAsType(source, R.id.cpuCheckOne, "field 'cpuCheckOne'", CheckBox.class);
    target.cpuEditNum = Utils.findRequiredViewAsType(source, R.id.cpuEditNum, "field 'cpuEditNum'", EditText.class);
    target.cpuCheckTwo = Utils.findRequiredViewAsType(source, R.id.cpuCheckTwo, "field 'cpuCheckTwo'", CheckBox.class);
    target.cpuEditTime = Utils.findRequiredViewAsType(source, R.id.cpuEditTime, "field 'cpuEditTime'", EditText.class);
    target.cpuEditNum1 = Utils.findRequiredViewAsType(source, R.id.cpuEditNum1, "field 'cpuEditNum1'", EditText.class);
    target.cpuEditNum2 = Utils.findRequiredViewAsType(source, R.id.cpuEditNum2, "field 'cpuEditNum2'", EditText.class);
    target.pssCheckOne = Utils.findRequiredViewAsType(source, R.id.pssCheckOne, "field 'pssCheckOne'", CheckBox.class);
    target.pssEditNum = Utils.findRequiredViewAsType(source, R.id.pssEditNum, "field 'pssEditNum'", EditText.class);
    target.pssCheckTwo = Utils.findRequiredViewAsType(source, R.id.pssCheckTwo, "field 'pssCheckTwo'", CheckBox.class);
    target.pssEditTime = Utils.findRequiredViewAsType(source, R.id.pssEditTime, "field 'pssEditTime'", EditText.class);
    target.netCheckOne = Utils.findRequiredViewAsType(source, R.id.netCheckOne, "field 'netCheckOne'", CheckBox.class);
    target.netEditNum = Utils.findRequiredViewAsType(source, R.id.netEditNum, "field 'netEditNum'", EditText.class);
    target.netCheckTwo = Utils.findRequiredViewAsType(source, R.id.netCheckTwo, "field 'netCheckTwo'", CheckBox.class);
    target.netEditTime = Utils.findRequiredViewAsType(source, R.id.netEditTime, "field 'netEditTime'", EditText.class);
    target.netEditNum1 = Utils.findRequiredViewAsType(source, R.id.netEditNum1, "field 'netEditNum1'", EditText.class);
    target.strategyCheckOne = Utils.findRequiredViewAsType(source, R.id.strategyCheckOne, "field 'strategyCheckOne'", CheckBox.class);
    target.strategyCheckTwo = Utils.findRequiredViewAsType(source, R.id.strategyCheckTwo, "field 'strategyCheckTwo'", CheckBox.class);
    // Both buttons call the same onViewClicked, which tells them apart by view id.
    view = Utils.findRequiredView(source, R.id.saveBtn, "method 'onViewClicked'");
    saveBtnView = view;
    // DebouncingOnClickListener drops repeated clicks that arrive in quick succession, so a rapid
    // double tap does not run the save logic twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.app_back, "method 'onViewClicked'");
    appBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * A second call finds target already null and throws, so each binding can be unbound only once.
   */
  @Override
  @CallSuper
  public void unbind() {
    AlarmActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cpuCheckOne = null;
    target.cpuEditNum = null;
    target.cpuCheckTwo = null;
    target.cpuEditTime = null;
    target.cpuEditNum1 = null;
    target.cpuEditNum2 = null;
    target.pssCheckOne = null;
    target.pssEditNum = null;
    target.pssCheckTwo = null;
    target.pssEditTime = null;
    target.netCheckOne = null;
    target.netEditNum = null;
    target.netCheckTwo = null;
    target.netEditTime = null;
    target.netEditNum1 = null;
    target.strategyCheckOne = null;
    target.strategyCheckTwo = null;

    // The listeners are removed before the references are dropped, so a later click cannot reach
    // the released activity.
    saveBtnView.setOnClickListener(null);
    saveBtnView = null;
    appBackView.setOnClickListener(null);
    appBackView = null;
  }
}
