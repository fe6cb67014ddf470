/*
 * Loads a device's authorization list from the local database and from the server, and passes each
 * result to the view. It can also delete an authorization on the server and then locally. Three
 * subjects drive the work: the dbStream and netStream triggers re-run the reads, and stopStream
 * ends them. reqAuthList must subscribe before the triggers fire, because subject emissions sent
 * earlier are lost.
 */
package com.aldetec.gps.view.devcie.auth;

import android.content.Context;
import android.util.Log;

import com.aldetec.gps.AccountUtils;
import com.aldetec.gps.NetErrorMsgHelper;
import com.aldetec.gps.db.dao.AuthDao;
import com.aldetec.gps.db.model.Account;
import com.aldetec.gps.db.model.Auth;
import com.aldetec.gps.net.BaseSubscriber;
import com.aldetec.gps.net.NetServices;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

public class AuthListPresenter {

    private static final String TAG = "AuthListPresenter";

    /**
     * Each emission re-reads the local auths once reqAuthList has subscribed.
     */
    private PublishSubject<Void> dbStream = PublishSubject.create();

    private PublishSubject<Void> netStream = PublishSubject.create();

    /**
     * Fired by onDestroy to end the merged subscription made in reqAuthList.
     */
    private PublishSubject<Void> stopStream = PublishSubject.create();

    private IAuthListView authListView;

    private AuthDao authDao;

    private Context context;

    private Account account;

    public AuthListPresenter(Context context, IAuthListView authListView) {
        this.context = context;
        this.authListView = authListView;
        authDao = AuthDao.getInstance(context);
        account = AccountUtils.getInstance().getAccount(context);
    }

    public void reqAuthListFromDb() {
        dbStream.onNext(null);
    }

    /**
     * Each call triggers both streams; any network refetch it causes is throttled inside
     * reqAuthList.
     */
    public void reqAuthListFromAll() {
        dbStream.onNext(null);
        netStream.onNext(null);
    }

    public void reqAuthList(String deviceId) {
        // defer re-reads the database on every resubscription, and repeatWhen resubscribes on each
        // dbStream event. skip(1) drops the read made at subscription, so the local list appears
        // only after a reqAuthListFromDb or reqAuthListFromAll call.
        Observable<List<Auth>> dbStreamObservable = Observable.defer(() -> {
            return Observable.just(authDao.getAuths(deviceId));
        }).repeatWhen(observable -> dbStream).skip(1);
        // The request runs at subscription. throttleFirst ignores triggers within 5 seconds of an
        // accepted one, and skip(1) drops the first accepted trigger. Each fetched list is saved
        // to the database before it reaches the view.
        Observable<List<Auth>> netStreamObservable = NetServices.deviceAuthList(account.getAccount_id(), deviceId)
                .flatMap(authsInfo -> Observable.from(authsInfo.list))
                .map(authInfo -> Auth.createFromNetModel(account.getAccount_id(), deviceId, authInfo))
                .toList()
                // 请求出错时 observable 以该错误结束：并入后错误才会传给订阅者
                .repeatWhen(observable -> netStream.throttleFirst(5, TimeUnit.SECONDS).skip(1)
                        .mergeWith(observable.ignoreElements()))
                .doOnNext(auths -> authDao.saveAll(auths));
        Observable.merge(dbStreamObservable, netStreamObservable)
                .takeUntil(stopStream)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<Auth>>() {
                    @Override
                    public void onError(int code, String msg) {
                        NetErrorMsgHelper.getInstance().showErrorMsg(context, code);
                    }

                    @Override
                    public void onNext(List<Auth> auths) {
                        Log.i(TAG, auths.toString());
                        // An empty list from either source shows the empty view instead of the
                        // list.
                        if (auths.size() == 0) {
                            authListView.showEmptyView();
                        } else {
                            authListView.showAuthList(auths);
                        }

                    }
                });
    }


    public void delAuth(String deviceId, String authName) {
        // The local row is removed only after the server call succeeds, on the network thread,
        // before the view is told.
        NetServices.deviceAuthDel(account.getAccount_id(), deviceId, authName)
                .doOnNext(aVoid -> authDao.delAuth(deviceId, authName))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Void>() {
                    @Override
                    public void onError(int code, String msg) {
                        NetErrorMsgHelper.getInstance().showErrorMsg(context, code);
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        authListView.onDelSuccess();

                    }
                });
    }

    public void onDestroy() {
        stopStream.onNext(null);
    }
}
