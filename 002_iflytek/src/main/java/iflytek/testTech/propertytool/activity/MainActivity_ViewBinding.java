/*
 * Binds MainActivity's navigator, title container and pager fields, plus the views stored in
 * mMenuView, menu_share and menu_exit. Clicks from eleven views go to the activity's single
 * onViewClicked handler: those three, home_user and the seven menu entries. Every lookup must
 * succeed, so the constructor needs the full inflated layout. unbind clears the six activity
 * fields, detaches all eleven listeners and may run only once.
 */
package iflytek.testTech.propertytool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.widgets.MyViewPager;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; unbind checks it to reject a second call.
   */
  private MainActivity target;

  /**
   * Each clickable view is kept in its own field so unbind can detach its listener.
   */
  private View homeMenuView;

  private View menuShareView;

  private View menuExitView;

  private View homeUserView;

  private View menuHomeView;

  private View menuDataView;

  private View menuDeviceInfoView;

  private View menuDeviceDynamicView;

  private View menuSettingView;

  private View menuFeedbackView;

  private View menuAboutView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // The layout containers are bound as fields only, with no click handling.
    target.homeNavigator = Utils.findRequiredViewAsType(source, R.id.home_navigator, "field 'homeNavigator'", LinearLayout.class);
    target.homeTitleContainer = Utils.findRequiredViewAsType(source, R.id.home_title_container, "field 'homeTitleContainer'", RelativeLayout.class);
    // The view is cast to the app's MyViewPager, so the layout must use that class for this id or
    // the cast fails.
    target.homePager = Utils.findRequiredViewAsType(source, R.id.home_pager, "field 'homePager'", MyViewPager.class);
    View view;
    // This view is both stored in mMenuView and given a click handler.
    view = Utils.findRequiredView(source, R.id.home_menu, "field 'mMenuView' and method 'onViewClicked'");
    target.mMenuView = view;
    homeMenuView = view;
    // The debouncing listener drops a click that arrives before an earlier click on any debounced
    // view has finished dispatching.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_share, "field 'menu_share' and method 'onViewClicked'");
    target.menu_share = view;
    menuShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_exit, "field 'menu_exit' and method 'onViewClicked'");
    target.menu_exit = view;
    menuExitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // From here on the views get only a click handler; the activity keeps no field for them.
    view = Utils.findRequiredView(source, R.id.home_user, "method 'onViewClicked'");
    homeUserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_home, "method 'onViewClicked'");
    menuHomeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_data, "method 'onViewClicked'");
    menuDataView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_device_info, "method 'onViewClicked'");
    menuDeviceInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_device_dynamic, "method 'onViewClicked'");
    menuDeviceDynamicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Looked up by the id menu_settin and kept as menuSettingView.
    view = Utils.findRequiredView(source, R.id.menu_settin, "method 'onViewClicked'");
    menuSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_feedback, "method 'onViewClicked'");
    menuFeedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_about, "method 'onViewClicked'");
    menuAboutView = view;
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
    MainActivity target = this.target;
    // Fails fast on a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The six activity fields are nulled before the eleven listeners are removed.
    target.homeNavigator = null;
    target.homeTitleContainer = null;
    target.homePager = null;
    target.mMenuView = null;
    target.menu_share = null;
    target.menu_exit = null;

    homeMenuView.setOnClickListener(null);
    homeMenuView = null;
    menuShareView.setOnClickListener(null);
    menuShareView = null;
    menuExitView.setOnClickListener(null);
    menuExitView = null;
    homeUserView.setOnClickListener(null);
    homeUserView = null;
    menuHomeView.setOnClickListener(null);
    menuHomeView = null;
    menuDataView.setOnClickListener(null);
    menuDataView = null;
    menuDeviceInfoView.setOnClickListener(null);
    menuDeviceInfoView = null;
    menuDeviceDynamicView.setOnClickListener(null);
    menuDeviceDynamicView = null;
    menuSettingView.setOnClickListener(null);
    menuSettingView = null;
    menuFeedbackView.setOnClickListener(null);
    menuFeedbackView = null;
    menuAboutView.setOnClickListener(null);
    menuAboutView = null;
  }
}
