/*
 * Binds the single title TextView of MonkeySpinnerAdapter.ViewHolder to its id in the spinner row
 * layout, and clears it on unbind.
 */
package iflytek.testTech.propertytool.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import iflytek.testTech.propertytool.R;

public class MonkeySpinnerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MonkeySpinnerAdapter.ViewHolder target;

  @UiThread
  public MonkeySpinnerAdapter$ViewHolder_ViewBinding(MonkeySpinnerAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Required: throws with the field name if the id is missing or the view is not a TextView.
    target.recordTimeSelectTitle = Utils.findRequiredViewAsType(source, R.id.record_time_select_title, "field 'recordTimeSelectTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MonkeySpinnerAdapter.ViewHolder target = this.target;
    // Prevents a second unbind; the target is nulled before the field is cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recordTimeSelectTitle = null;
  }
}
