/*
 * Binds the CheckBox field of QuotaAdapter.ViewHolder to the view with the quoto_check id, and
 * clears it on unbind.
 */
package iflytek.testTech.propertytool.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import iflytek.testTech.propertytool.R;

public class QuotaAdapter$ViewHolder_ViewBinding implements Unbinder {
  private QuotaAdapter.ViewHolder target;

  @UiThread
  public QuotaAdapter$ViewHolder_ViewBinding(QuotaAdapter.ViewHolder target, View source) {
    this.target = target;

    // Required lookup: throws an exception naming the field if the id is absent or the view is not
    // a CheckBox.
    target.checkView = Utils.findRequiredViewAsType(source, R.id.quoto_check, "field 'checkView'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuotaAdapter.ViewHolder target = this.target;
    // After the first unbind the target is null, so a second call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkView = null;
  }
}
