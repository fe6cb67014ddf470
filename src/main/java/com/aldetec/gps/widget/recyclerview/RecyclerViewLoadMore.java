/*
 * Extends RecyclerView with a load-more footer and an empty-state view. The nested Adapter appends
 * one footer row after the subclass's items and routes creation, binding and view types for real
 * rows to abstract hooks. A scroll listener uses the LinearLayoutManager captured in
 * setLayoutManager and the Adapter captured in setAdapter. When scrolling stops with the footer
 * fully visible, it shows the footer and fires onLoadMore; loadMoreFinish clears the loading flag
 * and hides the footer. A data observer swaps this list and the empty view whenever the adapter's
 * contents change.
 */
package com.aldetec.gps.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldetec.gps.R;
import com.aldetec.gps.widget.FontHelper;

public class RecyclerViewLoadMore extends RecyclerView {
    private static final String TAG = "RecyclerViewLoadMore";

    /**
     * Set when onLoadMore is fired and cleared only by loadMoreFinish, so the listener is not
     * called again while a load is in progress.
     */
    private boolean isLoading;
    private OnLoadMoreListener onLoadMoreListener;
    private LinearLayoutManager linearLayoutManager;
    private Adapter adapter;


    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public RecyclerViewLoadMore(Context context) {
        this(context, null);
    }

    public RecyclerViewLoadMore(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewLoadMore(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(new OnScrollListener() {
            // Last completely visible position. It is refreshed on every scroll callback and read
            // when scrolling stops.
            private int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The footer occupies position getItemCountAsItems(), so equality means the footer
                // row is fully on screen; with 20 items the footer sits at 20. Both captured
                // fields are dereferenced here, so a LinearLayoutManager and an Adapter of the
                // nested type must be set before the user scrolls. The footer is shown on each
                // such stop, even while a load is still running.
                if (newState == SCROLL_STATE_IDLE && lastVisibleItem == adapter.getItemCountAsItems()) {
                    // 显示刷新条
                    adapter.showFootView();
                    if (onLoadMoreListener != null && !isLoading) {
                        isLoading = true;
                        onLoadMoreListener.onLoadMore();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * The owner must call this once a load ends; otherwise isLoading stays true and onLoadMore is
     * never fired again.
     */
    public void loadMoreFinish() {
        isLoading = false;
        adapter.hideFootView();
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // RecyclerView accepts other layout managers, but they leave linearLayoutManager unset.
        if (layout instanceof LinearLayoutManager) {
            linearLayoutManager = (LinearLayoutManager) layout;
        }
    }


    /**
     * Subclasses supply only the real items. getItemCount, getItemViewType, onCreateViewHolder and
     * onBindViewHolder are final and add the footer row at the end.
     */
    public static abstract class Adapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter {
        private View footView;
        /**
         * View type of the footer row. getItemViewTypeAsItems must not return this value, or a
         * real row would be built as a footer.
         */
        private static final int TYPE_FOOT_VIEW = 0x00ff0001;

        public void hideFootView() {
            if (footView != null) {
                footView.setVisibility(GONE);
            }
        }

        public void showFootView() {
            if (footView != null) {
                footView.setVisibility(VISIBLE);
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            RecyclerView.ViewHolder viewHolder;
            // The footer starts hidden and appears only through showFootView. footView keeps the
            // most recently created footer.
            if (viewType == TYPE_FOOT_VIEW) {
                footView = layoutInflater.inflate(R.layout.recyclerviewloadmore_footview, parent, false);
                footView.setVisibility(GONE);
                FontHelper.applyFont(footView);
                viewHolder = new ViewHolderFootView(footView);
            } else {
                viewHolder = onCreateItemViewHolder(parent, viewType);
            }
            return viewHolder;
        }

        protected abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The footer row needs no binding, so only real item positions reach
            // onBindViewHolderAsItem; the holder is cast unchecked to VH.
            if (position != getItemCountAsItems()) {
                onBindViewHolderAsItem((VH) holder, position);
            }
        }

        public abstract void onBindViewHolderAsItem(VH holder, int position);

        @Override
        public final int getItemViewType(int position) {
            return position == getItemCountAsItems() ? TYPE_FOOT_VIEW : getItemViewTypeAsItems(position);
        }

        /**
         * By default every real item gets type 0. Override this to use several item layouts.
         */
        protected int getItemViewTypeAsItems(int position) {
            return 0;
        }

        @Override
        public final int getItemCount() {
            // One extra slot holds the footer, so even an empty data set reports 1 here.
            return getItemCountAsItems() + 1;
        }

        protected abstract int getItemCountAsItems();
    }

    private static class ViewHolderFootView extends RecyclerView.ViewHolder {
        public ViewHolderFootView(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // The observer is moved from the old adapter to the new one, so only the current adapter
        // drives the empty view.
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            // Only an adapter of the nested type is stored for the scroll logic and
            // loadMoreFinish.
            if (adapter instanceof Adapter) {
                this.adapter = (Adapter) adapter;
            }
            adapter.registerAdapterDataObserver(emptyObserver);
            // Runs the empty-view check at once for the new data, without waiting for a change
            // notification.
            emptyObserver.onChanged();
        }
    }

    private AdapterDataObserver emptyObserver = new AdapterDataObserver() {

        // Does nothing until setEmptyView has been called. An empty view set after the adapter is
        // therefore first updated on the next data change.
        private void showOrHideEmptyView() {
            RecyclerView.Adapter adapter = getAdapter();
            if (adapter != null && emptyView != null) {
                // For the nested type the footer-free count is used, because getItemCount there is
                // never 0.
                if (adapter instanceof Adapter) {
                    // 如果是FootView 就去掉
                    Adapter itemLoadMoreAdapter = (Adapter) adapter;
                    if (itemLoadMoreAdapter.getItemCountAsItems() == 0) {
                        emptyView.setVisibility(VISIBLE);
                        setVisibility(GONE);
                    } else {
                        emptyView.setVisibility(GONE);
                        setVisibility(VISIBLE);
                    }
                } else {
                    if (adapter.getItemCount() == 0) {
                        emptyView.setVisibility(VISIBLE);
                        setVisibility(GONE);
                    } else {
                        emptyView.setVisibility(GONE);
                        setVisibility(VISIBLE);
                    }
                }
            }
        }

        @Override
        public void onChanged() {
            showOrHideEmptyView();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            showOrHideEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            showOrHideEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            showOrHideEmptyView();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            showOrHideEmptyView();
        }
    };

    private View emptyView;

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }
}
