/*
 * Connects DiscoverFragment to its inflated layout. The constructor looks up five views by id,
 * stores them in the fragment's fields and sends clicks on the retry label and the fab to
 * onViewClicked. unbind undoes all of this, and it may be called only once.
 */
package iflytek.testTech.propertytool.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import iflytek.testTech.propertytool.R;

public class DiscoverFragment_ViewBinding implements Unbinder {
  private DiscoverFragment target;

  /**
   * Kept only so that unbind can detach the click listeners it set.
   */
  private View retryView;
  private View floatingBtnView;

  @UiThread
  public DiscoverFragment_ViewBinding(final DiscoverFragment target, View source) {
    this.target = target;

    // Each required lookup throws an exception that names the field if the id is missing or the
    // view has another type, so a layout mismatch shows up at binding time.
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.contentPager = Utils.findRequiredViewAsType(source, R.id.content_pager, "field 'contentPager'", ViewPager.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'progressBar'", ProgressBar.class);
    View view;
    view = Utils.findRequiredView(source, R.id.retry, "field 'retry' and method 'onViewClicked'");
    target.retry = Utils.castView(view, R.id.retry, "field 'retry'", TextView.class);
    retryView = view;
    // The debouncing listener filters rapid repeat clicks before it forwards them to the fragment,
    // and the fab below is wired the same way.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fab, "field 'floatingBtn' and method 'onViewClicked'");
    target.floatingBtn = Utils.castView(view, R.id.fab, "field 'floatingBtn'", FloatingActionButton.class);
    floatingBtnView = view;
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
    DiscoverFragment target = this.target;
    // A second unbind fails fast instead of clearing everything twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields is what the null checks in the fragment's network callbacks guard
    // against.
    target.tabLayout = null;
    target.contentPager = null;
    target.progressBar = null;
    target.retry = null;
    target.floatingBtn = null;

    retryView.setOnClickListener(null);
    retryView = null;
    floatingBtnView.setOnClickListener(null);
    floatingBtnView = null;
  }
}
