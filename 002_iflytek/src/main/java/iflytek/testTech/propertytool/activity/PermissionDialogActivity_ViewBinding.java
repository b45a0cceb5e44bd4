/*
 * Binds nine view fields of a PermissionDialogActivity to views found by id under a source view,
 * and later clears them. The constructor looks up each view and stores it in the activity. unbind
 * drops the activity reference and nulls every field so the views are no longer held; it may run
 * only once per binding.
 */
package iflytek.testTech.propertytool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import iflytek.testTech.propertytool.R;

public class PermissionDialogActivity_ViewBinding implements Unbinder {
  /**
   * Kept so unbind knows which activity to clear; null means the bindings were already cleared.
   */
  private PermissionDialogActivity target;

  @UiThread
  public PermissionDialogActivity_ViewBinding(PermissionDialogActivity target, View source) {
    this.target = target;

    // Throws if the id is absent or the view is not the given class; the quoted text names the
    // field in that error.
    target.permissionPassed = Utils.findRequiredViewAsType(source, R.id.permission_success, "field 'permissionPassed'", TextView.class);
    target.permissionTotal = Utils.findRequiredViewAsType(source, R.id.permission_all, "field 'permissionTotal'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.permission_loading_progress, "field 'progressBar'", ProgressBar.class);
    target.permissionText = Utils.findRequiredViewAsType(source, R.id.permission_text, "field 'permissionText'", TextView.class);
    target.actionLayout = Utils.findRequiredViewAsType(source, R.id.permission_action_layout, "field 'actionLayout'", LinearLayout.class);
    // Both buttons are LinearLayouts whose labels are separate TextViews.
    target.positiveButton = Utils.findRequiredViewAsType(source, R.id.permission_positive_button, "field 'positiveButton'", LinearLayout.class);
    target.positiveBtnText = Utils.findRequiredViewAsType(source, R.id.positiveBtnText, "field 'positiveBtnText'", TextView.class);
    target.negativeButton = Utils.findRequiredViewAsType(source, R.id.permission_negative_button, "field 'negativeButton'", LinearLayout.class);
    target.negativeBtnText = Utils.findRequiredViewAsType(source, R.id.negativeBtnText, "field 'negativeBtnText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PermissionDialogActivity target = this.target;
    // A second unbind call fails here instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.permissionPassed = null;
    target.permissionTotal = null;
    target.progressBar = null;
    target.permissionText = null;
    target.actionLayout = null;
    target.positiveButton = null;
    target.positiveBtnText = null;
    target.negativeButton = null;
    target.negativeBtnText = null;
  }
}
