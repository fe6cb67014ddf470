/*
 * Turns a numeric error code into a localized long toast through one shared instance, using a
 * fixed switch from code to string resource.
 */
package com.aldetec.gps;

import android.content.Context;
import android.widget.Toast;

/**
 * 服务器错误码的提示
 */
public class NetErrorMsgHelper {

    private static final NetErrorMsgHelper INSTANCE = new NetErrorMsgHelper();

    public static NetErrorMsgHelper getInstance() {
        return INSTANCE;
    }

    private NetErrorMsgHelper() {
    }

    public void showErrorMsg(Context context, int code) {
        Toast.makeText(context, getErrorMsgId(code), Toast.LENGTH_LONG).show();
    }

    private int getErrorMsgId(int code) {
        // Codes 1 to 9 each have their own message. Any other value, including 0 and the -1 that
        // BaseSubscriber reports for non-server failures, falls back to the generic network error
        // text.
        switch (code) {
            case 1:
                return R.string.error_code_1;
            case 2:
                return R.string.error_code_2;
            case 3:
                return R.string.error_code_3;
            case 4:
                return R.string.error_code_4;
            case 5:
                return R.string.error_code_5;
            case 6:
                return R.string.error_code_6;
            case 7:
                return R.string.error_code_7;
            case 8:
                return R.string.error_code_8;
            case 9:
                return R.string.error_code_9;
            default:
                return R.string.error_code_net;
        }
    }
}
