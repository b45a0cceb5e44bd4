/*
 * Assigns the name text view and the checkbox of a WhiteListAdapter.NormalViewHolder from its row
 * by id; unbind sets both back to null and clears the stored holder, so a second unbind throws
 * IllegalStateException.
 */
package iflytek.testTech.propertytool.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import iflytek.testTech.propertytool.R;

public class WhiteListAdapter$NormalViewHolder_ViewBinding implements Unbinder {
  private WhiteListAdapter.NormalViewHolder target;

  @UiThread
  public WhiteListAdapter$NormalViewHolder_ViewBinding(WhiteListAdapter.NormalViewHolder target,
      View source) {
    this.target = target;

    // Both lookups require the ids to exist in the row with these view types.
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WhiteListAdapter.NormalViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.checkbox = null;
  }
}
