/*
 * Binds CpuSimulatorActivity's percentage field, core label, core seek bar and start button to the
 * views inside source, and sends clicks on the start button and the back view to onViewClicked.
 * Construction has to follow layout inflation, because each lookup is required. unbind may run
 * only once; it clears the four fields and both listeners.
 */
package iflytek.testTech.propertytool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import iflytek.testTech.propertytool.R;

public class CpuSimulatorActivity_ViewBinding implements Unbinder {
  private CpuSimulatorActivity target;

  private View view2131230821;

  private View view2131230866;

  @UiThread
  public CpuSimulatorActivity_ViewBinding(final CpuSimulatorActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws, naming the field in its message, when the id is absent or the
    // view has a different type.
    target.editCpu = Utils.findRequiredViewAsType(source, R.id.edit_cpu, "field 'editCpu'", EditText.class);
    target.cpuNum = Utils.findRequiredViewAsType(source, R.id.cpuNum, "field 'cpuNum'", TextView.class);
    target.cpuNumSeek = Utils.findRequiredViewAsType(source, R.id.cpuNumSeek, "field 'cpuNumSeek'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.btn_cpu, "field 'btnCpu' and method 'onViewClicked'");
    target.btnCpu = Utils.castView(view, R.id.btn_cpu, "field 'btnCpu'", Button.class);
    view2131230866 = view;
    // The debouncing listener ignores further clicks until a runnable it posts to the view has
    // run.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cpusimulator_app_back, "method 'onViewClicked'");
    view2131230821 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CpuSimulatorActivity target = this.target;
    // Nulling target first makes any second unbind throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editCpu = null;
    target.cpuNum = null;
    target.cpuNumSeek = null;
    target.btnCpu = null;

    view2131230866.setOnClickListener(null);
    view2131230866 = null;
    view2131230821.setOnClickListener(null);
    view2131230821 = null;
  }
}
