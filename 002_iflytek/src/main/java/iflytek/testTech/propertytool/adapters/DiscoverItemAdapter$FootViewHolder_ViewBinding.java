/*
 * Connects the three footer views of DiscoverItemAdapter.FootViewHolder to the views with the
 * matching ids in the inflated footer layout, and clears them again on unbind.
 */
package iflytek.testTech.propertytool.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import iflytek.testTech.propertytool.R;

public class DiscoverItemAdapter$FootViewHolder_ViewBinding implements Unbinder {
  private DiscoverItemAdapter.FootViewHolder target;

  @UiThread
  public DiscoverItemAdapter$FootViewHolder_ViewBinding(DiscoverItemAdapter.FootViewHolder target,
      View source) {
    this.target = target;

    // Each lookup is required: if the layout has no view with this id, or it has the wrong type,
    // an exception naming the field is thrown.
    target.pbLoading = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'pbLoading'", ProgressBar.class);
    target.tvLoading = Utils.findRequiredViewAsType(source, R.id.tv_loading, "field 'tvLoading'", TextView.class);
    target.llEnd = Utils.findRequiredViewAsType(source, R.id.ll_end, "field 'llEnd'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is cleared before its fields, so a second unbind call fails with
    // IllegalStateException instead of repeating the work.
    DiscoverItemAdapter.FootViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pbLoading = null;
    target.tvLoading = null;
    target.llEnd = null;
  }
}
