/*
 * Registers and clears the push alias for this device through the JPush SDK and records a
 * successful registration in a stored config. The config is loaded lazily into a cached field that
 * setAlias fills and clearAlias empties, and the success callback reads that field. Each register
 * or clear request is sent from the completion handler of an empty RxJava observable on a new
 * thread. On result code 6002 either callback retries after a 60-second delay, but only while the
 * device is connected.
 */
package com.aldetec.gps.push;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.aldetec.gps.ConnectionStatus;
import com.aldetec.gps.db.dao.JPushConfigDao;
import com.aldetec.gps.db.model.JPushConfig;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.schedulers.Schedulers;

public class PushAliasSetter {
    private static final String TAG = "PushAliasSetter";
    private static final PushAliasSetter INSTANCE = new PushAliasSetter();

    /**
     * Each call replaces the stored context with the application context and returns the same
     * instance. At least one call must come before setAlias or clearAlias, because both use that
     * context.
     */
    public static PushAliasSetter getInstance(Context context) {
        INSTANCE.context = context.getApplicationContext();
        return INSTANCE;
    }

    Context context;

    JPushConfigDao configDao;
    /**
     * Cached config: setAlias loads it, clearAlias sets it to null, and the success callback saves
     * it only while it is non-null.
     */
    JPushConfig jPushConfig;

    public void setAlias(String alias) {
        if (alias == null || alias.isEmpty()) {
            return;
        }

        // Loads from the DAO only when nothing is cached; if the DAO also returns null, no alias
        // is sent.
        if (jPushConfig == null) {
            if (configDao == null) {
                configDao = JPushConfigDao.getInstance(context);
            }

            jPushConfig = configDao.getJPushConfig();
            if (jPushConfig == null)
                return;
        }

        // A flag of 1 means an alias was already registered, so repeated calls send nothing.
        if (jPushConfig.getIsSetAlias() != 1) {
            // An empty observable emits no items, so only the completion handler runs, and it runs
            // on a new thread.
            Observable.empty()
                    .observeOn(Schedulers.newThread())
                    .subscribe((v) -> {
                            },
                            (e) -> e.printStackTrace(),
                            () -> JPushInterface.setAliasAndTags(context, alias, null, mAliasCallback));
        }
    }

    final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(TAG, logs);
                    // 已退出登录时不再记录
                    if (jPushConfig != null) {
                        // Saving the flag as 1 is what makes later setAlias calls skip the
                        // request.
                        jPushConfig.setIsSetAlias(1);
                        configDao.save(jPushConfig);
                    }
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    // The retry happens only when connected; offline, the failure is logged and
                    // not retried.
                    if (ConnectionStatus.isConnected(context))
                        Observable.empty()
                                .delay(60, TimeUnit.SECONDS)
                                .subscribe((v) -> {
                                },
                                        (e) -> e.printStackTrace(),
                                        () -> JPushInterface.setAliasAndTags(context, alias, null, mAliasCallback));
                    else {
                        Log.i(TAG, "No network");
                    }
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }
        }
    };

    /**
     * Handles the result of clearing. A timeout retries with an empty alias, and success changes
     * no stored config.
     */
    final TagAliasCallback mAliasEmptyCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(TAG, logs);

                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    if (ConnectionStatus.isConnected(context))
                        Observable.empty()
                                .delay(60, TimeUnit.SECONDS)
                                .subscribe((v) -> {
                                },
                                        (e) -> e.printStackTrace(),
                                        () -> JPushInterface.setAliasAndTags(context, "", null, mAliasEmptyCallback));
                    else {
                        Log.i(TAG, "No network");
                    }
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }
        }
    };

    public void clearAlias() {
        // 下次登录的帐号重新设置别名
        jPushConfig = null;
        // Sends an empty alias with no tags; its result goes to mAliasEmptyCallback rather than
        // mAliasCallback.
        Observable.empty()
                .observeOn(Schedulers.newThread())
                .subscribe((v) -> {
                        },
                        (e) -> e.printStackTrace(),
                        () -> JPushInterface.setAliasAndTags(context, "", null, mAliasEmptyCallback));
    }
}
