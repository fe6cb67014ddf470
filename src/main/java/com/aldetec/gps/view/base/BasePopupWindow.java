/*
 * Base for popups that fill the screen width and wrap their content height. The constructor
 * inflates the subclass layout, applies the app font and sets an optional solid background, then
 * hands the root view to the subclass to wire up.
 */
package com.aldetec.gps.view.base;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.aldetec.gps.R;
import com.aldetec.gps.widget.FontHelper;

public abstract class BasePopupWindow extends PopupWindow {

    public BasePopupWindow(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getLayoutId and, further down, initViews are called from this constructor, before the
        // subclass's field initializers and constructor body have run, so they must not rely on
        // subclass state.
        View rootView = inflater.inflate(getLayoutId(), null);

        setContentView(rootView);

        // 设置SelectPicPopupWindow弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置SelectPicPopupWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置SelectPicPopupWindow弹出窗体可点击
        this.setFocusable(true);
        // 设置SelectPicPopupWindow弹出窗体动画效果
        this.setAnimationStyle(android.R.style.Animation_InputMethod);

        int backgroundColorResId = getBackgroundColorResId();

        // A subclass that returns 0 gets no background drawable; any other value is read as a
        // color resource and wrapped in a ColorDrawable.
        if (backgroundColorResId != 0) {

            ColorDrawable background = new ColorDrawable(context.getResources().getColor(getBackgroundColorResId()));

            // 设置SelectPicPopupWindow弹出窗体的背景
            this.setBackgroundDrawable(background);

        }

        FontHelper.applyFont(rootView);

        initViews(rootView);

    }

    protected abstract void initViews(View parentView);

    protected abstract int getLayoutId();

    protected int getBackgroundColorResId() {
        return R.color.white;
    }

    public void showAtBottom(View anchor) {
        // The anchor supplies only the window to attach to; the gravity sets the position, here
        // the bottom edge centred horizontally with no offset.
        showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void showAtCenter(View anchor) {
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
