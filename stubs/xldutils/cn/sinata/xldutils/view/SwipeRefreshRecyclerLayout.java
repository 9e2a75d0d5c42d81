// Replacement for xldutils' SwipeRefreshRecyclerLayout, written from the app's call sites (plain views, no SwipeRefreshLayout).
package cn.sinata.xldutils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView in a FrameLayout. Pulling down at the top of the list calls onRefresh (modes Top
 * and Both); scrolling to the end calls onLoadMore (modes Bottom and Both). A spinner shows while
 * refreshing, a footer line while loading more and the text given to setLoadMoreText.
 * setRefreshing(false) ends both.
 */
public class SwipeRefreshRecyclerLayout extends FrameLayout {
    public enum Mode { Top, Bottom, Both, None }

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private final RecyclerView recyclerView;
    private final ProgressBar progress;
    private final TextView footer;
    private final float density = getResources().getDisplayMetrics().density;
    private Mode mode = Mode.Both;
    private OnRefreshListener listener;
    private boolean refreshing, loading, pulling;
    private float downY;

    public SwipeRefreshRecyclerLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshRecyclerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setClipToPadding(false);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setVisibility(GONE);
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, dp(40), Gravity.BOTTOM));
        progress = new ProgressBar(context);
        progress.setVisibility(GONE);
        addView(progress, new LayoutParams(dp(36), dp(36), Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (dy > 0 && !rv.canScrollVertically(1) && !refreshing && !loading && listener != null
                        && (mode == Mode.Bottom || mode == Mode.Both)) {
                    loading = true;
                    showFooter("加载中...");
                    listener.onLoadMore();
                }
            }
        });
    }

    private int dp(int v) {
        return (int) (v * density);
    }

    private boolean canPull() {
        return listener != null && !refreshing && !loading && (mode == Mode.Top || mode == Mode.Both)
                && !recyclerView.canScrollVertically(-1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
            pulling = canPull();
        } else if (action == MotionEvent.ACTION_UP && pulling && canPull() && e.getY() - downY > dp(64)) {
            setRefreshing(true);
            listener.onRefresh();
        }
        super.dispatchTouchEvent(e);
        return true;
    }

    private void showFooter(CharSequence text) {
        footer.setText(text);
        footer.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
        recyclerView.setPadding(0, 0, 0, footer.getVisibility() == VISIBLE ? dp(40) : 0);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        progress.setVisibility(refreshing ? VISIBLE : GONE);
        if (!refreshing) {
            loading = false;
            showFooter(null);
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setLoadMoreText(CharSequence text) {
        showFooter(text);
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return recyclerView.getLayoutManager();
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        recyclerView.setAdapter(adapter);
    }
}
