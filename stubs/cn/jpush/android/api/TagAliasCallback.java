/*
 * Stand-in for JPush's Android client (cn.jpush.android.api): no Android JPush client is served and the
 * push service is not rebuilt. Only what the app calls.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
