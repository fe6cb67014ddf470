/*
 * Fetches one day of a device's GPS history and hands it to the view, either as a list of track
 * points or as an empty-day signal. reqTrack builds an Rx chain that converts each network point
 * with TrackInfo::createFromNet and delivers the result on the Android main thread.
 */
package com.aldetec.gps.view.device.track;

import android.content.Context;

import com.aldetec.gps.AccountUtils;
import com.aldetec.gps.NetErrorMsgHelper;
import com.aldetec.gps.TimeUtils;
import com.aldetec.gps.db.model.Account;
import com.aldetec.gps.model.TrackInfo;
import com.aldetec.gps.net.BaseSubscriber;
import com.aldetec.gps.net.NetServices;
import com.aldetec.gps.net.model.GpsPoints;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class DeviceTrackPresenter {
   private static final String TAG = "DeviceTrackPresenter";
   /**
    * Read once in the constructor and never refreshed, so later account changes are not seen here.
    */
   private Account account;
   private Context context;
   private IDeviceTrackView deviceTrackView;

   public DeviceTrackPresenter(Context context, IDeviceTrackView deviceTrackView) {
      this.context = context;
      this.deviceTrackView = deviceTrackView;
      this.account = AccountUtils.getInstance().getAccount(context);
   }

   public void reqTrack(String deviceId, Long milliseconds) {
      // A response with a null list is dropped by filter, so toList emits an empty list and onNext
      // takes the showEmpty branch.
      NetServices.gpsHis(this.account.getAccount_id(), deviceId, TimeUtils.getTimeYYYYMMDDZoneZero(milliseconds)).filter((GpsPoints gpsPoints) -> gpsPoints.list != null).flatMap((GpsPoints gpsPoints) -> Observable.from(gpsPoints.list)).map(TrackInfo::createFromNet).toList().defaultIfEmpty(null).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<List<TrackInfo>>() {
         public void onError(int code, String msg) {
            // Only the message for the code is shown, and neither showTracks nor showEmpty is
            // called.
            NetErrorMsgHelper.getInstance().showErrorMsg(DeviceTrackPresenter.this.context, code);
         }

         public void onNext(List<TrackInfo> trackInfos) {
            if(trackInfos != null && trackInfos.size() != 0) {
               DeviceTrackPresenter.this.deviceTrackView.showTracks(trackInfos);
            } else {
               DeviceTrackPresenter.this.deviceTrackView.showEmpty(milliseconds.longValue());
            }

         }
      });
   }
}
