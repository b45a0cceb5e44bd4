/*
 * Calls onLoadMore when a RecyclerView comes to rest with its last item fully visible and the most
 * recent scroll moved the content downward. onScrolled records the sign of the latest dy, and
 * onScrollStateChanged checks that flag on entering the idle state. The layout manager must be a
 * LinearLayoutManager, because it is cast directly.
 */
package iflytek.testTech.propertytool.widgets;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView滚动到底部加载更多数据
 */
public abstract class EndlessRecyclerOnScrollListener
        extends RecyclerView.OnScrollListener {

    private boolean scrolledDown = false;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        boolean lastVisibleItem = (newState == RecyclerView.SCROLL_STATE_IDLE &&
                layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1);
        if (lastVisibleItem && scrolledDown) {
            onLoadMore();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Only the last callback before idle counts; a zero or upward dy clears the flag.
        scrolledDown = dy > 0;
    }

    public abstract void onLoadMore();
}
