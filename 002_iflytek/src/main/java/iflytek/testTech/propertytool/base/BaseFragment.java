/*
 * Base for the app's fragments: onCreateView inflates, binds, and sets up views and listeners.
 * lazyLoadData runs once per view, the first time the fragment has both a view and a visible hint.
 * onViewCreated and setUserVisibleHint both call tryLoad because, under a ViewPager, either one
 * may come last.
 */
package iflytek.testTech.propertytool.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.trello.rxlifecycle2.components.support.RxFragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Fragment基类，页面第一次对用户可见时加载数据
 */
public abstract class BaseFragment extends RxFragment {
    private Unbinder unbinder;
    /**
     * Set once loading has run for the current view; onDestroyView resets it so that a recreated
     * view loads again.
     */
    private boolean loaded = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        initViews();
        initListeners();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tryLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        tryLoad();
    }

    private void tryLoad() {
        // setUserVisibleHint can arrive before the view exists, which is why getView is checked.
        if (!loaded && getUserVisibleHint() && getView() != null) {
            loaded = true;
            lazyLoadData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loaded = false;
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    protected abstract int getLayoutResId();

    protected abstract void initViews();

    protected abstract void initListeners();

    protected abstract void lazyLoadData();

    public void showToast(final String msg) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again inside the runnable, because the fragment may detach between
                // posting and running.
                if (getContext() != null) {
                    Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
