package com.aldetec.gps.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 全局自定义字体。
 * No font file ships with the app, so the custom font is Typeface.DEFAULT; init() is the hook
 * where a font from assets (Typeface.createFromAsset) can be dropped in.
 */
public class FontHelper {

    private static Typeface customFont = Typeface.DEFAULT;

    private FontHelper() {
    }

    /**
     * Called once by the Application.
     */
    public static void init(Context context) {
        customFont = Typeface.DEFAULT;
    }

    public static Typeface getCustomFont() {
        return customFont;
    }

    /**
     * Applies the custom font to the view, or to every TextView under it.
     */
    public static void applyFont(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            Typeface old = textView.getTypeface();
            // keep the bold/italic style the layout asked for
            textView.setTypeface(customFont, null == old ? Typeface.NORMAL : old.getStyle());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyFont(group.getChildAt(i));
            }
        }
    }
}
