/*
 * Wires a MaxConfigActivity to its layout. It looks up the config input field and gives the back
 * and confirm views debounced click listeners, both of which call the activity's onViewClicked,
 * which tells them apart by view id. unbind undoes this and may run only once.
 */
package iflytek.testTech.propertytool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import iflytek.testTech.propertytool.R;

public class MaxConfigActivity_ViewBinding implements Unbinder {
  private MaxConfigActivity target;

  /**
   * Kept only here, since the activity has no field for the back view, so unbind can detach its
   * listener.
   */
  private View appBackView;

  private View appConfirmView;

  @UiThread
  public MaxConfigActivity_ViewBinding(final MaxConfigActivity target, View source) {
    this.target = target;

    View view;
    // Fails at bind time if the layout lacks config_input or if that view is not an EditText.
    target.configInput = Utils.findRequiredViewAsType(source, R.id.config_input, "field 'configInput'", EditText.class);
    view = Utils.findRequiredView(source, R.id.app_back, "method 'onViewClicked'");
    appBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.app_confirm, "method 'onViewClicked'");
    appConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MaxConfigActivity target = this.target;
    // A second unbind finds the target already cleared and throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.configInput = null;

    appBackView.setOnClickListener(null);
    appBackView = null;
    appConfirmView.setOnClickListener(null);
    appConfirmView = null;
  }
}
