/*
 * Gives subclasses the first chance at the back key. If onBackKeyDown returns true the key is
 * consumed; otherwise the normal key handling runs.
 */
package com.aldetec.gps.view.base;

import android.view.KeyEvent;

import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

/**
 * Activity基类: 返回键先交给 onBackKeyDown(), 返回true时不再执行默认处理
 */
public abstract class BaseActivity extends RxAppCompatActivity {

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && onBackKeyDown()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected abstract boolean onBackKeyDown();
}
