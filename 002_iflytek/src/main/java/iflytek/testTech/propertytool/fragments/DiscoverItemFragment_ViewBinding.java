/*
 * Connects DiscoverItemFragment to its inflated layout by finding its list, refresh layout and
 * empty text by id, and unbind clears those fields again.
 */
package iflytek.testTech.propertytool.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import iflytek.testTech.propertytool.R;

public class DiscoverItemFragment_ViewBinding implements Unbinder {
  private DiscoverItemFragment target;

  @UiThread
  public DiscoverItemFragment_ViewBinding(DiscoverItemFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type.
    target.recycleView = Utils.findRequiredViewAsType(source, R.id.recycleView, "field 'recycleView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'emptyView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DiscoverItemFragment target = this.target;
    // Unbinding twice throws, and after unbinding the fragment's callbacks see null views, which
    // they check for.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycleView = null;
    target.swipeRefreshLayout = null;
    target.emptyView = null;
  }
}
