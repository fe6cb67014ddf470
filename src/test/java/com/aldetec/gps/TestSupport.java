/*
 * Shared steps for the Robolectric tests. One PlatformServer, on the port of the app's server_url
 * string, is started on first use and kept for every later test in the run; System.out is wrapped
 * beforehand so the verification codes the server prints are copied into a buffer that code()
 * searches. get() sends a request and returns the answer's data, failing unless its code is 0;
 * signUp and logIn build accounts from it. reset() empties the app's singleton stores, idle()
 * advances real time and the main looper's time together, and the remaining helpers register a
 * MediaStore provider, send a tracker report and simulate a GPS fix.
 */
package com.aldetec.gps;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;

import com.aldetec.gps.db.dao.AccountDao;
import com.aldetec.gps.db.dao.AccountDeviceDao;
import com.aldetec.gps.db.dao.AuthDao;
import com.aldetec.gps.db.dao.DeviceSafeAreaDao;
import com.aldetec.gps.db.dao.JPushConfigDao;
import com.aldetec.gps.db.dao.PushMsgDao;
import com.aldetec.gps.db.dao.UserConfigDao;
import com.aldetec.gps.push.PushAliasSetter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.time.Duration;

import server.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the tests: the app's singletons outlive a test, so each test starts from empty tables.
 */
final class TestSupport {

    /**
     * Static helpers only; never instantiated.
     */
    private TestSupport() {
    }

    /**
     * Null until the first server() or restartServer() call and again after stopServer(); static,
     * so it is shared by every test class in the run.
     */
    private static PlatformServer server;

    /**
     * Grows for the whole run and is never cleared; code() therefore finds the newest matching
     * line, not only lines from the current test.
     */
    private static final ByteArrayOutputStream console = new ByteArrayOutputStream();

    /** The platform server's stand-in, where the app's server_url setting points; one for all tests. */
    static void server() {
        // Starts the server lazily, once; later calls reuse it.
        if (server == null) {
            restartServer(null);
        }
    }

    /** The stand-in's SMS gateway prints "mobile code": a copy of the console to read the codes. */
    private static class Console extends PrintStream {
        Console(PrintStream out) {
            // Autoflush, so each println reaches the real console at once.
            super(out, true);
        }

        @Override
        public void write(byte[] buf, int off, int len) {
            // Output still goes to the real console; the copy is made under the same lock code()
            // reads with, so a read never sees a half-copied write.
            super.write(buf, off, len);
            synchronized (console) {
                console.write(buf, off, len);
            }
        }
    }

    /** The last verification code sent to that mobile. */
    static String code(String mobile) {
        // Stays null when no line starts with the mobile followed by a space.
        String code = null;
        synchronized (console) {
            // Every line is checked and the last match wins: for mobile M, lines "M 1111" then "M
            // 2222" give "2222".
            for (String line : console.toString().split("\n")) {
                if (line.startsWith(mobile + " ")) {
                    // Takes what follows the mobile and its space; trim() also drops a trailing
                    // carriage return.
                    code = line.substring(mobile.length() + 1).trim();
                }
            }
        }
        return code;
    }

    /** A GET to the server, as curl would send it; returns the answer's data. */
    static JsonElement get(String pathAndQuery) {
        try {
            // The path and query are appended as given, so callers must URL-encode values
            // themselves.
            URL url = new URL(context().getString(R.string.server_url) + pathAndQuery);
            try (InputStream in = url.openStream()) {
                JsonObject answer = new JsonParser().parse(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
                // Any code other than 0 fails the test, with the whole answer as message, so this
                // helper cannot be used to observe a refusal.
                assertEquals(answer.toString(), 0, answer.get("code").getAsInt());
                return answer.get("data");
            }
        } catch (IOException e) {
            // Rethrown unchecked so the helpers and tests need not declare IOException.
            throw new IllegalStateException(e);
        }
    }

    /** Registers the mobile on the server (password abc123); returns its account id. */
    static String signUp(String mobile) {
        // The vcode request returns a serial and makes the server print the code, which
        // code(mobile) reads back immediately; both go into the registration request.
        String serial = get("vcode?act=reg&mobile=" + mobile).getAsJsonObject().get("serial").getAsString();
        return get("account?act=reg&mobile=" + mobile + "&serial=" + serial + "&vcode=" + code(mobile) + "&pwd=abc123")
                .getAsJsonObject().get("accountId").getAsString();
    }

    /** Registers the mobile and stores it as the app's account, as a login does. */
    static String logIn(String mobile) {
        String accountId = signUp(mobile);
        // Only the local account row is written; no login screen or login request is involved.
        AccountDao.getInstance(context()).add(accountId, mobile);
        return accountId;
    }

    /** A fresh server offering that newest app version. */
    static void restartServer(String newestVersion) {
        // The old server is stopped first so its port is free for the new one.
        stopServer();
        // System.out is wrapped only once; wrapping again would copy every line into the buffer
        // twice.
        if (!(System.out instanceof Console)) {
            System.setOut(new Console(System.out));
        }
        // The port comes from server_url so the app's own requests reach this server.
        server = PlatformServer.start(port(), newestVersion, null);
    }

    static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    private static int port() {
        // Uri.getPort() gives -1 when server_url names no port.
        return Uri.parse(context().getString(R.string.server_url)).getPort();
    }

    static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    static void reset() {
        Context context = context();
        // The push alias and the in-memory account are cleared along with the tables.
        PushAliasSetter.getInstance(context).clearAlias();
        AccountUtils.getInstance().clean();
        AccountDao.getInstance(context).clean();
        AccountDeviceDao.getInstance(context).clean();
        DeviceSafeAreaDao.getInstance(context).clean();
        JPushConfigDao.getInstance(context).clean();
        PushMsgDao.getInstance(context).clean();
        UserConfigDao.getInstance(context).clean();
        AuthDao.getInstance(context).clean();
    }

    /** Lets real time and the main looper's time pass together, so answers from io threads arrive. */
    static void idle(long millis) {
        // Deadline in wall-clock time; the loop body runs at least once even for 0.
        long end = System.currentTimeMillis() + millis;
        do {
            try {
                // Each round sleeps 10 ms for background threads, then advances the main looper by
                // 10 ms so callbacks and delayed messages now due run; idle(50) gives about five
                // rounds.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        } while (System.currentTimeMillis() < end);
    }

    static void assertStarted(Class<? extends Activity> expected, Activity from) {
        // Consumes the next started intent, so a second call checks the one started after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    /** The phone's MediaStore as far as Android's scan of a camera's output file needs it. */
    public static class MediaStoreStandIn extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Any call gets back a Bundle whose EXTRA_STREAM is a file Uri made from arg taken as
            // a path; method and extras are ignored.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Nothing is stored: queries return null, and inserts, deletes and updates change
            // nothing.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    static void mediaStore() {
        // Registers the provider under MediaStore's authority so resolver calls to that authority
        // reach it; tests call this before code that scans a camera file.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    /** A tracker reports its place (extras: "&battery=..&signal=..&time=.."). */
    static void report(String sn, double lat, double lng, String extras) {
        get("report?sn=" + sn + "&lat=" + lat + "&lng=" + lng + extras);
    }

    /** A fix of the phone's GPS. */
    static void gps(double lat, double lng) {
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled before the fix is simulated so that listeners registered for GPS
        // receive it.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        // Both wall-clock and elapsed-realtime timestamps are set to now, so the fix is current by
        // either clock.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(location);
    }
}
