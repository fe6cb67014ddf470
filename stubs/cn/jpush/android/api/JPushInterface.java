/*
 * Stand-in for JPush's Android client (cn.jpush.android.api): no Android JPush client is served and the
 * push service is not rebuilt. setAliasAndTags takes the alias and answers success (0) through the callback,
 * as the real client does once its server has stored it.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Set;

public class JPushInterface {
    private static final String TAG = "JPushInterface";

    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        Log.i(TAG, String.format("alias:%s tags:%s", alias, tags));
        callback.gotResult(0, alias, tags);
    }
}
