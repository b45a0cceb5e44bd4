/*
 * Binds ToolFragment's list by id and forwards its item clicks to onItemClick. unbind clears the
 * field and the listener once.
 */
package iflytek.testTech.propertytool.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import iflytek.testTech.propertytool.R;

public class ToolFragment_ViewBinding implements Unbinder {
  private ToolFragment target;

  private View pluginListView;

  @UiThread
  public ToolFragment_ViewBinding(final ToolFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the list view is missing or is not a ListView.
    view = Utils.findRequiredView(source, R.id.plugin_list, "field 'listView' and method 'onItemClick'");
    target.listView = Utils.castView(view, R.id.plugin_list, "field 'listView'", ListView.class);
    pluginListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onItemClick(p0, p1, p2, p3);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ToolFragment target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;

    ((AdapterView<?>) pluginListView).setOnItemClickListener(null);
    pluginListView = null;
  }
}
