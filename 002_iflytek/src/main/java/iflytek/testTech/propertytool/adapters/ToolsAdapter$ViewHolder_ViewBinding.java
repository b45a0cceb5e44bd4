/*
 * Assigns the icon, title and state views of a ToolsAdapter.ViewHolder from its row by id, and
 * unbind sets those fields and the stored holder back to null so the holder drops its view
 * references.
 */
package iflytek.testTech.propertytool.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import iflytek.testTech.propertytool.R;

public class ToolsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ToolsAdapter.ViewHolder target;

  @UiThread
  public ToolsAdapter$ViewHolder_ViewBinding(ToolsAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup requires the id to exist in the row with the given view type.
    target.itemIvLogo = Utils.findRequiredViewAsType(source, R.id.item_ivLogo, "field 'itemIvLogo'", ImageView.class);
    target.itemTvSubTitle = Utils.findRequiredViewAsType(source, R.id.item_tvSubTitle, "field 'itemTvSubTitle'", TextView.class);
    target.itemTvState = Utils.findRequiredViewAsType(source, R.id.item_tvState, "field 'itemTvState'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ToolsAdapter.ViewHolder target = this.target;
    // Because target is cleared after the first call, a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemIvLogo = null;
    target.itemTvSubTitle = null;
    target.itemTvState = null;
  }
}
