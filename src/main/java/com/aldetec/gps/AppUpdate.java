/*
 * Checks the server's newest version and either opens its download address or tells the user the
 * app is already current. update asks NetServices.version, observes the answer on the main thread
 * and compares its version with the installed versionName through isNewer. A newer version shows a
 * toast and starts a VIEW intent on the answer's url. Errors go to NetErrorMsgHelper with their
 * code.
 */
package com.aldetec.gps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.aldetec.gps.net.BaseSubscriber;
import com.aldetec.gps.net.NetServices;
import com.aldetec.gps.net.model.AppVersion;

import rx.android.schedulers.AndroidSchedulers;

/**
 * 检查更新: 服务器上的最新版本比本应用新时, 打开下载地址
 */
public class AppUpdate {

    private static final String TAG = "AppUpdate";

    public static void update(Context context) {
        // The callbacks can arrive after the calling activity is gone, so toasts, strings and
        // startActivity all use the application context.
        final Context appContext = context.getApplicationContext();
        NetServices.version()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<AppVersion>() {
                    @Override
                    public void onError(int code, String msg) {
                        NetErrorMsgHelper.getInstance().showErrorMsg(appContext, code);
                    }

                    @Override
                    public void onNext(AppVersion appVersion) {
                        String current = getVersionName(appContext);
                        Log.i(TAG, String.format("current:%s newest:%s", current, appVersion.version));
                        if (isNewer(appVersion.version, current)) {
                            Toast.makeText(appContext, appContext.getString(R.string.update_new_version, appVersion.version), Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appVersion.url));
                            // Needed because the intent is started from the application context
                            // rather than from an activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            appContext.startActivity(intent);
                        } else {
                            Toast.makeText(appContext, R.string.update_is_newest, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Fallback when the package is not found; isNewer then treats any server version with
            // a non-zero segment as newer than "0".
            return "0";
        }
    }

    /**
     * 按段比较版本号, 如 1.0.10 比 1.0.9 新
     */
    static boolean isNewer(String newest, String current) {
        String[] a = newest.split("\\.");
        String[] b = current.split("\\.");
        // Missing segments count as 0 and the first differing segment decides: 1.0.10 against
        // 1.0.9 gives 10 > 9, so true, while 1.0 against 1.0.0 ends equal and returns false. Every
        // segment must parse as an int or Integer.parseInt throws.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
            int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }
}
