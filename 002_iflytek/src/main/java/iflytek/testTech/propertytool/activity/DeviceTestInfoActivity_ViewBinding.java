/*
 * Connects a DeviceTestInfoActivity to the views of its layout. The constructor looks up each id
 * under the source view and stores the typed view in the matching activity field. It also routes
 * taps on the back and confirm views to the activity's onViewClicked. unbind reverses this by
 * clearing every field and detaching both listeners, and it may run only once per binding.
 */
package iflytek.testTech.propertytool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import iflytek.testTech.propertytool.R;

public class DeviceTestInfoActivity_ViewBinding implements Unbinder {
  /**
   * Refers to the activity until unbind; once it is null, the binding counts as cleared.
   */
  private DeviceTestInfoActivity target;

  /**
   * The back and confirm views are kept only so unbind can remove their click listeners.
   */
  private View viewAppBack;

  private View viewAppConfirm;

  /**
   * Runs on the main thread once the activity's layout is in place. A missing id, or a view of the
   * wrong class, throws during lookup, so every id below must exist in that layout.
   */
  @UiThread
  public DeviceTestInfoActivity_ViewBinding(final DeviceTestInfoActivity target, View source) {
    this.target = target;

    View view;
    target.appSelect = Utils.findRequiredViewAsType(source, R.id.app_select, "field 'appSelect'", TextView.class);
    // The view is looked up once as a plain View and then cast, because it serves both as the
    // appBack field and as a click source.
    view = Utils.findRequiredView(source, R.id.app_back, "field 'appBack' and method 'onViewClicked'");
    target.appBack = Utils.castView(view, R.id.app_back, "field 'appBack'", TextView.class);
    viewAppBack = view;
    // Both click sources call the same onViewClicked, which has to tell them apart by the clicked
    // view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.app_confirm, "field 'appConfirm' and method 'onViewClicked'");
    target.appConfirm = Utils.castView(view, R.id.app_confirm, "field 'appConfirm'", Button.class);
    viewAppConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // From here on the views are fields only; appEdit is a Button but gets no listener from this
    // binding.
    target.appEdit = Utils.findRequiredViewAsType(source, R.id.app_edit, "field 'appEdit'", Button.class);
    target.BatteryLevel = Utils.findRequiredViewAsType(source, R.id.BatteryLevel, "field 'BatteryLevel'", TextView.class);
    target.NetworkType = Utils.findRequiredViewAsType(source, R.id.NetworkType, "field 'NetworkType'", TextView.class);
    target.SubnetType = Utils.findRequiredViewAsType(source, R.id.SubnetType, "field 'SubnetType'", TextView.class);
    target.GsmSignalStrength = Utils.findRequiredViewAsType(source, R.id.GsmSignalStrength, "field 'GsmSignalStrength'", TextView.class);
    target.IP = Utils.findRequiredViewAsType(source, R.id.IP, "field 'IP'", TextView.class);
    target.LongitudeAndLatitude = Utils.findRequiredViewAsType(source, R.id.LongitudeAndLatitude, "field 'LongitudeAndLatitude'", TextView.class);
    target.ProcessNumber = Utils.findRequiredViewAsType(source, R.id.ProcessNumber, "field 'ProcessNumber'", TextView.class);
    target.ServiceNumber = Utils.findRequiredViewAsType(source, R.id.ServiceNumber, "field 'ServiceNumber'", TextView.class);
    target.UsedMemory = Utils.findRequiredViewAsType(source, R.id.UsedMemory, "field 'UsedMemory'", TextView.class);
    target.UsedMemoryRate = Utils.findRequiredViewAsType(source, R.id.UsedMemoryRate, "field 'UsedMemoryRate'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceTestInfoActivity target = this.target;
    // A second call throws here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appSelect = null;
    target.appBack = null;
    target.appConfirm = null;
    target.appEdit = null;
    target.BatteryLevel = null;
    target.NetworkType = null;
    target.SubnetType = null;
    target.GsmSignalStrength = null;
    target.IP = null;
    target.LongitudeAndLatitude = null;
    target.ProcessNumber = null;
    target.ServiceNumber = null;
    target.UsedMemory = null;
    target.UsedMemoryRate = null;

    // Removing the listeners drops the anonymous objects that still refer to the activity.
    viewAppBack.setOnClickListener(null);
    viewAppBack = null;
    viewAppConfirm.setOnClickListener(null);
    viewAppConfirm = null;
  }
}
