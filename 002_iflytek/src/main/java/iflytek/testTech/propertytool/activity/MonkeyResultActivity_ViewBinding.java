/*
 * Binds the `content` TextView of a MonkeyResultActivity and routes clicks on app_back, through a
 * debouncing listener, to the activity's no-argument `onViewClicked`. Both lookups are required,
 * so a missing id throws during binding. `unbind` clears the field and the listener and may be
 * called only once.
 */
package iflytek.testTech.propertytool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import iflytek.testTech.propertytool.R;

public class MonkeyResultActivity_ViewBinding implements Unbinder {
    private MonkeyResultActivity target;

    private View viewAppBack;

    @UiThread
    public MonkeyResultActivity_ViewBinding(final MonkeyResultActivity target, View source) {
        this.target = target;

        View view;
        target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
        view = Utils.findRequiredView(source, R.id.app_back, "method 'onViewClicked'");
        viewAppBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MonkeyResultActivity target = this.target;
        // The target is nulled before cleanup, so a repeated call throws here instead of
        // dereferencing views that were already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.content = null;

        // The listener captures the activity, so removing it drops that reference from the view.
        viewAppBack.setOnClickListener(null);
        viewAppBack = null;
    }
}
