/*
 * Client for the GPS server. Every public method builds a query map, calls the Retrofit
 * SupportService and passes the reply through unwrap. unwrap subscribes on the io scheduler, turns
 * a non-zero code into an ApiException error and otherwise emits the reply's data. init must run
 * first, because each call dereferences the static service it creates. getConfig and setConfig
 * also stamp the requested account id on their result, and uploadImage turns the upload into a
 * progress stream built on CountingRequestBody.
 */
package com.aldetec.gps.net;

import android.content.Context;
import android.util.Log;

import com.aldetec.gps.R;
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
import com.aldetec.gps.net.service.SupportService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 服务器接口（api.md），每个调用在 io 线程上执行，返回应答的 data；code != 0 时以 ApiException 结束
 */
public class NetServices {

    private static final String TAG = "NetServices";

    /**
     * Shared by every call; it is null until init runs, so a request made before that throws a
     * NullPointerException.
     */
    private static SupportService service;

    /**
     * 由 Application.onCreate 调用：以 R.string.server_url 为地址建立 Retrofit
     */
    public static void init(Context context) {
        service = createService(context.getString(R.string.server_url));
    }

    private static SupportService createService(String baseUrl) {
        Log.i(TAG, String.format("server:%s", baseUrl));
        // Connect and read timeouts are both 10 seconds, so a server that stops answering ends the
        // request with an error.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        // data 为 null 的应答（BaseModel<Void>）：Gson 不能反射 java.lang.Void，直接跳过
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Void.class, new TypeAdapter<Void>() {
                    @Override
                    public void write(JsonWriter out, Void value) throws IOException {
                        out.nullValue();
                    }

                    @Override
                    public Void read(JsonReader in) throws IOException {
                        // Whatever the data field holds is skipped, so the reply still parses and
                        // data comes out as null.
                        in.skipValue();
                        return null;
                    }
                })
                .create();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(SupportService.class);
    }

    /**
     * 参数表：key, value, key, value ...（值为 null 的参数不发送）
     */
    private static Map<String, String> query(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        // Reads key/value pairs. A trailing key without a value is ignored, a null value drops its
        // key, and a repeated key keeps its last value. For example, (act, login, mobile, m, pwd,
        // null) gives {act=login, mobile=m}.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                map.put(keyValues[i], keyValues[i + 1]);
            }
        }
        // When pwd is present, only the key names are logged, so the password value is not written
        // to the log here.
        Log.i(TAG, String.format("query:%s", map.containsKey("pwd") ? map.keySet() : map));
        return map;
    }

    /**
     * 在 io 线程上请求，取出 data（data 为 null 时也发出一次 onNext）
     */
    private static <T> Observable<T> unwrap(Observable<BaseModel<T>> observable) {
        return observable
                .subscribeOn(Schedulers.io())
                .flatMap(model -> {
                    if (model.code != 0) {
                        Log.i(TAG, String.format("error:%s:%s", model.code, model.msg));
                        return Observable.<T>error(new ApiException(model.code, model.msg));
                    }
                    return Observable.just(model.data);
                });
    }

    // region vcode
    public static Observable<VCode> getVCodeReg(String mobile) {
        // Both code requests use the same endpoint and differ only in act: reg for sign-up and pwd
        // for a password reset.
        return unwrap(service.getVCode(query("act", "reg", "mobile", mobile)));
    }

    public static Observable<VCode> getVCodePwd(String mobile) {
        return unwrap(service.getVCode(query("act", "pwd", "mobile", mobile)));
    }
    // endregion

    // region account
    public static Observable<AccountInfo> login(String mobile, String pwd) {
        return unwrap(service.login(query("act", "login", "mobile", mobile, "pwd", pwd)));
    }

    public static Observable<AccountInfo> reg(String mobile, String serial, String vcode, String pwd) {
        return unwrap(service.reg(query("act", "reg", "mobile", mobile, "serial", serial,
                "vcode", vcode, "pwd", pwd)));
    }

    public static Observable<AccountInfo> modifyPwd(String mobile, String pwd, String serial, String vcode) {
        return unwrap(service.modifyPwd(query("act", "modifyPwd", "mobile", mobile, "pwd", pwd,
                "serial", serial, "vcode", vcode)));
    }

    /**
     * 返回的 Config 带上 accountId（UserConfig 的 id）
     */
    public static Observable<Config> getConfig(String accountId) {
        return unwrap(service.getConfig(query("act", "getConfig", "accountId", accountId)))
                .map(config -> withAccountId(config, accountId));
    }

    public static Observable<Config> setConfig(String accountId, int isNotify) {
        // isNotify is sent as text, so 1 goes out as "1".
        return unwrap(service.setConfig(query("act", "setConfig", "accountId", accountId,
                "isNotify", String.valueOf(isNotify))))
                .map(config -> withAccountId(config, accountId));
    }

    /**
     * Mutates and returns the same Config. Gson never fills the transient accountId, so in this
     * class this is where it gets its value.
     */
    private static Config withAccountId(Config config, String accountId) {
        config.accountId = accountId;
        return config;
    }
    // endregion

    // region gps
    public static Observable<DeviceListInfo> deviceList(String accountId) {
        return unwrap(service.deviceList(query("act", "list", "accountId", accountId)));
    }

    public static Observable<DeviceInfo> deviceInfo(String accountId, String deviceId) {
        return unwrap(service.deviceInfo(query("act", "info", "accountId", accountId, "deviceId", deviceId)));
    }

    /**
     * @param date yyyyMMdd，UTC 的日期
     */
    public static Observable<GpsPoints> gpsHis(String accountId, String deviceId, String date) {
        return unwrap(service.gpsHis(query("act", "his", "accountId", accountId, "deviceId", deviceId,
                "date", date)));
    }
    // endregion

    // region device
    public static Observable<DeviceCheck> checkSN(String accountId, String sn) {
        return unwrap(service.checkSN(query("act", "check", "accountId", accountId, "sn", sn)));
    }

    public static Observable<DeviceEditInfo> deviceAdd(String accountId, String sn, String deviceName, String facelogo) {
        return unwrap(service.deviceAdd(query("act", "add", "accountId", accountId, "sn", sn,
                "deviceName", deviceName, "facelogo", facelogo)));
    }

    public static Observable<DeviceEditInfo> deviceModify(String accountId, String deviceId, String deviceName, String facelogo) {
        return unwrap(service.deviceModify(query("act", "modify", "accountId", accountId, "deviceId", deviceId,
                "deviceName", deviceName, "facelogo", facelogo)));
    }

    public static Observable<Unbind> deviceDel(String accountId, String deviceId) {
        return unwrap(service.deviceDel(query("act", "del", "accountId", accountId, "deviceId", deviceId)));
    }

    public static Observable<AuthsInfo> deviceAuthList(String accountId, String deviceId) {
        return unwrap(service.deviceAuthList(query("act", "authList", "accountId", accountId, "deviceId", deviceId)));
    }

    public static Observable<Void> deviceAuth(String accountId, String deviceId, String mobile) {
        return unwrap(service.deviceAuth(query("act", "auth", "accountId", accountId, "deviceId", deviceId,
                "mobile", mobile)));
    }

    public static Observable<Void> deviceAuthDel(String accountId, String deviceId, String authName) {
        return unwrap(service.deviceAuthDelete(query("act", "authDel", "accountId", accountId, "deviceId", deviceId,
                "authName", authName)));
    }
    // endregion

    // region msg
    public static Observable<List<Msg>> msgQuery(String accountId, int pageSize, int pageNo) {
        // Unlike the other calls this one sends no act key; pageSize and pageNo go out as decimal
        // strings.
        return unwrap(service.msgQuery(query("accountId", accountId, "pageSize", String.valueOf(pageSize),
                "pageNo", String.valueOf(pageNo))));
    }
    // endregion

    // region gpsconfig
    public static Observable<Freq> freqSet(String accountId, String deviceId, int freqModel) {
        return unwrap(service.freqSet(query("act", "freqSet", "accountId", accountId, "deviceId", deviceId,
                "freqModel", String.valueOf(freqModel))));
    }

    public static Observable<List<SafeArea>> safeAreaList(String accountId, String deviceId) {
        return unwrap(service.safeAreaList(query("act", "areaList", "accountId", accountId, "deviceId", deviceId)));
    }

    public static Observable<SafeArea> safeAreaAdd(String accountId, String deviceId, double lng, double lat,
                                                   int radius, String name) {
        return unwrap(service.safeAreaAdd(query("act", "areaAdd", "accountId", accountId, "deviceId", deviceId,
                "lng", String.valueOf(lng), "lat", String.valueOf(lat), "radius", String.valueOf(radius),
                "name", name)));
    }

    public static Observable<SafeArea> safeAreaModify(String accountId, String deviceId, String areaId, double lng,
                                                      double lat, int radius, String name) {
        return unwrap(service.safeAreaModify(query("act", "areaModify", "accountId", accountId, "deviceId", deviceId,
                "areaId", areaId, "lng", String.valueOf(lng), "lat", String.valueOf(lat),
                "radius", String.valueOf(radius), "name", name)));
    }

    public static Observable<Void> safeAreaDel(String accountId, String deviceId, String areaId) {
        return unwrap(service.safeAreaDel(query("act", "areaDel", "accountId", accountId, "deviceId", deviceId,
                "areaId", areaId)));
    }
    // endregion

    /**
     * 最新版本
     */
    public static Observable<AppVersion> version() {
        Log.i(TAG, "version");
        return unwrap(service.version());
    }

    /**
     * 上传图片：先发 uploadStart，再发进度增量（百分比，合计 100），最后发 uploadEnd（剩余增量与 url）
     */
    public static Observable<FileUpload> uploadImage(String path) {
        // Emits, in order: one item with uploadStart set, then zero or more progress items, then
        // one item with uploadEnd, the remaining progress and the server result. Errors and
        // completion of the request are forwarded.
        return Observable.<FileUpload>create(subscriber -> {
            Log.i(TAG, String.format("upload:%s", path));
            // A one-element array, so the callback lambda can update the running total of progress
            // already reported.
            final int[] reported = {0};
            File file = new File(path);
            RequestBody body = new CountingRequestBody(RequestBody.create(MediaType.parse("image/*"), file),
                    percent -> {
                        // 100 留给 uploadEnd，与 url 一起到达
                        int capped = Math.min(percent, 99);
                        // Only increases are reported, as the difference from the last report.
                        // Percents 30, 30, 75, 100 give items of 30, 45 and 24 (the 100 is capped
                        // at 99), leaving 1 for the end item. So on success the progress values
                        // add up to 100.
                        if (capped > reported[0]) {
                            FileUpload progress = new FileUpload();
                            progress.progress = capped - reported[0];
                            reported[0] = capped;
                            subscriber.onNext(progress);
                        }
                    });
            FileUpload start = new FileUpload();
            start.uploadStart = true;
            // Sent before the request is subscribed, so the start item always comes before any
            // progress item.
            subscriber.onNext(start);
            // Adding the inner subscription to the outer subscriber means that unsubscribing from
            // uploadImage also unsubscribes the request.
            subscriber.add(unwrap(service.upload(MultipartBody.Part.createFormData("file", file.getName(), body)))
                    .subscribe(result -> {
                        FileUpload end = new FileUpload();
                        end.uploadEnd = true;
                        end.progress = 100 - reported[0];
                        end.result = result;
                        subscriber.onNext(end);
                    }, subscriber::onError, subscriber::onCompleted));
        }).subscribeOn(Schedulers.io());
    }

    /**
     * 写出时按已写字节数报告百分比的 RequestBody
     */
    private static class CountingRequestBody extends RequestBody {

        private final RequestBody delegate;
        private final Action1<Integer> onPercent;

        CountingRequestBody(RequestBody delegate, Action1<Integer> onPercent) {
            this.delegate = delegate;
            this.onPercent = onPercent;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Taken once per write; a length of -1 or 0 means no percent is reported, because of
            // the total > 0 check below.
            final long total = contentLength();
            BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {
                private long written = 0;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    // written is a long and is multiplied before dividing, so 50,000 of 200,000
                    // bytes gives 25 and large files do not overflow.
                    written += byteCount;
                    if (total > 0) {
                        onPercent.call((int) (written * 100 / total));
                    }
                }
            });
            delegate.writeTo(countingSink);
            // The wrapping buffer holds bytes until it is flushed; without this flush, the tail of
            // the body would neither reach the real sink nor be counted.
            countingSink.flush();
        }
    }
}
