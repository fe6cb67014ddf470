/*
 * Draws a vertical wheel of adapter-supplied item views and lets the user drag it to pick one.
 * Item views are fetched into a per-slot cache, measured to the wheel's width and the cached item
 * height, and drawn straight onto the canvas at offsets from the centre slot. A drag adds pixels
 * to scrollingOffset; scrollBy turns each whole item height of it into a change of currentItem
 * through changeItem, which clamps the index and notifies listeners. On release, the leftover
 * offset is rounded to the nearest item.
 */
package com.aldetec.gps.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.aldetec.gps.widget.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮：显示 VISIBLE_ITEMS 项，当前项居中；上下拖动切换当前项，松手时对齐到最近的一项。
 * 每一项是 adapter 给出的 View，由本 View 量好后画出来。
 */
public class WheelView extends View {

    /** 可见的项数（奇数，当前项居中） */
    private static final int VISIBLE_ITEMS = 5;
    /** 左右各留的空白 */
    private static final int ITEM_PADDING = 10;

    /**
     * When null, getItemsCount gives 0, so onDraw draws no items and onTouchEvent ignores touches.
     */
    private WheelViewAdapter viewAdapter;
    /**
     * Kept in [0, count-1] by changeItem, or 0 when there are no items.
     */
    private int currentItem = 0;
    /**
     * 0 means not measured yet; getItemHeight fills it in lazily.
     */
    private int itemHeight = 0;

    /** 拖动中未满一项的偏移，向下为正 */
    private float scrollingOffset = 0;
    /**
     * Y of the previous touch event, so each move scrolls only by the change since then.
     */
    private float lastTouchY;

    /**
     * topShadow and bottomShadow are only ever set together by setShadowColor, so onDraw checks
     * topShadow alone before drawing both.
     */
    private Drawable centerDrawable;
    private GradientDrawable topShadow;
    private GradientDrawable bottomShadow;

    /** 绘制时复用的每个位置的 item view */
    private final View[] itemViews = new View[VISIBLE_ITEMS + 2];

    /**
     * Notified by changeItem with (old, new) on every change of currentItem, whether from
     * dragging, setCurrentItem or a new adapter.
     */
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Both gradients get the same colour order, so start is at the outer edge and end faces the
     * centre on both top and bottom.
     */
    public void setShadowColor(int start, int middle, int end) {
        int[] colors = new int[]{start, middle, end};
        topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        invalidate();
    }

    /**
     * @param resId drawable id; 0 or -1: none
     */
    public void setWheelBackground(int resId) {
        // Both 0 and -1 count as no resource, so the current background is kept.
        if (isResource(resId)) {
            setBackgroundResource(resId);
        }
    }

    /**
     * Drawn over the current item.
     *
     * @param resId drawable id; 0 or -1: none
     */
    public void setWheelForeground(int resId) {
        centerDrawable = isResource(resId) ? ContextCompat.getDrawable(getContext(), resId) : null;
        invalidate();
    }

    private static boolean isResource(int resId) {
        return resId != 0 && resId != -1;
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // The cached height and item views belong to the previous adapter and must be rebuilt from
        // the new one.
        itemHeight = 0;
        for (int i = 0; i < itemViews.length; i++) {
            itemViews[i] = null;
        }
        scrollingOffset = 0;
        // Re-clamps the current item to the new count; a shorter list can move it and notify
        // listeners.
        changeItem(currentItem);
        requestLayout();
        invalidate();
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 设置当前项，超出 [0, count-1] 时取边界；变化时通知 changing listeners。
     * There is no animation: the item is set at once either way.
     */
    public void setCurrentItem(int index, boolean animated) {
        // Any partial drag offset is dropped, so the chosen item sits exactly in the centre slot.
        scrollingOffset = 0;
        changeItem(index);
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemsCount() {
        return null == viewAdapter ? 0 : viewAdapter.getItemsCount();
    }

    /** clamps the index, and notifies the listeners when the current item changes */
    private void changeItem(int index) {
        int count = getItemsCount();
        // For count 10, index 12 becomes 9 and index -3 becomes 0.
        int newItem = count == 0 ? 0 : Math.max(0, Math.min(count - 1, index));
        if (newItem == currentItem) {
            return;
        }
        int oldItem = currentItem;
        currentItem = newItem;
        // Iterates over a copy, so a listener can add listeners during the callback without a
        // ConcurrentModificationException.
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, oldItem, newItem);
        }
    }

    public int getItemHeight() {
        // Only item 0 is measured, without limits; every item is later laid out at this height. If
        // item 0 has no view, the result stays 0 and the next call tries again.
        if (itemHeight == 0 && getItemsCount() > 0) {
            View view = viewAdapter.getItem(0, null, null);
            if (null != view) {
                int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                view.measure(unspecified, unspecified);
                itemHeight = view.getMeasuredHeight();
            }
        }
        return itemHeight;
    }

    /** the adapter's view of the item at the slot (0 = top) of the drawing window */
    private View getItemView(int slot, int index) {
        // The view cached for this slot goes in as convertView, so the adapter can reuse it.
        View view = viewAdapter.getItem(index, itemViews[slot], null);
        if (null != view && null == view.getLayoutParams()) {
            // TextView.setText needs them once the view has been measured
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        itemViews[slot] = view;
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int maxWidth = 0;
        // Only the five visible items decide the width; slot i - currentItem + 3 is the same slot
        // onDraw uses for that item.
        int half = VISIBLE_ITEMS / 2;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            if (i >= 0 && i < getItemsCount()) {
                View view = getItemView(i - currentItem + half + 1, i);
                if (null != view) {
                    view.measure(unspecified, unspecified);
                    maxWidth = Math.max(maxWidth, view.getMeasuredWidth());
                }
            }
        }
        // For a widest item of 80 px and no view padding, the width is 80 + 2 * 10 = 100.
        int width = maxWidth + 2 * ITEM_PADDING + getPaddingLeft() + getPaddingRight();
        // Height for exactly VISIBLE_ITEMS rows of the item height.
        int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        int h = getItemHeight();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (count == 0 || h == 0 || width <= 0) {
            return;
        }
        // With a height of 250, no padding and h = 50, centerTop is (250 - 50) / 2 = 100.
        float centerTop = getPaddingTop()
                + (getHeight() - getPaddingTop() - getPaddingBottom() - h) / 2f;
        // One more item above and below the visible five, using all 7 slots, so items sliding in
        // during a drag are drawn too.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            if (i < 0 || i >= count) {
                continue;
            }
            View view = getItemView(i - currentItem + half, i);
            if (null == view) {
                continue;
            }
            // Each item is forced to the full content width and the cached height, whatever its
            // own size.
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            view.layout(0, 0, width, h);
            canvas.save();
            // Item i sits (i - currentItem) rows from the centre, shifted by the drag offset; with
            // h = 50 and offset 20, the item above the centre is drawn at 100 - 50 + 20 = 70.
            canvas.translate(getPaddingLeft(), centerTop + (i - currentItem) * h + scrollingOffset);
            view.draw(canvas);
            canvas.restore();
        }

        if (null != centerDrawable) {
            // The foreground covers the whole width at the centre slot and ignores the drag
            // offset.
            centerDrawable.setBounds(0, (int) centerTop, getWidth(), (int) centerTop + h);
            centerDrawable.draw(canvas);
        }
        if (null != topShadow) {
            // Each shadow covers one and a half rows at its edge.
            int shadowHeight = (int) (1.5 * h);
            topShadow.setBounds(0, 0, getWidth(), shadowHeight);
            topShadow.draw(canvas);
            bottomShadow.setBounds(0, getHeight() - shadowHeight, getWidth(), getHeight());
            bottomShadow.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch pass on; it also keeps scrollBy from dividing by a zero
        // item height.
        if (!isEnabled() || getItemsCount() == 0 || getItemHeight() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                ViewParent parent = getParent();
                if (null != parent) {
                    // Stops an enclosing scrolling parent from taking over the vertical drag.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollBy(event.getY() - lastTouchY);
                lastTouchY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The last movement counts before snapping.
                scrollBy(event.getY() - lastTouchY);
                // 对齐到最近的一项
                int h = getItemHeight();
                // For offset 30 and h 50, round(0.6) = 1, so the wheel settles one item back
                // towards the first; offset 20 rounds to 0 and it stays.
                int index = currentItem - Math.round(scrollingOffset / h);
                setCurrentItem(index, true);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** moves the wheel by dy pixels (down: towards the first item), a whole item at a time */
    private void scrollBy(float dy) {
        int h = getItemHeight();
        scrollingOffset += dy;
        // The cast truncates towards zero, so only whole rows move the item: with current 5, h 50
        // and offset 120, the target is 5 - 2 = 3.
        int target = currentItem - (int) (scrollingOffset / h);
        int oldItem = currentItem;
        changeItem(target);
        // Subtracts only the rows actually moved, which may be fewer after clamping; in the
        // example, 120 - 2 * 50 leaves 20.
        scrollingOffset -= (oldItem - currentItem) * h;
        // 到头了不再拖出空白
        if (currentItem == 0 && scrollingOffset > 0) {
            scrollingOffset = 0;
        }
        if (currentItem == getItemsCount() - 1 && scrollingOffset < 0) {
            scrollingOffset = 0;
        }
        invalidate();
    }
}
