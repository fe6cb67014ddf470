/*
 * Robolectric tests for the main screen, the device list and map pages, binding, device info
 * editing, the device map's options, the frequency popup and navigation, run against the server
 * that TestSupport.server() provides. Each test logs in with a fresh mobile number; helpers then
 * create trackers through the server's HTTP API, reporting a position before adding and, for
 * shared ones, authorising this account. Activities are built directly, and what they start is
 * read from their shadows and checked, or built by hand, rather than followed. Tests that need
 * periodic refreshes route the computation scheduler to a TestScheduler and advance it, and
 * tearDown resets the RxJava hooks; drawing the window and repeated GPS reports let the map and
 * distances load.
 */
package com.aldetec.gps;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aldetec.gps.db.dao.AccountDeviceDao;
import com.aldetec.gps.db.model.AccountDevice;
import com.aldetec.gps.net.model.DeviceInfo;
import com.aldetec.gps.view.config.ConfigActivity_;
import com.aldetec.gps.view.devcie.auth.AuthListActivity_;
import com.aldetec.gps.view.device.bindguide.DeviceBindGuideActivity_;
import com.aldetec.gps.view.device.edit.DeviceEditActivity;
import com.aldetec.gps.view.device.edit.DeviceEditActivity_;
import com.aldetec.gps.view.device.map.DeviceMapActivity_;
import com.aldetec.gps.view.device.map.DeviceMapLocationningPopup;
import com.aldetec.gps.view.device.safearea.DeviceSafeAreaListActivity_;
import com.aldetec.gps.view.device.track.DeviceTrackActivity_;
import com.aldetec.gps.view.main.MainActivity_;
import com.aldetec.gps.view.main.devicelist.DeviceListItemShowHelper;
import com.aldetec.gps.view.pwd.ModifyPwdActivity_;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static com.aldetec.gps.TestSupport.assertStarted;
import static com.aldetec.gps.TestSupport.context;
import static com.aldetec.gps.TestSupport.get;
import static com.aldetec.gps.TestSupport.idle;
import static com.aldetec.gps.TestSupport.report;
import static com.aldetec.gps.TestSupport.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main, all devices' map, device list, bind, device info, device map, frequency, navigation. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    /**
     * Where own() trackers report their position; shared() trackers report at AWAY.
     */
    private static final LatLng HOME = new LatLng(22.54, 114.05);
    private static final LatLng AWAY = new LatLng(22.55, 114.07);
    /**
     * Icon name parts for frequency modes 1 to 4, indexed by mode minus one.
     */
    private static final String[] FREQ = {"1m", "10m", "1h", "12h"};
    /** For new mobiles and SNs: the server outlives a test. */
    private static int next;

    /**
     * Takes effect only in tests that install it as the computation scheduler; advanceTimeBy then
     * fires the app's timed refreshes without waiting.
     */
    private final TestScheduler clock = new TestScheduler();
    private String me;
    private String accountId;

    @Before
    public void setUp() {
        // A fresh account per test keeps devices from earlier tests out of its lists, since the
        // server keeps them.
        TestSupport.server();
        TestSupport.reset();
        TestSupport.mediaStore();
        // Only fine location is granted, so the screens can read the phone's GPS.
        shadowOf(context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        me = mobile();
        // The account id is sent with every server query these helpers make.
        accountId = TestSupport.logIn(me);
    }

    @After
    public void tearDown() {
        RxJavaHooks.reset();
    }

    // region helpers

    private static String mobile() {
        // The counter is shared with sn(): with next at 0 this returns "13600000001", and numbers
        // and SNs never repeat within a run.
        return String.valueOf(13600000000L + ++next);
    }

    private static String sn() {
        // With next at 5 this gives "SN6005".
        return "SN" + (6000 + ++next);
    }

    private static String add(String accountId, String sn, String name) {
        // Adds the SN to that account with an empty face logo and returns the "deviceId" field of
        // the JSON answer.
        return get("device?act=add&accountId=" + accountId + "&sn=" + sn + "&deviceName=" + name + "&facelogo=")
                .getAsJsonObject().get("deviceId").getAsString();
    }

    /** A tracker at HOME bound by this account: its device id. */
    private String own(String sn, String name, String extras) {
        // The position is reported before the add so the SN is known when it is bound; the bind
        // test shows an SN that never reported being refused.
        report(sn, HOME.latitude, HOME.longitude, extras);
        return add(accountId, sn, name);
    }

    /** Another account's tracker at AWAY, shared with this account. */
    private String shared(String name) {
        // The owner is a new account, so this account sees the device only through the
        // authorisation below.
        String owner = signUp(mobile());
        String sn = sn();
        report(sn, AWAY.latitude, AWAY.longitude, "");
        String deviceId = add(owner, sn, name);
        get("device?act=auth&accountId=" + owner + "&deviceId=" + deviceId + "&mobile=" + me);
        return deviceId;
    }

    /** A field of the server's gps answer (JSON). */
    private String server(String field, String query) {
        // toString of the JSON element keeps string quotes: a deviceName of Teddy comes back as
        // "\"Teddy\"".
        return get("gps?act=" + query + "&accountId=" + accountId).getAsJsonObject().get(field).toString();
    }

    /** The phone draws the window: the map loads. */
    private static <T extends Activity> T show(T activity) {
        View decor = activity.getWindow().getDecorView();
        // One bitmap of the decor's size serves all five draws.
        Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 5; i++) {
            decor.draw(new Canvas(frame));
            // Five frames 100 ms apart give the map time to lay out and load before the test looks
            // at its markers.
            idle(100);
        }
        return activity;
    }

    private static MainActivity_ main(int page) {
        // Page 0 holds the all-devices map and page 1 the device list, as the tests below use
        // them.
        MainActivity_ main = show(Robolectric.setupActivity(MainActivity_.class));
        ((ViewPager) main.findViewById(R.id.vpMain)).setCurrentItem(page);
        idle(500);
        return main;
    }

    private static Activity deviceMap(String deviceId) {
        // The device id travels as the "deviceId" extra the generated intent builder sets.
        return show(Robolectric.buildActivity(DeviceMapActivity_.class,
                DeviceMapActivity_.intent(context()).deviceId(deviceId).get()).setup().get());
    }

    private static Activity start(Class<? extends Activity> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** The phone's GPS reports until done (10 s at most). */
    private static void gpsUntil(BooleanSupplier done) {
        // Stops as soon as the condition holds or after 10 s of wall time; on timeout it returns
        // quietly and the later assertions fail.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            TestSupport.gps(22.53, 114.04);
            idle(200);
        }
    }

    private static void click(View view) {
        view.performClick();
        idle(300);
    }

    private static PopupWindow popup() {
        // Always the most recently shown popup, so a stale one may still be returned after it
        // closed.
        return shadowOf(context()).getLatestPopupWindow();
    }

    private static View inPopup(int id) {
        return popup().getContentView().findViewById(id);
    }

    private static void option(Activity map, int id) {
        // Opens the map's options popup, then clicks the option inside it.
        click(map.findViewById(R.id.btnPopupWindow));
        click(inPopup(id));
    }

    /** `from` started that activity for that device. */
    private static Intent assertOpens(Class<? extends Activity> expected, String deviceId, Activity from) {
        // Each call consumes one started intent, so consecutive calls check consecutive starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        assertEquals(deviceId, intent.getStringExtra("deviceId"));
        return intent;
    }

    private static View find(Object in, int id) {
        return in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
    }

    private static String text(Object in, int id) {
        return ((TextView) find(in, id)).getText().toString();
    }

    private static String icon(Object in, int id) {
        // Fails when the drawable was not created from a resource, since the id it reports is then
        // not a resource.
        int res = shadowOf(((ImageView) find(in, id)).getDrawable()).getCreatedFromResId();
        return context().getResources().getResourceEntryName(res);
    }

    private static void assertToast(int resId) {
        assertEquals(context().getString(resId), ShadowToast.getTextOfLatestToast());
    }

    private static List<LatLng> markers(Activity activity) {
        List<LatLng> at = new ArrayList<>();
        // Markers keep the map's own order, which the list assertions rely on.
        for (Marker marker : ((MapView) activity.findViewById(R.id.mapView)).getMap().getMapScreenMarkers()) {
            at.add(marker.getPosition());
        }
        return at;
    }

    /** A finger on the map where that place is drawn. */
    private static void tap(Activity activity, LatLng place) {
        // Drawing first lays the map out, so the projection turns the place into pixels on the
        // shown map.
        MapView map = (MapView) show(activity).findViewById(R.id.mapView);
        Point at = map.getMap().getProjection().toScreenLocation(place);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events share one timestamp and land 5 px above the projected point.
            map.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at.x, at.y - 5, 0));
        }
        // A second draw lets the map handle the tap and the activity start what it opens.
        show(activity);
    }

    /** Scans the SN on the bind guide; what it started then. */
    private static Intent scan(Activity guide, String sn) {
        click(guide.findViewById(R.id.btnAddDevice));
        // The scan button must start a zxing SCAN intent; the test answers it with the SN as
        // SCAN_RESULT.
        Intent scanner = shadowOf(guide).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
        shadowOf(guide).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", sn));
        idle(300);
        // Null when the SN was refused, otherwise the bind screen's intent.
        return shadowOf(guide).getNextStartedActivity();
    }

    /** Options → navigation → that app; the phone is located. */
    private static void navigate(Activity map, int app) {
        option(map, R.id.tv_navigation_to);
        click(inPopup(app));
        // Waits until the locating popup is replaced by another or closed, which happens once the
        // phone's position is known.
        gpsUntil(() -> !(popup() instanceof DeviceMapLocationningPopup) || !popup().isShowing());
    }

    // endregion

    @Test
    public void mainShowsTheAccountItsThreePagesAndItsMenu() {
        Activity main = main(0);
        assertEquals(me, text(main, R.id.tvAccountName));
        assertEquals(3, ((ViewPager) main.findViewById(R.id.vpMain)).getAdapter().getCount());

        // Each menu item must start its screen; assertStarted checks the intents in order.
        click(main.findViewById(R.id.tv_bind_device));
        assertStarted(DeviceBindGuideActivity_.class, main);
        click(main.findViewById(R.id.tv_settings));
        assertStarted(ConfigActivity_.class, main);
        click(main.findViewById(R.id.tv_modify_pwd));
        assertStarted(ModifyPwdActivity_.class, main);
    }

    @Test
    public void allDevicesMapShowsAMarkerPairPerDeviceRefreshesAndOpensTheTappedOne() {
        // Installed before any activity exists, so the refresh intervals they set up run on the
        // test clock.
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        String sn = sn();
        String bear = own(sn, "Bear", "");
        shared("Granny");
        // as a bind leaves it: no place yet
        AccountDeviceDao.getInstance(context()).save(AccountDevice.create(bear, "Bear", 1, "", sn, accountId));
        // logo above, name and time below; all on screen
        Activity main = main(0);
        // Two markers per device at its position, own devices before shared ones.
        assertEquals(Arrays.asList(HOME, HOME, AWAY, AWAY), markers(main));

        LatLng moved = new LatLng(22.541, 114.051);
        report(sn, moved.latitude, moved.longitude, "");
        // 61 s of scheduler time fires the map's timed refresh, which picks up the moved position.
        clock.advanceTimeBy(61, TimeUnit.SECONDS);
        idle(500);
        assertEquals(Arrays.asList(moved, moved, AWAY, AWAY), markers(main));

        tap(main, moved);
        // The tapped marker opens that device's map.
        assertOpens(DeviceMapActivity_.class, bear, main);
    }

    @Test
    public void withoutDevicesTheMapShowsMyPositionAndTheListItsEmptyView() {
        Activity main = main(0);
        // Waits until the phone's own marker appears, reported at 22.53, 114.04 by gpsUntil.
        gpsUntil(() -> !markers(main).isEmpty());
        // the phone's place, in AMap's coordinates
        assertEquals("[lat/lng: (22.527258,114.045079)]", markers(main).toString());

        ((ViewPager) main.findViewById(R.id.vpMain)).setCurrentItem(1);
        idle(500);
        // Page 1 with no devices shows the empty view for own devices and hides the shared group.
        assertEquals(View.VISIBLE, main.findViewById(R.id.llMyDevicesEmpty).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.llSharedDevicesGroup).getVisibility());
    }

    @Test
    public void deviceListShowsOwnAndSharedRowsWithAddressAndDistanceAndOpensMapOrInfo() {
        String bear = own(sn(), "Bear", "");
        shared("Granny");
        Activity main = main(1);
        ViewGroup mine = (ViewGroup) main.findViewById(R.id.llMyDevices);
        ViewGroup others = (ViewGroup) main.findViewById(R.id.llSharedDevices);
        // Waits until GPS gave a distance to the shared row and the own row finished its address
        // lookup.
        gpsUntil(() -> !text(others, R.id.tv_distance).isEmpty() && !text(mine, R.id.tv_address).isEmpty());

        assertEquals(1, mine.getChildCount());
        assertEquals(1, others.getChildCount());
        assertEquals("Bear", text(mine, R.id.tv_device_name));
        assertEquals("Granny", text(others, R.id.tv_device_name));
        // 1.5 and 3.6 km away; AMap's geocoding is out of reach
        assertEquals(context().getString(R.string.distance_km, 1), text(mine, R.id.tv_distance));
        assertEquals(context().getString(R.string.distance_km, 3), text(others, R.id.tv_distance));
        assertEquals(context().getString(R.string.address_obtain_error), text(mine, R.id.tv_address));

        // The row opens the device map, its logo the device info screen.
        click(mine.getChildAt(0));
        assertOpens(DeviceMapActivity_.class, bear, main);
        click(mine.findViewById(R.id.sdv_device_logo));
        assertOpens(DeviceEditActivity_.class, bear, main);
    }

    @Test
    public void aRowMadeAfterThePhonesFixShowsItsDistance() {
        LinearLayout rows = new LinearLayout(context());
        DeviceListItemShowHelper helper = DeviceListItemShowHelper.create(rows);
        // The phone's place is set before any row exists; rows built afterwards still get their
        // distance.
        helper.setPhoneLatLng(HOME);
        DeviceInfo info = new Gson().fromJson("{deviceId: '1', deviceName: 'Bear', lat: 22.55, lng: 114.07}", DeviceInfo.class);
        helper.showItemViews(Arrays.asList(AccountDevice.createFromNetModel(info)));
        idle(300);
        // From HOME to 22.55, 114.07 is shown as 2 whole kilometres.
        assertEquals(context().getString(R.string.distance_km, 2), text(rows, R.id.tv_distance));
    }

    @Test
    public void rowIconsFollowBatterySignalFrequencyAreaAndOnline() {
        // Battery values sit on both sides of each threshold: 19 gives level 1, 20 and 39 give 2,
        // up to 80 giving 5.
        int[] battery = {19, 20, 39, 40, 59, 60, 79, 80};
        int[] level = {1, 2, 2, 3, 3, 4, 4, 5};
        String[] ids = new String[battery.length];
        for (int i = 0; i < battery.length; i++) {
            // Only D7 reports a fix 31 minutes old, so only its row should be offline.
            String old = i == 7 ? "&time=" + (System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(31)) : "";
            // Signal levels run 1 to 5 and then 1 to 3 again by index modulo 5.
            ids[i] = own(sn(), "D" + i, "&battery=" + battery[i] + "&signal=" + (i % 5 + 1) + old);
        }
        String query = "gpsconfig?accountId=" + accountId + "&deviceId=";
        // D0 to D3 get modes 1 to 4; the rest keep the default, which the row check expects to be
        // FREQ[1].
        for (int mode = 1; mode <= 4; mode++) {
            get(query + ids[mode - 1] + "&act=freqSet&freqModel=" + mode);
        }
        get(query + ids[0] + "&act=areaAdd&lat=22.54&lng=114.05&radius=200&name=home");

        ViewGroup rows = (ViewGroup) main(1).findViewById(R.id.llMyDevices);
        assertEquals(battery.length, rows.getChildCount());
        for (int r = 0; r < rows.getChildCount(); r++) {
            View row = rows.getChildAt(r);
            // Rows may come in any order, so the index is read back from the name: "D3" gives 3.
            int i = Integer.parseInt(text(row, R.id.tv_device_name).substring(1));
            String item = "main_device_list_item_";
            assertEquals(item + "battery_" + level[i], icon(row, R.id.iv_battery_level));
            assertEquals(item + "signal_" + (i % 5 + 1), icon(row, R.id.iv_signal_level));
            assertEquals(item + "freq_" + FREQ[i < 4 ? i : 1], icon(row, R.id.iv_freq));
            assertEquals(item + (i == 0 ? "safe_area" : "safe_area_no"), icon(row, R.id.iv_safe_area));
            assertEquals(item + (i == 7 ? "line_offline" : "line_online"), icon(row, R.id.iv_online));
        }
    }

    @Test
    public void bindRefusesAnUnknownOrBoundSnAndBindsAFreeOneUnderItsName() {
        Activity guide = Robolectric.setupActivity(DeviceBindGuideActivity_.class);
        // An unknown SN starts nothing and shows error code 6.
        assertNull(scan(guide, "SN-NOWHERE"));
        assertToast(R.string.error_code_6);
        String sn = sn();
        report(sn, HOME.latitude, HOME.longitude, "");
        add(signUp(mobile()), sn, "Other");
        // An SN bound by another account starts nothing and shows error code 7.
        assertNull(scan(guide, sn));
        assertToast(R.string.error_code_7);

        sn = sn();
        report(sn, HOME.latitude, HOME.longitude, "");
        // The intent the guide started after a good scan is built into the bind screen.
        Activity edit = start(DeviceEditActivity_.class, scan(guide, sn));
        assertEquals(context().getString(R.string.device_bind), text(edit, R.id.tvTitle));
        assertEquals(sn, text(edit, R.id.tvDeviceSn));
        ((TextView) edit.findViewById(R.id.etDeviceName)).setText("Bear");
        click(edit.findViewById(R.id.btn_submit));
        assertToast(R.string.device_bind_success);
        assertTrue(edit.isFinishing());
        // The new device must appear in the server's list with its name before its SN.
        assertTrue(server("self", "list").matches(".*\"deviceName\":\"Bear\".*\"sn\":\"" + sn + "\".*"));
        assertEquals("Bear", AccountDeviceDao.getInstance(context()).getAccountDevices().get(0).getDeviceName());
    }

    @Test
    public void ownDeviceInfoTakesAFaceLogoByCameraOrAlbumUploadsItAndSavesTheName() throws Exception {
        String id = own(sn(), "Bear", "");
        Activity map = deviceMap(id);
        option(map, R.id.tv_device_info);
        // The edit screen was started from the map's options and is built from that intent.
        DeviceEditActivity edit = (DeviceEditActivity) start(DeviceEditActivity_.class, assertOpens(DeviceEditActivity_.class, id, map));
        String url = null;
        // Camera first, then album; each writes an 8×8 PNG to the file the app named in
        // EXTRA_OUTPUT.
        for (int way : new int[]{R.id.btn_face_logo_camera, R.id.btn_face_logo_photo_album}) {
            click(edit.findViewById(R.id.iv_open_camera_or_photo_album));
            click(inPopup(way));
            Intent request = shadowOf(edit).getNextStartedActivityForResult().intent;
            assertEquals(way == R.id.btn_face_logo_camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_GET_CONTENT, request.getAction());
            // the picture goes to the file the app named
            try (FileOutputStream out = new FileOutputStream(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            shadowOf(edit).receiveResult(request, Activity.RESULT_OK, null);
            idle(500);
            // Every upload must give a new address; on the first pass url is null, so the check
            // cannot fail.
            assertFalse(edit.getFaceLogo().equals(url));
            url = edit.getFaceLogo();
            // Uploaded logos are served under "files/" on the app's server_url.
            assertTrue(url, url.startsWith(context().getString(R.string.server_url) + "files/"));
            // the progress ring closed at 100
            assertEquals(View.GONE, edit.findViewById(R.id.cpvUploadFaceLogo).getVisibility());
        }
        // an album that answers with the picture's address and writes no file
        click(edit.findViewById(R.id.iv_open_camera_or_photo_album));
        click(inPopup(R.id.btn_face_logo_photo_album));
        Intent request = shadowOf(edit).getNextStartedActivityForResult().intent;
        Uri picture = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The content resolver serves the PNG for that address, so the app reads the picture from
        // it.
        shadowOf(context().getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(edit).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picture));
        idle(500);
        assertFalse(edit.getFaceLogo().equals(url));
        url = edit.getFaceLogo();

        ((TextView) edit.findViewById(R.id.etDeviceName)).setText("Teddy");
        click(edit.findViewById(R.id.btn_submit));
        assertToast(R.string.device_modify_success);
        assertTrue(edit.isFinishing());
        // Both fields keep their JSON quotes, so the expected string is the two quoted values
        // joined.
        String info = server("deviceName", "info&deviceId=" + id) + server("facelogo", "info&deviceId=" + id);
        assertEquals("\"Teddy\"\"" + url + "\"", info);
    }

    @Test
    public void unbindAfterConfirmingDropsTheDeviceAndClosesItsMap() {
        String id = own(sn(), "Bear", "");
        Activity map = deviceMap(id);
        option(map, R.id.tv_device_info);
        // The map starts the info screen for a result; the request is kept to hand the result
        // back.
        Intent request = shadowOf(map).getNextStartedActivityForResult().intent;
        Activity edit = start(DeviceEditActivity_.class, request);
        click(edit.findViewById(R.id.tv_unbind));
        click(inPopup(R.id.btn_confirm));
        assertTrue(edit.isFinishing());

        // The edit screen's result is delivered by hand, and on it the map finishes.
        shadowOf(map).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertTrue(map.isFinishing());
        // The device is gone both from the local database and from the server's list.
        assertNull(AccountDeviceDao.getInstance(context()).getAccountDevice(id));
        assertEquals("[]", server("self", "list"));
    }

    @Test
    public void deviceMapShowsTheDeviceRefreshesAndOpensItsOptions() {
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        String sn = sn();
        String id = own(sn, "Bear", "");
        Activity map = deviceMap(id);
        assertEquals("Bear", text(map, R.id.tvTitle));
        // on screen: the camera went to it
        assertEquals(Arrays.asList(HOME, HOME), markers(map));

        LatLng moved = new LatLng(22.5401, 114.0501);
        report(sn, moved.latitude, moved.longitude, "");
        // 120 s of scheduler time fires the map's refresh.
        clock.advanceTimeBy(120, TimeUnit.SECONDS);
        idle(500);
        assertEquals(Arrays.asList(moved, moved), markers(map));

        // Each option must start its screen for this device, checked one start at a time.
        option(map, R.id.tv_history_track);
        assertOpens(DeviceTrackActivity_.class, id, map);
        option(map, R.id.tv_safe_area);
        assertOpens(DeviceSafeAreaListActivity_.class, id, map);
        option(map, R.id.tv_authorization);
        assertOpens(AuthListActivity_.class, id, map);
        option(map, R.id.tv_device_info);
        assertOpens(DeviceEditActivity_.class, id, map);
    }

    @Test
    public void frequencyPopupTicksTheCurrentModeAndSetsTheChosenOne() {
        String id = own(sn(), "Bear", "");
        Activity map = deviceMap(id);
        int[] rows = {R.id.rl_freq_1, R.id.rl_freq_2, R.id.rl_freq_3, R.id.rl_freq_4};
        int[] ticks = {R.id.iv_freq_1, R.id.iv_freq_2, R.id.iv_freq_3, R.id.iv_freq_4};
        // The popup must first tick mode 2, the default frequency of a new device.
        int current = 2;
        // The order visits every mode, and each turn checks the tick left by the previous one.
        for (int mode : new int[]{3, 1, 4, 2}) {
            click(map.findViewById(R.id.ivRight));
            for (int i = 0; i < 4; i++) {
                assertEquals(i + 1 == current ? View.VISIBLE : View.GONE, inPopup(ticks[i]).getVisibility());
            }
            click(inPopup(rows[mode - 1]));
            // The frequency button's icon, the server and the local record must all show the
            // chosen mode.
            assertEquals("device_map_freq_" + FREQ[mode - 1] + "_selector", icon(map, R.id.ivRight));
            assertEquals(String.valueOf(mode), server("freqModel", "info&deviceId=" + id));
            assertEquals(mode, AccountDeviceDao.getInstance(context()).getAccountDevice(id).getFreqModel());
            current = mode;
        }
    }

    @Test
    public void aSharedDeviceIsReadOnlyAndRefusesFrequencyAreasAndAuthorization() {
        String id = shared("Granny");
        Activity map = deviceMap(id);
        // The frequency button is disabled for a device shared with this account.
        assertFalse(map.findViewById(R.id.ivRight).isEnabled());
        option(map, R.id.tv_safe_area);
        assertToast(R.string.can_not_show_safe_area);
        // Only a toast answers; nothing is started.
        assertNull(shadowOf(map).getNextStartedActivity());
        option(map, R.id.tv_authorization);
        assertToast(R.string.can_not_show_auth_manager);
        assertNull(shadowOf(map).getNextStartedActivity());

        option(map, R.id.tv_device_info);
        Activity info = start(DeviceEditActivity_.class, assertOpens(DeviceEditActivity_.class, id, map));
        // The info screen opens read-only: the name is disabled and unbind, submit and logo
        // picking are hidden.
        assertFalse(info.findViewById(R.id.etDeviceName).isEnabled());
        for (int hidden : new int[]{R.id.tv_unbind, R.id.btn_submit, R.id.iv_open_camera_or_photo_album}) {
            assertEquals(View.GONE, info.findViewById(hidden).getVisibility());
        }
    }

    @Test
    public void navigationOpensTheInstalledAppsRouteOrOffersItsDownload() {
        Activity map = deviceMap(own(sn(), "Bear", ""));
        // Only this navigation app's package is installed; the second choice below is not.
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(context().getPackageManager()).installPackage(amap);

        navigate(map, R.id.btn_amap);
        Intent route = shadowOf(map).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", route.getPackage());
        // The route's destination must be the device at HOME.
        assertTrue(route.getDataString(), route.getDataString().matches("amapuri://route/plan/\\?.*&dlat=22.54&dlon=114.05&.*"));

        navigate(map, R.id.btn_baidu_map);
        // An app that is not installed starts nothing and shows its install notice instead.
        assertNull(shadowOf(map).getNextStartedActivity());
        assertEquals(context().getString(R.string.no_install_map_info, context().getString(R.string.navi_baidu)),
                text(popup().getContentView(), R.id.tv_install_info));
        click(inPopup(R.id.btn_submit));
        // Confirming the notice opens its download page with ACTION_VIEW.
        Intent download = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://map.baidu.com/zt/client/index/", download.getDataString());
    }
}
