/*
 * Binds MemKitActivity's label, size input and start/stop button. Clicks on the button and on the
 * back view both go to onViewClicked through debounced listeners. The button's view is stored both
 * in the activity field and here, so unbind can detach its listener. unbind clears the fields and
 * listeners once, and a second call throws IllegalStateException.
 */
package iflytek.testTech.propertytool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import iflytek.testTech.propertytool.R;

public class MemKitActivity_ViewBinding implements Unbinder {
  private MemKitActivity target;

  private View btnMemkitView;

  private View memkitAppBackView;

  @UiThread
  public MemKitActivity_ViewBinding(final MemKitActivity target, View source) {
    this.target = target;

    View view;
    target.currentAvail = Utils.findRequiredViewAsType(source, R.id.currentAvail, "field 'currentAvail'", TextView.class);
    target.editMem = Utils.findRequiredViewAsType(source, R.id.edit_mem, "field 'editMem'", EditText.class);
    // A single lookup serves both the field and the click listener; castView then fails if that
    // view is not a Button.
    view = Utils.findRequiredView(source, R.id.btn_memkit, "field 'btnMemkit' and method 'onViewClicked'");
    target.btnMemkit = Utils.castView(view, R.id.btn_memkit, "field 'btnMemkit'", Button.class);
    btnMemkitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The back view has no field in the activity, so it is kept only in memkitAppBackView.
    view = Utils.findRequiredView(source, R.id.memkit_app_back, "method 'onViewClicked'");
    memkitAppBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MemKitActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields are nulled, so any later unbind hits the guard
    // above.
    this.target = null;

    target.currentAvail = null;
    target.editMem = null;
    target.btnMemkit = null;

    btnMemkitView.setOnClickListener(null);
    btnMemkitView = null;
    memkitAppBackView.setOnClickListener(null);
    memkitAppBackView = null;
  }
}
