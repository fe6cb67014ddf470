/*
 * Declares, as a Retrofit interface, the HTTP calls of a GPS tracking backend. Each method returns
 * an RxJava Observable of a BaseModel envelope, and the request runs only when that Observable is
 * subscribed. Most operations share a few paths ("account", "device", "gps", "gpsconfig"), so the
 * query map the caller supplies picks the server action. The declared generic type only tells the
 * converter how to read the reply. Only upload uses a multipart POST.
 */
package com.aldetec.gps.net.service;

import com.aldetec.gps.net.model.AccountInfo;
import com.aldetec.gps.net.model.AppVersion;
import com.aldetec.gps.net.model.AuthsInfo;
import com.aldetec.gps.net.model.BaseModel;
import com.aldetec.gps.net.model.Config;
import com.aldetec.gps.net.model.DeviceCheck;
import com.aldetec.gps.net.model.DeviceEditInfo;
import com.aldetec.gps.net.model.DeviceInfo;
import com.aldetec.gps.net.model.DeviceListInfo;
import com.aldetec.gps.net.model.FileUpload;
import com.aldetec.gps.net.model.Freq;
import com.aldetec.gps.net.model.GpsPoints;
import com.aldetec.gps.net.model.Msg;
import com.aldetec.gps.net.model.SafeArea;
import com.aldetec.gps.net.model.Unbind;
import com.aldetec.gps.net.model.VCode;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * Retrofit builds the implementation at runtime. The paths have no leading slash, so they resolve
 * relative to the base URL's own path rather than its host root.
 */
public interface SupportService {

    /**
     * Each map entry becomes one query parameter, and Retrofit rejects a null key or value with an
     * IllegalArgumentException before anything is sent.
     */
    @GET("vcode")
    Observable<BaseModel<VCode>> getVCode(@QueryMap Map<String, String> options);


    /**
     * The same "account" path also serves getConfig, setConfig, reg and modifyPwd, so the map must
     * carry whatever tells the server which action is meant, or the reply is parsed into the wrong
     * type.
     */
    @GET("account")
    Observable<BaseModel<AccountInfo>> login(@QueryMap Map<String, String> options);

    /**
     * getConfig and setConfig are declared identically, so only the map contents separate a read
     * from a write.
     */
    @GET("account")
    Observable<BaseModel<Config>> getConfig(@QueryMap Map<String, String> options);

    /**
     * Because this is a GET, every setting travels in the URL query string rather than a request
     * body.
     */
    @GET("account")
    Observable<BaseModel<Config>> setConfig(@QueryMap Map<String, String> options);

    /**
     * Registration is read into AccountInfo, the same type login returns.
     */
    @GET("account")
    Observable<BaseModel<AccountInfo>> reg(@QueryMap Map<String, String> options);

    /**
     * The new password, like every other value here, is sent as a query parameter.
     */
    @GET("account")
    Observable<BaseModel<AccountInfo>> modifyPwd(@QueryMap Map<String, String> options);

    /**
     * 设备列表
     */
    @GET("gps")
    Observable<BaseModel<DeviceListInfo>> deviceList(@QueryMap Map<String, String> options);

    /**
     * 设备检查
     */
    @GET("device")
    Observable<BaseModel<DeviceCheck>> checkSN(@QueryMap Map<String, String> options);

    /**
     * 设备添加
     */
    @GET("device")
    Observable<BaseModel<DeviceEditInfo>> deviceAdd(@QueryMap Map<String, String> options);

    /**
     * 设备修改
     */
    @GET("device")
    Observable<BaseModel<DeviceEditInfo>> deviceModify(@QueryMap Map<String, String> options);


    /**
     * 设备解绑
     */
    @GET("device")
    Observable<BaseModel<Unbind>> deviceDel(@QueryMap Map<String, String> options);

    /**
     * 设备详情
     */
    @GET("gps")
    Observable<BaseModel<DeviceInfo>> deviceInfo(@QueryMap Map<String, String> options);

    /**
     * 设备授权列表
     */
    @GET("device")
    Observable<BaseModel<AuthsInfo>> deviceAuthList(@QueryMap Map<String, String> options);

    /**
     * 设备授权
     */
    @GET("device")
    Observable<BaseModel<Void>> deviceAuth(@QueryMap Map<String, String> options);

    /**
     * 设备删除授权
     */
    @GET("device")
    Observable<BaseModel<Void>> deviceAuthDelete(@QueryMap Map<String, String> options);

    /**
     * GPS历史记录
     */
    @GET("gps")
    Observable<BaseModel<GpsPoints>> gpsHis(@QueryMap Map<String, String> options);


    /**
     * The data part of the envelope is declared as a List of Msg, so the reply must carry a JSON
     * array there.
     */
    @GET("msg")
    Observable<BaseModel<List<Msg>>> msgQuery(@QueryMap Map<String, String> options);

    /**
     * 频率设置
     */
    @GET("gpsconfig")
    Observable<BaseModel<Freq>> freqSet(@QueryMap Map<String, String> options);

    /**
     * 频率查询
     */
    @GET("gpsconfig")
    Observable<BaseModel<Freq>> freqQuery(@QueryMap Map<String, String> options);


    /**
     * 安全区查询
     */
    @GET("gpsconfig")
    Observable<BaseModel<List<SafeArea>>> safeAreaList(@QueryMap Map<String, String> options);


    /**
     * 安全区添加
     */
    @GET("gpsconfig")
    Observable<BaseModel<SafeArea>> safeAreaAdd(@QueryMap Map<String, String> options);

    /**
     * 安全区修改
     */
    @GET("gpsconfig")
    Observable<BaseModel<SafeArea>> safeAreaModify(@QueryMap Map<String, String> options);

    /**
     * 安全区删除
     */
    @GET("gpsconfig")
    Observable<BaseModel<Void>> safeAreaDel(@QueryMap Map<String, String> options);

    /**
     * 最新版本
     */
    @GET("version")
    Observable<BaseModel<AppVersion>> version();

    /**
     * 上传文件（part 名为 file）
     */
    @Multipart
    @POST("upload")
    Observable<BaseModel<FileUpload.Result>> upload(@Part MultipartBody.Part file);
}
