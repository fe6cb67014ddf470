/*
 * Loads the current account's alarm messages from NetServices in pages of PAGE_SIZE and keeps the
 * merged list that it gives to the view. loadHistory always requests page 1, and loadMoreHistory
 * requests pageNo. pageNo moves forward only when a full page comes back, so a short page is
 * requested again on the next load-more. SubscriberLoad keeps the messages of the pages before its
 * own and appends the new page, then calls setMsgList and stopRefresh on the main thread.
 */
package com.aldetec.gps.view.main.msglist;

import android.content.Context;
import android.util.Log;

import com.aldetec.gps.AccountUtils;
import com.aldetec.gps.NetErrorMsgHelper;
import com.aldetec.gps.db.dao.AccountDeviceDao;
import com.aldetec.gps.db.model.Account;
import com.aldetec.gps.db.model.AccountDevice;
import com.aldetec.gps.net.BaseSubscriber;
import com.aldetec.gps.net.NetServices;
import com.aldetec.gps.net.model.Msg;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

public class MsgListPresenter {

    private static final String TAG = "MsgListPresenter";

    private static final int PAGE_SIZE = 10;
    private Context context;
    private IMsgListView msgListView;
    private Account account;
    /**
     * The next page that loadMoreHistory will request.
     */
    private int pageNo = 1;
    private AccountDeviceDao deviceDao;
    private List<Msg> msgList = new ArrayList<>();

    public MsgListPresenter(Context context, IMsgListView msgListView) {
        this.context = context;
        this.msgListView = msgListView;
        this.account = AccountUtils.getInstance().getAccount(context);
        this.deviceDao = AccountDeviceDao.getInstance(context);
    }

    public AccountDevice getDevice(String deviceId) {
        return deviceDao.getAccountDevice(deviceId);
    }

    public void loadHistory() {
        NetServices.msgQuery(account.getAccount_id(), PAGE_SIZE, 1).doOnNext(msgs -> {
            // A full first page means page 2 comes next. A short one resets pageNo to 1, so the
            // next load-more requests page 1 again.
            if (msgs.size() != PAGE_SIZE) {
                pageNo = 1;
            } else {
                pageNo = 2;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new SubscriberLoad(1));
    }

    public void loadMoreHistory() {
        NetServices.msgQuery(account.getAccount_id(), PAGE_SIZE, pageNo).doOnNext(msgs -> {
            if (msgs.size() == PAGE_SIZE) {
                pageNo++;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new SubscriberLoad(pageNo));
    }

    private class SubscriberLoad extends BaseSubscriber<List<Msg>> {

        private int page;

        SubscriberLoad(int page) {
            this.page = page;
        }

        @Override
        public void onError(int code, String msg) {
            // Shows the error for the code and ends the loading indicators. msgList is left
            // unchanged.
            Log.w(TAG, String.format("%s:%s", code, msg));
            NetErrorMsgHelper.getInstance().showErrorMsg(context, code);
            msgListView.stopRefresh();
        }

        @Override
        public void onNext(List<Msg> msgs) {
            Log.i(TAG, msgs.toString());
            // 之前的页保留, 这一页接在后面
            List<Msg> shown = new ArrayList<>(msgList.subList(0, Math.min(msgList.size(), (page - 1) * PAGE_SIZE)));
            shown.addAll(msgs);
            msgList = shown;
            msgListView.setMsgList(msgList);
            msgListView.stopRefresh();
        }
    }

}
