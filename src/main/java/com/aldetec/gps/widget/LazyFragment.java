package com.aldetec.gps.widget;

import android.os.Bundle;
import android.util.Log;

import com.trello.rxlifecycle.components.support.RxFragment;

/**
 * ViewPager(FragmentPagerAdapter) 里的懒加载页面。
 * <p/>
 * The page counts as visible while its user-visible hint is true and it is resumed, i.e. after
 * onViewCreated (so the generated @AfterViews has run) and onActivityCreated. The first time
 * it becomes visible for a view, onFirstVisible() is called, then onVisible(); onInvisible()
 * when it is swiped away or paused.
 */
public abstract class LazyFragment extends RxFragment {

    private boolean isFirstVisible = true;
    private boolean isVisibleNow = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        log("setUserVisibleHint:" + isVisibleToUser);
        // before onResume the view may not exist yet: onResume takes over then
        if (isResumed()) {
            dispatchVisible(isVisibleToUser);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        log("onResume");
        if (getUserVisibleHint()) {
            dispatchVisible(true);
        }
    }

    @Override
    public void onPause() {
        log("onPause");
        dispatchVisible(false);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        log("onDestroyView");
        dispatchVisible(false);
        // a new view gets its own first visibility
        isFirstVisible = true;
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        log("onActivityCreated");
    }

    private void dispatchVisible(boolean visible) {
        if (visible == isVisibleNow) {
            return;
        }
        isVisibleNow = visible;
        if (visible) {
            if (isFirstVisible) {
                isFirstVisible = false;
                log("onFirstVisible");
                onFirstVisible();
            }
            log("onVisible");
            onVisible();
        } else {
            log("onInvisible");
            onInvisible();
        }
    }

    /**
     * 第一次可见（在 onVisible 之前）
     */
    protected void onFirstVisible() {
    }

    protected void onVisible() {
    }

    protected void onInvisible() {
    }

    protected abstract String getFlag();

    /**
     * true: Log.i the lifecycle with getFlag() as tag.
     */
    protected boolean isLogHelper() {
        return false;
    }

    private void log(String msg) {
        if (isLogHelper()) {
            Log.i(getFlag(), msg);
        }
    }
}
