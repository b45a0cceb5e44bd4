/*
 * Connects DeviceBaseInfoActivity to its layout. The constructor resolves the title-bar views and
 * the nineteen property labels from source into the activity's fields. It gives back and confirm a
 * click listener that calls onViewClicked. Those two views are also kept here so unbind can remove
 * their listeners. unbind is allowed once; it clears every activity field it set and then both
 * listeners.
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

public class DeviceBaseInfoActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind's null check on it is what rejects a second
   * call.
   */
  private DeviceBaseInfoActivity target;

  private View viewAppBack;

  private View viewAppConfirm;

  @UiThread
  public DeviceBaseInfoActivity_ViewBinding(final DeviceBaseInfoActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws IllegalStateException with the quoted description when an id is missing
    // from source or has the wrong widget class. Every id here must therefore exist in the bound
    // layout with the matching type.
    target.appSelect = Utils.findRequiredViewAsType(source, R.id.app_select, "field 'appSelect'", TextView.class);
    // findRequiredView followed by castView is used where the view also needs a listener, so the
    // untyped reference can be stored in viewAppBack.
    view = Utils.findRequiredView(source, R.id.app_back, "field 'appBack' and method 'onViewClicked'");
    target.appBack = Utils.castView(view, R.id.app_back, "field 'appBack'", TextView.class);
    viewAppBack = view;
    // Debouncing ignores a second click that lands before the first has been processed, so a
    // single tap on export submits a single task.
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
    // The labels have no listeners and are not kept here; unbind only needs to null the activity's
    // fields for them.
    target.manufact = Utils.findRequiredViewAsType(source, R.id.Manufact, "field 'manufact'", TextView.class);
    target.model = Utils.findRequiredViewAsType(source, R.id.Model, "field 'model'", TextView.class);
    target.display = Utils.findRequiredViewAsType(source, R.id.Display, "field 'display'", TextView.class);
    target.bootloader = Utils.findRequiredViewAsType(source, R.id.Bootloader, "field 'bootloader'", TextView.class);
    target.serial = Utils.findRequiredViewAsType(source, R.id.Serial, "field 'serial'", TextView.class);
    target.hardware = Utils.findRequiredViewAsType(source, R.id.Hardware, "field 'hardware'", TextView.class);
    target.version = Utils.findRequiredViewAsType(source, R.id.Version, "field 'version'", TextView.class);
    target.cpuModel = Utils.findRequiredViewAsType(source, R.id.CPUModel, "field 'cpuModel'", TextView.class);
    target.cpuNumber = Utils.findRequiredViewAsType(source, R.id.CPUNumber, "field 'cpuNumber'", TextView.class);
    target.cpuRate = Utils.findRequiredViewAsType(source, R.id.CPURate, "field 'cpuRate'", TextView.class);
    target.imei = Utils.findRequiredViewAsType(source, R.id.IMEI, "field 'imei'", TextView.class);
    target.imsi = Utils.findRequiredViewAsType(source, R.id.IMSI, "field 'imsi'", TextView.class);
    target.ram = Utils.findRequiredViewAsType(source, R.id.Ram, "field 'ram'", TextView.class);
    target.screenHeight = Utils.findRequiredViewAsType(source, R.id.Screenheight, "field 'screenHeight'", TextView.class);
    target.screenWidth = Utils.findRequiredViewAsType(source, R.id.Screenwidth, "field 'screenWidth'", TextView.class);
    target.screenDensity = Utils.findRequiredViewAsType(source, R.id.Screendensity, "field 'screenDensity'", TextView.class);
    target.system = Utils.findRequiredViewAsType(source, R.id.System, "field 'system'", TextView.class);
    target.mac = Utils.findRequiredViewAsType(source, R.id.Mac, "field 'mac'", TextView.class);
    target.operator = Utils.findRequiredViewAsType(source, R.id.Operator, "field 'operator'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceBaseInfoActivity target = this.target;
    // A repeated unbind fails here before it reaches the already-nulled view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appSelect = null;
    target.appBack = null;
    target.appConfirm = null;
    target.manufact = null;
    target.model = null;
    target.display = null;
    target.bootloader = null;
    target.serial = null;
    target.hardware = null;
    target.version = null;
    target.cpuModel = null;
    target.cpuNumber = null;
    target.cpuRate = null;
    target.imei = null;
    target.imsi = null;
    target.ram = null;
    target.screenHeight = null;
    target.screenWidth = null;
    target.screenDensity = null;
    target.system = null;
    target.mac = null;
    target.operator = null;

    // Removing the listeners breaks the path from the views back to the activity through the
    // anonymous handlers.
    viewAppBack.setOnClickListener(null);
    viewAppBack = null;
    viewAppConfirm.setOnClickListener(null);
    viewAppConfirm = null;
  }
}
