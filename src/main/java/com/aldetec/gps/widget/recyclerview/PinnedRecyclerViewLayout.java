/*
 * Keeps a header view floating over a RecyclerView that uses a LinearLayoutManager, showing the
 * section whose header row has scrolled past the top. apply2RecyclerView inflates the floating
 * view into this layout and hooks a scroll listener. Each scroll runs refreshPinnedView, which
 * finds header rows by comparing adapter view types with pinnedViewType. It then offsets the
 * floating view so the next header appears to push it up, and calls the listener to fill it when
 * the section changes.
 */
package com.aldetec.gps.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

public class PinnedRecyclerViewLayout extends RelativeLayout {
    private static final String TAG = PinnedRecyclerViewLayout.class.getSimpleName();
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView.Adapter adapter;
    private int pinnedViewType;
    private View pinnedView;
    /**
     * Position last passed to the listener. Because it starts at -1, a computed result of -1
     * triggers no callback until a real position has been reported.
     */
    private int lastPinnedPosition = -1;
    private OnRecyclerViewPinnedViewListener listener;

    public interface OnRecyclerViewPinnedViewListener {
        void onPinnedViewRender(PinnedRecyclerViewLayout recyclerView, View pinnedView, int pinnedPosition);
    }

    public void setListener(OnRecyclerViewPinnedViewListener listener) {
        this.listener = listener;
    }

    public PinnedRecyclerViewLayout(Context context) {
        super(context);
    }

    public PinnedRecyclerViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedRecyclerViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The adapter is read once here, so it must already be set on the RecyclerView. The listener
     * given here replaces any set through setListener. The pinned view stays GONE until the first
     * scroll event makes it visible through ensurePinnedView.
     */
    public void apply2RecyclerView(RecyclerView recyclerView, LinearLayoutManager linearLayoutManager, int pinnedViewResId, int pinnedViewType, OnRecyclerViewPinnedViewListener listener) {
        this.adapter = recyclerView.getAdapter();
        this.linearLayoutManager = linearLayoutManager;
        this.pinnedViewType = pinnedViewType;
        this.listener = listener;

        pinnedView = LayoutInflater.from(recyclerView.getContext()).inflate(pinnedViewResId, this, false);
        addView(pinnedView);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        pinnedView.setLayoutParams(lp);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                refreshPinnedView();
            }
        });
        pinnedView.setVisibility(GONE);
    }

    /**
     * Scans the visible range from top to bottom and returns the first row whose view type equals
     * pinnedViewType, or -1 when none is visible.
     */
    private int findFirstVisiblePinnedPosition() {
        int startPosition = linearLayoutManager.findFirstVisibleItemPosition();
        int endPosition = linearLayoutManager.findLastVisibleItemPosition();

        for (int start = startPosition; start <= endPosition; start++) {
            int viewType = adapter.getItemViewType(start);
            if (viewType == pinnedViewType) return start;
        }
        return -1;
    }

    private void refreshPinnedView() {
        if (!ensurePinnedView()) return;

        int firstPinnedPosition = findFirstVisiblePinnedPosition();
        View firstPinnedView = linearLayoutManager.findViewByPosition(firstPinnedPosition);
        if (firstPinnedView != null) {
            int pvTop = firstPinnedView.getTop();
            int pinnedViewHeight = pinnedView.getHeight();
            int toTop;
            // When the next header's top lies within the pinned view's height of the top edge, the
            // pinned view is shifted up by the overlap. With height 40 and top 25, topMargin
            // becomes -15, so the incoming row seems to push it out; otherwise the margin is 0.
            if (pvTop >= 0 && pvTop <= pinnedViewHeight) {
                toTop = pvTop - pinnedViewHeight;
            } else {
                toTop = 0;
            }

            LayoutParams lp = (LayoutParams) pinnedView.getLayoutParams();
            lp.topMargin = toTop;
            pinnedView.setLayoutParams(lp);
            pinnedView.invalidate();
        }

        // The pinned content comes from the nearest header row above the first fully visible row.
        // The case below treats a header at position 0 as current when nothing lies above it.
        int prevPinnedPosition = findPrevPinnedPosition(linearLayoutManager.findFirstCompletelyVisibleItemPosition());
        if (prevPinnedPosition == -1 && firstPinnedPosition == 0) {
            prevPinnedPosition = 0;
        }
        // The listener fires only when the computed position changes, so it must rebind the pinned
        // view from that position. It receives -1 when no header precedes the first fully visible
        // row.
        if (prevPinnedPosition != lastPinnedPosition && listener != null) {
            listener.onPinnedViewRender(this, pinnedView, prevPinnedPosition);
            lastPinnedPosition = prevPinnedPosition;
        }
    }

    /**
     * Walks backward from the row before startPinnedPosition down to 0, returning -1 if no earlier
     * row has the pinned type.
     */
    private int findPrevPinnedPosition(int startPinnedPosition) {
        for (int position = startPinnedPosition - 1; position >= 0; position--) {
            int viewType = adapter.getItemViewType(position);
            if (viewType == pinnedViewType) return position;
        }
        return -1;
    }

    /**
     * Returns false before apply2RecyclerView has created the pinned view; otherwise makes sure it
     * is visible.
     */
    private boolean ensurePinnedView() {
        if (pinnedView != null) {
            if (pinnedView.getVisibility() != VISIBLE) {
                pinnedView.setVisibility(VISIBLE);
            }
            return true;
        }
        return false;
    }


}
