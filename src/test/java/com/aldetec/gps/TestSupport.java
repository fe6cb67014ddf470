package com.aldetec.gps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.aldetec.gps.db.dao.AccountDao;
import com.aldetec.gps.db.dao.AccountDeviceDao;
import com.aldetec.gps.db.dao.AuthDao;
import com.aldetec.gps.db.dao.DeviceSafeAreaDao;
import com.aldetec.gps.db.dao.JPushConfigDao;
import com.aldetec.gps.db.dao.PushMsgDao;
import com.aldetec.gps.db.dao.UserConfigDao;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import server.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the tests: the app's singletons outlive a test, so each test starts from empty tables.
 */
final class TestSupport {

    private TestSupport() {
    }

    private static PlatformServer server;

    /** The platform server's stand-in, where the app's server_url setting points; one for all tests. */
    static void server() {
        if (server == null) {
            server = PlatformServer.start(port(), null, null);
        }
    }

    /** A fresh server offering that newest app version. */
    static void restartServer(String newestVersion) {
        if (server != null) {
            server.stop();
        }
        server = PlatformServer.start(port(), newestVersion, null);
    }

    private static int port() {
        return Uri.parse(context().getString(R.string.server_url)).getPort();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void reset() {
        Context context = context();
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
        long end = System.currentTimeMillis() + millis;
        do {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        } while (System.currentTimeMillis() < end);
    }

    static void assertStarted(Class<? extends Activity> expected, Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }
}
