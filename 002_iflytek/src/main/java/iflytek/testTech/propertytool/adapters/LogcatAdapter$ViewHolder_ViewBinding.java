/*
 * Links the package-name TextView of LogcatAdapter.ViewHolder to the view with the matching id in
 * an inflated row, and clears that link on unbind.
 */
package iflytek.testTech.propertytool.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import iflytek.testTech.propertytool.R;

public class LogcatAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LogcatAdapter.ViewHolder target;

  @UiThread
  public LogcatAdapter$ViewHolder_ViewBinding(LogcatAdapter.ViewHolder target, View source) {
    this.target = target;

    // A required lookup: it throws, naming the field, if the row layout lacks this id or the view
    // is not a TextView.
    target.itemPkgName = Utils.findRequiredViewAsType(source, R.id.item_pkg_name, "field 'itemPkgName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LogcatAdapter.ViewHolder target = this.target;
    // A repeated unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemPkgName = null;
  }
}
