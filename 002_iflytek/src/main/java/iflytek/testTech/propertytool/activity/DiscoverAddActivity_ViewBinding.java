/*
 * Binds DiscoverAddActivity's title, URL, type label, type list and hint views to its fields. It
 * sends taps on the type label, back and confirm views to the activity's onViewClicked, which
 * branches on the view id. unbind clears all six fields and removes the three listeners; a second
 * call throws.
 */
package iflytek.testTech.propertytool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import iflytek.testTech.propertytool.R;

public class DiscoverAddActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind.
   */
  private DiscoverAddActivity target;

  private View viewAppBack;

  private View viewAppConfirm;

  /**
   * The three click sources are held only so unbind can clear their listeners.
   */
  private View viewTypeText;

  /**
   * Runs on the main thread. Each required lookup throws when its id is missing or the view has
   * another class, so the layout must contain all eight ids.
   */
  @UiThread
  public DiscoverAddActivity_ViewBinding(final DiscoverAddActivity target, View source) {
    this.target = target;

    View view;
    target.appSelect = Utils.findRequiredViewAsType(source, R.id.app_select, "field 'appSelect'", TextView.class);
    target.editTitle = Utils.findRequiredViewAsType(source, R.id.edit_title, "field 'editTitle'", EditText.class);
    target.editUrl = Utils.findRequiredViewAsType(source, R.id.edit_url, "field 'editUrl'", EditText.class);
    // typeText is fetched once and used both as the field and as a click source.
    view = Utils.findRequiredView(source, R.id.typeText, "field 'typeText' and method 'onViewClicked'");
    target.typeText = Utils.castView(view, R.id.typeText, "field 'typeText'", TextView.class);
    viewTypeText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.typeRecycleView = Utils.findRequiredViewAsType(source, R.id.typeRecycleView, "field 'typeRecycleView'", RecyclerView.class);
    target.hintText = Utils.findRequiredViewAsType(source, R.id.hintText, "field 'hintText'", TextView.class);
    // Back and confirm are click sources only; the activity has no field for them.
    view = Utils.findRequiredView(source, R.id.app_back, "method 'onViewClicked'");
    viewAppBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.app_confirm, "method 'onViewClicked'");
    viewAppConfirm = view;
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
    DiscoverAddActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appSelect = null;
    target.editTitle = null;
    target.editUrl = null;
    target.typeText = null;
    target.typeRecycleView = null;
    target.hintText = null;

    // Detaching the listeners stops them from holding the activity after unbind.
    viewTypeText.setOnClickListener(null);
    viewTypeText = null;
    viewAppBack.setOnClickListener(null);
    viewAppBack = null;
    viewAppConfirm.setOnClickListener(null);
    viewAppConfirm = null;
  }
}
