/*
 * Looks up the typeName text view in a row and assigns it to
 * TypeAdapter.NormalViewHolder.itemType; unbind clears that field and the stored holder.
 */
package iflytek.testTech.propertytool.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import iflytek.testTech.propertytool.R;

public class TypeAdapter$NormalViewHolder_ViewBinding implements Unbinder {
  private TypeAdapter.NormalViewHolder target;

  @UiThread
  public TypeAdapter$NormalViewHolder_ViewBinding(TypeAdapter.NormalViewHolder target,
      View source) {
    this.target = target;

    // The lookup requires the id to exist in the row as a TextView.
    target.itemType = Utils.findRequiredViewAsType(source, R.id.typeName, "field 'itemType'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TypeAdapter.NormalViewHolder target = this.target;
    // Since target is cleared after the first call, a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemType = null;
  }
}
