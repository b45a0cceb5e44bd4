/*
 * Fills the title, image, time and author views of DiscoverItemAdapter.NormalViewHolder from the
 * views with the matching ids in an inflated item layout. unbind clears the holder's fields so the
 * views are no longer referenced.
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

public class DiscoverItemAdapter$NormalViewHolder_ViewBinding implements Unbinder {
  private DiscoverItemAdapter.NormalViewHolder target;

  @UiThread
  public DiscoverItemAdapter$NormalViewHolder_ViewBinding(
      DiscoverItemAdapter.NormalViewHolder target, View source) {
    this.target = target;

    // Required lookups: a missing id, or a view of another type, throws an exception that names
    // the field being bound.
    target.itemTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'itemTitle'", TextView.class);
    target.itemImg = Utils.findRequiredViewAsType(source, R.id.item_img, "field 'itemImg'", ImageView.class);
    target.itemTime = Utils.findRequiredViewAsType(source, R.id.item_time, "field 'itemTime'", TextView.class);
    target.itemBy = Utils.findRequiredViewAsType(source, R.id.item_by, "field 'itemBy'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DiscoverItemAdapter.NormalViewHolder target = this.target;
    // Only the first unbind succeeds, because target is set to null before the fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemTitle = null;
    target.itemImg = null;
    target.itemTime = null;
    target.itemBy = null;
  }
}
