/*
 * Binds DataManageActivity's views by resource id and routes their events back to it. The
 * constructor finds each required view in source, stores it in the activity's field, and attaches
 * a listener. Six views forward clicks to onViewClicked, and the list forwards item taps to
 * onItemClick. Each view with a listener is also kept in a private field so unbind can later
 * detach it. unbind may run once: it clears the activity's fields and then every listener.
 */
package iflytek.testTech.propertytool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import iflytek.testTech.propertytool.R;

public class DataManageActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value means the bindings are already
   * released, so a second unbind call throws.
   */
  private DataManageActivity target;

  private View viewAppBack;

  private View viewAppConfirm;

  private View viewAppEdit;

  private View viewDataBottom;

  private View viewListDatam;

  private View viewDataCancel;

  private View viewDataDel;

  @UiThread
  public DataManageActivity_ViewBinding(final DataManageActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException naming the quoted field when the id is
    // missing from source or has another widget type. A layout change therefore fails here rather
    // than as a later NullPointerException.
    target.mCenterView = Utils.findRequiredViewAsType(source, R.id.app_select, "field 'mCenterView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.app_back, "field 'mLeftView' and method 'onViewClicked'");
    target.mLeftView = Utils.castView(view, R.id.app_back, "field 'mLeftView'", TextView.class);
    viewAppBack = view;
    // The debouncing listener drops a repeat click that arrives before the previous one has been
    // handled, so a double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.app_confirm, "field 'mRightView' and method 'onViewClicked'");
    target.mRightView = Utils.castView(view, R.id.app_confirm, "field 'mRightView'", Button.class);
    viewAppConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.app_edit, "field 'mEditView' and method 'onViewClicked'");
    target.mEditView = Utils.castView(view, R.id.app_edit, "field 'mEditView'", Button.class);
    viewAppEdit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.data_bottom, "field 'mBottomView' and method 'onViewClicked'");
    target.mBottomView = Utils.castView(view, R.id.data_bottom, "field 'mBottomView'", RelativeLayout.class);
    viewDataBottom = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The list gets an item-click listener rather than a click listener, and unbind must cast it
    // to AdapterView in the same way to clear it.
    view = Utils.findRequiredView(source, R.id.list_datam, "field 'mDataView' and method 'onItemClick'");
    target.mDataView = Utils.castView(view, R.id.list_datam, "field 'mDataView'", ListView.class);
    viewListDatam = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onItemClick(parent, itemView, position, id);
      }
    });
    // Cancel and delete have no field in the activity. They are looked up only to attach the click
    // handler, which has to tell them apart by view id.
    view = Utils.findRequiredView(source, R.id.data_cancel, "method 'onViewClicked'");
    viewDataCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.data_del, "method 'onViewClicked'");
    viewDataDel = view;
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
    DataManageActivity target = this.target;
    // The first call nulls target, so any later call fails fast here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCenterView = null;
    target.mLeftView = null;
    target.mRightView = null;
    target.mEditView = null;
    target.mBottomView = null;
    target.mDataView = null;

    // Detaching the listeners means the anonymous handlers, which capture target, no longer keep
    // the activity reachable from the views.
    viewAppBack.setOnClickListener(null);
    viewAppBack = null;
    viewAppConfirm.setOnClickListener(null);
    viewAppConfirm = null;
    viewAppEdit.setOnClickListener(null);
    viewAppEdit = null;
    viewDataBottom.setOnClickListener(null);
    viewDataBottom = null;
    ((AdapterView<?>) viewListDatam).setOnItemClickListener(null);
    viewListDatam = null;
    viewDataCancel.setOnClickListener(null);
    viewDataCancel = null;
    viewDataDel.setOnClickListener(null);
    viewDataDel = null;
  }
}
