/*
 * Connects UserInfoActivity to its layout. The constructor looks up the photo, name and level
 * views into the activity's fields. It attaches debounced click listeners to the photo, the back
 * control, five edit rows and the logout button, and each one forwards to onViewClicked, which
 * tells them apart by view id. This class keeps references to those eight clickable views so that
 * unbind can detach their listeners. unbind then clears every field it set on the activity and
 * refuses to run twice.
 */
package iflytek.testTech.propertytool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import iflytek.testTech.propertytool.R;

public class UserInfoActivity_ViewBinding implements Unbinder {
    /**
     * Non-null while bound. unbind sets it to null first, and that null is how a second call is
     * detected.
     */
    private iflytek.testTech.propertytool.activity.UserInfoActivity target;
    /**
     * Only userPhotoView is also an activity field; the other seven are held here only so that
     * unbind can reach them.
     */
    private View userPhotoView;
    private View backView;
    private View modify2View;
    private View modify3View;
    private View modify4View;
    private View modify6View;
    private View modify7View;
    private View quitLoginView;

    @UiThread
    public UserInfoActivity_ViewBinding(iflytek.testTech.propertytool.activity.UserInfoActivity target, View source) {
        this.target = target;

        View view;
        // The photo is both shown and clickable, so it is found once as a View, cast for the
        // field, and kept for unbind.
        view = Utils.findRequiredView(source, R.id.user_photo, "field 'userPhoto' and method 'onViewClicked'");
        target.userPhoto = Utils.castView(view, R.id.user_photo, "field 'userPhoto'", ImageView.class);
        userPhotoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // A missing id, or a view of the wrong type, throws an exception that names the field, so
        // the layout must provide every one of these views.
        target.userName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userName'", TextView.class);
        target.name1 = Utils.findRequiredViewAsType(source, R.id.name1, "field 'name1'", TextView.class);
        target.name2 = Utils.findRequiredViewAsType(source, R.id.name2, "field 'name2'", TextView.class);
        target.name3 = Utils.findRequiredViewAsType(source, R.id.name3, "field 'name3'", TextView.class);
        target.name4 = Utils.findRequiredViewAsType(source, R.id.name4, "field 'name4'", TextView.class);
        target.name5 = Utils.findRequiredViewAsType(source, R.id.name5, "field 'name5'", TextView.class);
        target.levelText = Utils.findRequiredViewAsType(source, R.id.levelText, "field 'levelText'", TextView.class);
        target.name7 = Utils.findRequiredViewAsType(source, R.id.name7, "field 'name7'", TextView.class);
        // The back control is click-only here; UserInfoActivity has no field for it.
        view = Utils.findRequiredView(source, R.id.app_back, "method 'onViewClicked'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.relativeLayout_modify2, "method 'onViewClicked'");
        modify2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.relativeLayout_modify3, "method 'onViewClicked'");
        modify3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.relativeLayout_modify4, "method 'onViewClicked'");
        modify4View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // modify6 opens another screen instead of a dialog, but it goes through the same
        // onViewClicked switch.
        view = Utils.findRequiredView(source, R.id.relativeLayout_modify6, "method 'onViewClicked'");
        modify6View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.relativeLayout_modify7, "method 'onViewClicked'");
        modify7View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_quit_login, "method 'onViewClicked'");
        quitLoginView = view;
        // Debouncing keeps rapid repeated taps on logout from running onViewClicked more than once
        // at a time.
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
        // The target is copied to a local variable and the field is cleared before any view is
        // touched, so the binding counts as released even if a later step throws.
        iflytek.testTech.propertytool.activity.UserInfoActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After unbind these fields are null, so the activity must not read them again.
        target.userPhoto = null;
        target.userName = null;
        target.name1 = null;
        target.name2 = null;
        target.name3 = null;
        target.name4 = null;
        target.name5 = null;
        target.levelText = null;
        target.name7 = null;

        // Each listener is detached before its reference is dropped, so a late click cannot call
        // onViewClicked on an unbound activity.
        userPhotoView.setOnClickListener(null);
        userPhotoView = null;
        backView.setOnClickListener(null);
        backView = null;
        modify2View.setOnClickListener(null);
        modify2View = null;
        modify3View.setOnClickListener(null);
        modify3View = null;
        modify4View.setOnClickListener(null);
        modify4View = null;
        modify6View.setOnClickListener(null);
        modify6View = null;
        modify7View.setOnClickListener(null);
        modify7View = null;
        quitLoginView.setOnClickListener(null);
        quitLoginView = null;
    }
}
