/*
 * Drives the app's message, track, safe-area, authorization and about screens against the server
 * from TestSupport, and checks both what the screens show and what the server then holds. Most
 * tests log in a mobile no other test uses and bind a tracker through bind(), which reports the
 * tracker, adds it for the account and saves its info locally; the server's data outlives each
 * test, and only the local tables are emptied. Screens are opened with a device id extra, driven
 * by clicks, typing and touch events, and given time through idle so answers from background
 * threads reach the main looper. Two tests check MarkerSample's overlap rule and WheelDatePicker's
 * ranges without a server.
 */
package com.aldetec.gps;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldetec.gps.db.dao.AccountDeviceDao;
import com.aldetec.gps.db.model.AccountDevice;
import com.aldetec.gps.net.model.DeviceInfo;
import com.aldetec.gps.net.model.Msg;
import com.aldetec.gps.view.about.AboutActivity_;
import com.aldetec.gps.view.config.ConfigActivity_;
import com.aldetec.gps.view.devcie.auth.AuthAddActivity_;
import com.aldetec.gps.view.devcie.auth.AuthListActivity_;
import com.aldetec.gps.view.device.map.DeviceMapActivity_;
import com.aldetec.gps.view.device.safearea.DeviceSafeAreaEditActivity;
import com.aldetec.gps.view.device.safearea.DeviceSafeAreaEditActivity_;
import com.aldetec.gps.view.device.safearea.DeviceSafeAreaListActivity_;
import com.aldetec.gps.view.device.track.DeviceTrackActivity_;
import com.aldetec.gps.view.device.track.DeviceTrackPresenter;
import com.aldetec.gps.view.device.track.IDeviceTrackView;
import com.aldetec.gps.view.device.track.MarkerSample;
import com.aldetec.gps.view.main.MainActivity_;
import com.aldetec.gps.view.main.msglist.IMsgListView;
import com.aldetec.gps.view.main.msglist.MsgListPresenter;
import com.aldetec.gps.view.welcome.WelcomeActivity_;
import com.aldetec.gps.widget.WheelDatePicker;
import com.aldetec.gps.widget.wheel.WheelView;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static com.aldetec.gps.TestSupport.assertStarted;
import static com.aldetec.gps.TestSupport.context;
import static com.aldetec.gps.TestSupport.get;
import static com.aldetec.gps.TestSupport.idle;
import static com.aldetec.gps.TestSupport.logIn;
import static com.aldetec.gps.TestSupport.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages, track, safe areas, authorization, about, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class TrackerDataTest {

    /**
     * Milliseconds in a day; now - now % DAY gives the start of the current UTC day.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Before
    public void setUp() {
        // The server is started at most once per run and keeps its data, so each test uses its own
        // mobile and serial number.
        TestSupport.server();
        TestSupport.reset();
    }

    // region steps

    /** A tracker that reported once, bound by the account on the server and stored as the device list stores it. */
    private static String bind(String accountId, String sn, double lat, double lng, long time) {
        // Reporting first makes the serial known to the server; the place reported here is what
        // the device info, and later the default safe-area centre, carry.
        report(sn, lat, lng, time);
        get("device?act=check&accountId=" + accountId + "&sn=" + sn);
        // Adds the device with the name "bear" and an empty face logo, and takes the new device id
        // from the answer.
        String deviceId = get("device?act=add&accountId=" + accountId + "&sn=" + sn + "&deviceName=bear&facelogo=")
                .getAsJsonObject().get("deviceId").getAsString();
        DeviceInfo info = new Gson().fromJson(get("gps?act=info&accountId=" + accountId + "&deviceId=" + deviceId), DeviceInfo.class);
        // Saved as the device list saves it, so screens reading AccountDeviceDao find the device.
        AccountDeviceDao.getInstance(context()).save(AccountDevice.createFromNetModel(info));
        return deviceId;
    }

    private static void report(String sn, double lat, double lng, long time) {
        get("report?sn=" + sn + "&lat=" + lat + "&lng=" + lng + "&time=" + time);
    }

    private static void alarm(String sn, int type, String title, long time) {
        get("report?sn=" + sn + "&lat=22.5&lng=114.0&time=" + time + "&alarmType=" + type + "&alarmTitle=" + title + "&alarmMsg=m");
    }

    private static String encode(String text) {
        try {
            // Encodes the non-ASCII area names used in query strings.
            return URLEncoder.encode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void click(View view) {
        view.performClick();
        // Gives each click 300 ms for any request it sends and the answer that follows.
        idle(300);
    }

    private static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** A finger put down and lifted at a point of the view (fractions of its size), on a drawn window (the map loads when drawn). */
    private static void tap(View view, float fx, float fy) {
        View root = view.getRootView();
        // Drawing the whole window needs a laid-out root; a width or height of 0 would make
        // createBitmap throw.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        idle(100);
        int[] at = new int[2];
        // The view's offset in the window, because the root takes window coordinates: a 400×400
        // view at (0, 100) tapped at 0.25, 0.25 gets the point (100, 200).
        view.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events carry the same down time, so they form a single gesture.
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    at[0] + view.getWidth() * fx, at[1] + view.getHeight() * fy, 0);
            root.dispatchTouchEvent(event);
            event.recycle();
            idle(50);
        }
        // Further waiting so that whatever the lifted finger triggers can finish.
        idle(400);
    }

    private static void assertToast(int resId) {
        // Compares only the newest toast, so the assertion must follow the action that shows it.
        assertEquals(context().getString(resId), ShadowToast.getTextOfLatestToast());
    }

    /** Opens the activity the other one started. */
    private static Activity next(Activity from, Class<? extends Activity> expected) {
        // Consumes the started intent and builds the activity from it, so its extras reach the new
        // screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle(300);
        return activity;
    }

    private static View row(Activity activity, int listId, int position) {
        idle(100);
        // Only rows that are laid out have holders; for any other position this throws
        // NullPointerException.
        return ((RecyclerView) activity.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> cls, String deviceId) {
        // The screens receive the device through the "deviceId" extra.
        ActivityController<T> controller = Robolectric.buildActivity(cls, new Intent(context(), cls).putExtra("deviceId", deviceId)).setup();
        idle(300);
        return controller;
    }

    private static void back(ActivityController<?> controller) {
        // Pausing and resuming mimics returning from a child screen, so a list that reloads on
        // resume fetches again.
        controller.pause().resume();
        idle(300);
    }

    private static List<String> titles(List<Msg> msgs) {
        List<String> titles = new ArrayList<>();
        for (Msg msg : msgs) {
            titles.add(msg.alarmTitle);
        }
        return titles;
    }

    /** "A" + from down to "A" + to. */
    private static List<String> titles(int from, int to) {
        List<String> titles = new ArrayList<>();
        // Counts down, both ends included: titles(23, 14) gives A23 to A14, ten titles.
        for (int i = from; i >= to; i--) {
            titles.add("A" + i);
        }
        return titles;
    }

    // endregion

    @Test
    public void messagesShowEmptyThenRefreshLoadMoreAtTheEndAndOpenTheMapForTypes1And3Only() {
        // A fresh mobile on the server, stored locally as logged in.
        String accountId = logIn("13700000001");
        String deviceId = bind(accountId, "SN5001", 22.5, 114.0, 1000);
        Activity main = Robolectric.setupActivity(MainActivity_.class);
        ((ViewPager) main.findViewById(R.id.vpMain)).setCurrentItem(2, false);
        // Page 2 of the main pager holds the message list.
        idle(300);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rvlmMsg);
        // Before any alarm, the list is empty and the empty view is shown.
        assertEquals(View.VISIBLE, main.findViewById(R.id.emptyView).getVisibility());
        // the same adapter again: the list's observer moves with it, and is not registered twice
        list.setAdapter(list.getAdapter());

        for (int i = 1; i <= 12; i++) {
            // Types cycle as i % 3 + 1, so A1 is type 2, A2 type 3 and A3 type 1; times 2001 to
            // 2012 make A12 the newest.
            alarm("SN5001", i % 3 + 1, "A" + i, 2000 + i);
        }
        // The pull listener is read from the layout's private field and called directly instead of
        // simulating a swipe.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(main.findViewById(R.id.srlMsg), "mListener");
        pull.onRefresh();
        idle(300);
        assertEquals(View.GONE, main.findViewById(R.id.emptyView).getVisibility());
        // One page of ten messages plus the footer row.
        assertEquals("ten and the foot", 11, list.getAdapter().getItemCount());

        list.smoothScrollToPosition(10);
        // Reaching the footer loads the last two alarms: 12 messages plus the footer make 13.
        idle(1000);
        assertEquals(13, list.getAdapter().getItemCount());

        // a newer alarm of type 2 takes the first row, which showed a type 1 alarm before
        alarm("SN5001", 2, "battery", 3000);
        // Back at the top, so row 0 is laid out when it is read.
        list.scrollToPosition(0);
        pull.onRefresh();
        idle(300);
        assertEquals("battery", text(row(main, R.id.rvlmMsg, 0), R.id.tv_title));
        click(row(main, R.id.rvlmMsg, 0));
        // A type 2 row opens nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        // A12 is type 1 (12 % 3 + 1 = 1); its row opens the map for the bound device.
        assertEquals("A12", text(row(main, R.id.rvlmMsg, 1), R.id.tv_title));
        click(row(main, R.id.rvlmMsg, 1));
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceMapActivity_.class.getName(), map.getComponent().getClassName());
        assertEquals(deviceId, map.getStringExtra("deviceId"));
    }

    @Test
    public void messagePagesFollowEachOtherAndAPartPageIsFetchedAgainNotRepeated() {
        // 23 alarms of type 1, A1 oldest and A23 newest.
        String accountId = logIn("13700000002");
        bind(accountId, "SN5002", 22.5, 114.0, 1000);
        for (int i = 1; i <= 23; i++) {
            alarm("SN5002", 1, "A" + i, 2000 + i);
        }
        List<List<Msg>> shown = new ArrayList<>();
        // A recording view: every list the presenter hands over is kept, and the last one is what
        // the screen would show.
        MsgListPresenter presenter = new MsgListPresenter(context(), new IMsgListView() {
            @Override
            public void stopRefresh() {
            }

            @Override
            public void setMsgList(List<Msg> msgList) {
                shown.add(msgList);
            }
        });
        presenter.loadHistory();
        idle(300);
        // The first page is the ten newest alarms.
        assertEquals(titles(23, 14), titles(shown.get(shown.size() - 1)));
        presenter.loadMoreHistory();
        idle(300);
        // The second page is appended after the first, for twenty alarms.
        assertEquals(titles(23, 4), titles(shown.get(shown.size() - 1)));
        presenter.loadMoreHistory();
        idle(300);
        // The first of these calls brings the three-item last page; the second asks for that page
        // again.
        presenter.loadMoreHistory();
        idle(300);
        // Asking for the partial page again replaces it instead of appending it twice, so the list
        // still ends at A1 with 23 titles.
        assertEquals("the last part page asked again", titles(23, 1), titles(shown.get(shown.size() - 1)));

        presenter.loadHistory();
        idle(300);
        // A refresh starts again at page 1.
        assertEquals(titles(23, 14), titles(shown.get(shown.size() - 1)));
        presenter.loadMoreHistory();
        idle(300);
        assertEquals("page 2 follows a refresh", titles(23, 4), titles(shown.get(shown.size() - 1)));
    }

    @Test
    public void trackShowsTheDaysPointsAndStepsBackAndForthButNotPastToday() {
        String accountId = logIn("13700000003");
        long now = System.currentTimeMillis();
        // For example, now = 1.5 × DAY gives dayStart = DAY.
        long dayStart = now - now % DAY;
        String deviceId = bind(accountId, "SN5003", 22.5, 114.0, dayStart);
        // Only 0.0001 degrees from the start point, close enough for its marker to overlap the
        // start's; the two later points are far enough apart to stay separate.
        report("SN5003", 22.5001, 114.0, dayStart + (now - dayStart) / 3);
        report("SN5003", 22.502, 114.0, dayStart + (now - dayStart) * 2 / 3);
        report("SN5003", 22.504, 114.0, now);
        Activity track = open(DeviceTrackActivity_.class, deviceId).get();
        // The map and, below, the presenter are private fields, read and replaced by reflection.
        AMap map = ReflectionHelpers.getField(track, "aMap");
        List<Boolean> onMainThread = new ArrayList<>();
        // Replaced after the first load, so only the two day changes below are recorded, each
        // noting whether reqTrack ran on the main looper.
        ReflectionHelpers.setField(track, "deviceTrackPresenter", new DeviceTrackPresenter(track, (IDeviceTrackView) track) {
            @Override
            public void reqTrack(String deviceId, Long milliseconds) {
                onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
                super.reqTrack(deviceId, milliseconds);
            }
        });
        List<Float> zIndexes = new ArrayList<>();
        for (Marker marker : map.getMapScreenMarkers()) {
            zIndexes.add(marker.getZIndex());
        }
        Collections.sort(zIndexes);
        // start (1) and end (2), one route marker (0) between: the point close to the start merged into it; each with its time
        assertEquals(Arrays.asList(0f, 0f, 1f, 1f, 2f, 2f), zIndexes);
        assertEquals(context().getString(R.string.today), text(track.getWindow().getDecorView(), R.id.tvDay));
        // The next-day button is disabled on today, so no future day can be asked for.
        assertFalse(track.findViewById(R.id.btn_day_next).isEnabled());

        click(track, R.id.btn_day_prev);
        // Extra time for the day's track request and its answer.
        idle(800);
        String yesterday = text(track.getWindow().getDecorView(), R.id.tvDay);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        // The label is yesterday in the local calendar, in TimeUtils' date format.
        assertEquals(TimeUtils.getTimeYYYY_MM_DD(day.getTimeInMillis()), yesterday);
        // A day without points shows a toast naming that day and leaves the map without markers.
        assertEquals(context().getString(R.string.track_empty_info, yesterday), ShadowToast.getTextOfLatestToast());
        assertTrue(map.getMapScreenMarkers().isEmpty());
        assertTrue(track.findViewById(R.id.btn_day_next).isEnabled());

        click(track, R.id.btn_day_next);
        idle(800);
        assertEquals(context().getString(R.string.today), text(track.getWindow().getDecorView(), R.id.tvDay));
        assertFalse(track.findViewById(R.id.btn_day_next).isEnabled());
        // Stepping back to today draws the same six markers again.
        assertEquals(6, map.getMapScreenMarkers().size());
        assertEquals("each day is asked for on the main thread", Arrays.asList(true, true), onMainThread);
    }

    @Test
    public void trackPointsMergeWhileTheirMarkersOverlap() {
        // A marker of size 64 at screen point (100, 100).
        MarkerSample start = new MarkerSample(0, new LatLng(22.5, 114.0), new Point(100, 100), 64);
        // Offsets of +31 and −32 on both axes, or none, count as overlapping; the first arguments
        // differ and the LatLng is the same, so the screen points decide.
        for (Point close : new Point[]{new Point(131, 131), new Point(68, 68), new Point(100, 100)}) {
            assertTrue(close.toString(), new MarkerSample(1, new LatLng(22.5, 114.0), close, 64).equals(start));
        }
        // Offsets of +32 or −33 on one axis, or a distant point, do not overlap.
        for (Point apart : new Point[]{new Point(132, 100), new Point(100, 67), new Point(300, 300)}) {
            assertFalse(apart.toString(), new MarkerSample(1, new LatLng(22.5, 114.0), apart, 64).equals(start));
        }
    }

    @Test
    public void dateWheelOffersNoFutureDayAndTheDaysOfTheChosenMonth() {
        WheelDatePicker picker = (WheelDatePicker) LayoutInflater.from(context())
                .inflate(R.layout.device_track_date_picker, null).findViewById(R.id.datePicker);
        // The month and day wheels are taken by child position, so the order of the picker's
        // children matters.
        WheelView months = (WheelView) picker.getChildAt(3);
        WheelView days = (WheelView) picker.getChildAt(5);
        Calendar today = Calendar.getInstance();
        picker.setTime(today.getTimeInMillis());
        // In the current year the months stop at this month, e.g. five in May, and the days stop
        // at today.
        assertEquals("this year's months end at this month", today.get(Calendar.MONTH) + 1, months.getViewAdapter().getItemsCount());
        assertEquals("this month's days end today", today.get(Calendar.DAY_OF_MONTH), days.getViewAdapter().getItemsCount());

        // A date in the future is pulled back to today.
        picker.setTime(today.get(Calendar.YEAR) + 1, 1, 1);
        assertEquals(Arrays.asList(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)),
                Arrays.asList(picker.getYear(), picker.getMonth(), picker.getDay()));

        // made in code, without the layout's attributes (no background)
        new WheelDatePicker(context());

        // Year, month and its day count: leap February 29, common February 28, April 30, January
        // 31.
        int[][] monthDays = {{2024, 2, 29}, {2023, 2, 28}, {2023, 4, 30}, {2023, 1, 31}};
        for (int[] month : monthDays) {
            picker.setTime(month[0], month[1], 31);
            // Asking for day 31 leaves as many days as the month has and sets the day to the last
            // of them.
            assertEquals(month[0] + "-" + month[1], month[2], days.getViewAdapter().getItemsCount());
            assertEquals(month[2], picker.getDay());
        }
    }

    @Test
    public void safeAreasAreAddedModifiedAndDeleted() {
        String accountId = logIn("13700000004");
        String deviceId = bind(accountId, "SN5004", 22.54, 114.05, 1000);
        // The controller is kept so the list can be paused and resumed after each child screen
        // closes.
        ActivityController<DeviceSafeAreaListActivity_> controller = open(DeviceSafeAreaListActivity_.class, deviceId);
        Activity list = controller.get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.llEmptySafeArea).getVisibility());

        // The right-hand icon opens the add screen.
        click(list, R.id.ivRight);
        Activity add = next(list, DeviceSafeAreaEditActivity_.class);
        // Submitting without a name shows a toast and keeps the screen open.
        click(add, R.id.btn_submit);
        assertToast(R.string.need_area_name);
        type(add, R.id.etAreaName, "我家");
        type(add, R.id.etRadius, "800");
        click(add, R.id.btn_submit);
        // A successful add closes the screen.
        assertTrue(add.isFinishing());
        JsonObject area = get("gpsconfig?act=areaList&accountId=" + accountId + "&deviceId=" + deviceId)
                .getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("the device's place is the default centre", Arrays.asList("我家", 22.54, 114.05, 800),
                Arrays.asList(area.get("name").getAsString(), area.get("lat").getAsDouble(), area.get("lng").getAsDouble(), area.get("radius").getAsInt()));

        // The resumed list fetches again and now shows the new area.
        back(controller);
        View row = row(list, R.id.rvSafeArea, 0);
        assertEquals("我家", text(row, R.id.tv_safe_area_name));
        // The radius appears through the safe_area_radius string.
        assertEquals(context().getString(R.string.safe_area_radius, 800), text(row, R.id.tv_safe_area_radius));
        click(row);
        Activity modify = next(list, DeviceSafeAreaEditActivity_.class);
        // The modify screen opens filled in with the stored name.
        assertEquals("我家", text(modify.getWindow().getDecorView(), R.id.etAreaName));
        type(modify, R.id.etAreaName, "公司");
        type(modify, R.id.etRadius, "300");
        // A tap in the map's upper-left quarter moves the centre there, north-west of the old
        // centre.
        tap(modify.findViewById(R.id.mapView), 0.25f, 0.25f);
        click(modify, R.id.btn_submit);
        assertTrue(modify.isFinishing());
        area = get("gpsconfig?act=areaList&accountId=" + accountId + "&deviceId=" + deviceId)
                .getAsJsonArray().get(0).getAsJsonObject();
        assertTrue("the place tapped, north-west of the old centre: " + area,
                area.get("lat").getAsDouble() > 22.54 && area.get("lng").getAsDouble() < 114.05);

        back(controller);
        row = row(list, R.id.rvSafeArea, 0);
        assertEquals("公司", text(row, R.id.tv_safe_area_name));
        assertEquals(context().getString(R.string.safe_area_radius, 300), text(row, R.id.tv_safe_area_radius));
        click(row);
        Activity delete = next(list, DeviceSafeAreaEditActivity_.class);
        // Deleting from the edit screen closes it and removes the area on the server.
        click(delete, R.id.btn_delete);
        assertTrue(delete.isFinishing());
        assertEquals(0, get("gpsconfig?act=areaList&accountId=" + accountId + "&deviceId=" + deviceId).getAsJsonArray().size());

        back(controller);
        // With no areas left, the empty placeholder returns.
        assertEquals(View.VISIBLE, list.findViewById(R.id.llEmptySafeArea).getVisibility());
    }

    @Test
    public void areaListHidesAddAtFiveAreasAndPicksTheIconByName() {
        String accountId = logIn("13700000005");
        String deviceId = bind(accountId, "SN5005", 22.54, 114.05, 1000);
        String[] names = {"我家", "公司", "学校", "老家", "公司宿舍"};
        int[] icons = {R.drawable.device_safe_area_logo_home, R.drawable.device_safe_area_logo_company,
                R.drawable.device_safe_area_logo_other, R.drawable.device_safe_area_logo_home, R.drawable.device_safe_area_logo_company};
        // Four areas are added straight on the server before the list is opened.
        for (int i = 0; i < 4; i++) {
            get("gpsconfig?act=areaAdd&accountId=" + accountId + "&deviceId=" + deviceId + "&lat=22.5&lng=114.0&radius=500&name=" + encode(names[i]));
        }
        ActivityController<DeviceSafeAreaListActivity_> controller = open(DeviceSafeAreaListActivity_.class, deviceId);
        Activity list = controller.get();
        // Below five areas, the add icon is shown.
        assertEquals(View.VISIBLE, list.findViewById(R.id.ivRight).getVisibility());

        get("gpsconfig?act=areaAdd&accountId=" + accountId + "&deviceId=" + deviceId + "&lat=22.5&lng=114.0&radius=500&name=" + encode(names[4]));
        // After the fifth area, the resumed list hides the add icon.
        back(controller);
        assertEquals(View.GONE, list.findViewById(R.id.ivRight).getVisibility());
        for (int i = 0; i < names.length; i++) {
            View row = row(list, R.id.rvSafeArea, i);
            assertEquals(names[i], text(row, R.id.tv_safe_area_name));
            ImageView icon = (ImageView) row.findViewById(R.id.iv_safe_area_logo);
            // Each row's icon is checked by the resource its drawable was created from: the fourth
            // name gets the home icon like the first, the fifth the company icon like the second.
            assertEquals(names[i], icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }

        // a sixth, from a list shown before the fifth was added: the server refuses it
        DeviceSafeAreaEditActivity.startAdd(list, deviceId);
        Activity add = next(list, DeviceSafeAreaEditActivity_.class);
        type(add, R.id.etAreaName, "超市");
        click(add, R.id.btn_submit);
        // The server's refusal shows the error_code_9 string, and the screen stays open.
        assertToast(R.string.error_code_9);
        assertFalse(add.isFinishing());
    }

    @Test
    public void authorizationAddsAMobileThatThenSeesTheDeviceAsSharedAndDeletesIt() {
        String accountId = logIn("13700000006");
        // The friend exists only on the server; nothing about it is stored locally.
        String friendId = signUp("13700000007");
        String deviceId = bind(accountId, "SN5006", 22.54, 114.05, 1000);
        Activity list = open(AuthListActivity_.class, deviceId).get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.llEmptyInfo).getVisibility());

        click(list, R.id.iv_right);
        Activity add = next(list, AuthAddActivity_.class);
        // Submitting without a mobile shows a toast.
        click(add, R.id.btn_submit);
        assertToast(R.string.need_mobile);
        type(add, R.id.etMobile, "13700000007");
        click(add, R.id.btn_submit);
        assertToast(R.string.auth_success);
        assertTrue(add.isFinishing());
        // The friend's device list now lists this device under "share", with deviceType 2.
        JsonArray shared = get("gps?act=list&accountId=" + friendId).getAsJsonObject().getAsJsonArray("share");
        assertEquals(deviceId, shared.get(0).getAsJsonObject().get("deviceId").getAsString());
        assertEquals(2, shared.get(0).getAsJsonObject().get("deviceType").getAsInt());

        // A new list screen, not a resumed one, shows the new authorization.
        list = open(AuthListActivity_.class, deviceId).get();
        View row = row(list, R.id.rvAuthList, 0);
        assertEquals("13700000007", text(row, R.id.tv_auth_name));
        // Each row has its own delete button; afterwards the list is empty at once and the server
        // no longer shares the device on either account.
        click(row.findViewById(R.id.btn_delete));
        assertEquals(View.VISIBLE, list.findViewById(R.id.llEmptyInfo).getVisibility());
        assertEquals(0, get("device?act=authList&accountId=" + accountId + "&deviceId=" + deviceId)
                .getAsJsonObject().getAsJsonArray("list").size());
        assertEquals(0, get("gps?act=list&accountId=" + friendId).getAsJsonObject().getAsJsonArray("share").size());
    }

    @Test
    public void authorizationListShowsTheServersRefusal() {
        logIn("13700000009");
        // An unknown device id makes the server refuse the app's request with code 8.
        open(AuthListActivity_.class, "no-such-device");
        // The screen shows the error_code_8 string for that refusal.
        assertToast(R.string.error_code_8);
    }

    @Test
    public void aboutFromSettingsShowsTheAppsVersionAndTheWelcomePagesAgain() throws Exception {
        logIn("13700000008");
        // Settings are opened with an account already logged in.
        Activity config = Robolectric.setupActivity(ConfigActivity_.class);
        click(config, R.id.rl_about);
        Activity about = next(config, AboutActivity_.class);
        // The expected text uses the versionName of the installed package.
        String version = context().getPackageManager().getPackageInfo(context().getPackageName(), 0).versionName;
        assertEquals(context().getString(R.string.version, version), text(about.getWindow().getDecorView(), R.id.tvVersion));

        click(about, R.id.rlWelcome);
        // The welcome row starts the welcome pages again.
        assertStarted(WelcomeActivity_.class, about);
    }
}
