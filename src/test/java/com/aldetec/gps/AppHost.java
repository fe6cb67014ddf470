/*
 * Runs the app inside Robolectric as an interactive session driven by standard input, beside the
 * server started at the port of the app's server_url. `main` turns its optional arguments into
 * system properties and runs this class through JUnitCore, whose single test grants every
 * requested permission, launches the launcher activity and then executes one whitespace-split
 * command per input line. Activities the app starts are kept on a stack of Screen records that
 * follow() updates, while intents for other packages wait as Outside records until a `result`
 * command answers the newest one. settle() moves real and looper time forward together in 20 ms
 * steps, drawing a frame and resending the last GPS fix each time, and every command is followed
 * by 300 ms of it. Views are addressed by their resource entry names in the app's package, popups
 * searched before the activity's content.
 */
package com.aldetec.gps;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.PlatformServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in Robolectric, its host here, as a phone would, beside the platform server's
 * stand-in (where the app's server_url setting points). Not a test: `main` reads one command a line from standard input until EOF
 * (see README). Arguments: [newest app version on the server] [its download address].
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AppHost {

    /**
     * The JUnit run only returns once run() has read to end of input; any failure's trace is
     * printed and the exit status becomes 1, otherwise 0.
     */
    public static void main(String[] args) throws Exception {
        // the libraries' own stack traces (AMap without its network) go to a file, not between the screens
        System.setErr(new PrintStream(new FileOutputStream("target/apphost-stderr.log"), true));
        if (args.length > 0) {
            // Arguments travel as system properties because JUnit creates the instance and calls
            // run() without parameters; run() reads them back when it starts the server.
            System.setProperty("apphost.version", args[0]);
        }
        if (args.length > 1) {
            System.setProperty("apphost.url", args[1]);
        }
        int status = 0;
        for (Failure failure : JUnitCore.runClasses(AppHost.class).getFailures()) {
            System.out.println(failure.getTrace());
            status = 1;
        }
        System.exit(status);
    }

    /** An activity of the app that was started, and who started it. */
    private static class Screen {
        /**
         * Drives this activity's lifecycle; follow() pauses, stops, restarts and destroys it
         * through this controller.
         */
        ActivityController<? extends Activity> controller;
        Activity activity;
        /**
         * Kept so that, when this screen finishes, its caller receives the result against the same
         * request intent.
         */
        Intent intent;
        /**
         * Null for the launcher activity, which therefore never hands a result back.
         */
        Screen caller;
        /**
         * True once a newer screen covered this one and it went through onStop; follow() restarts
         * it when it is on top again.
         */
        boolean stopped;
    }

    /** An intent for another app (scanner, camera, album, browser, navigation app) and who started it. */
    private static class Outside {
        /**
         * Kept so that `result` can answer the caller against the intent it started.
         */
        Intent intent;
        Screen caller;
    }

    /**
     * Index 0 is the first activity started, the last element the one on screen.
     */
    private final List<Screen> stack = new ArrayList<>();
    /**
     * `result` always answers and removes the last entry, so nested requests are answered newest
     * first.
     */
    private final List<Outside> outside = new ArrayList<>();
    private Application app;
    /**
     * Toast count already reported, so `screen` prints a toast only when a new one was shown since
     * the previous `screen`.
     */
    private int toastsSeen;
    /**
     * Reused between frames and recreated only when the decor view's size changes.
     */
    private Bitmap frame;
    /** The phone's GPS fix, reported again every 200 ms of real time as a GPS receiver does; null before `gps`. */
    private double[] fix;
    /**
     * Wall-clock time of the last report; settle() resends the fix once 200 ms have passed since.
     */
    private long fixTime;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // view animations run on the frames drawn here, as on the phone (and end there: a pull to refresh loads)
        ShadowView.setUseRealViewAnimations(true);
        // the server's stand-in listens where the app's server_url setting points
        PlatformServer server = PlatformServer.start(Uri.parse(app.getString(R.string.server_url)).getPort(),
                System.getProperty("apphost.version"), System.getProperty("apphost.url"));
        // Every permission the manifest requests is granted up front, so the app never waits on a
        // permission dialog.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        TestSupport.mediaStore();
        // The launcher activity gets a null caller, so its finishing delivers no result.
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null);
        // Lets the first screen's network answers and timers arrive before the first command is
        // read.
        settle(300);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped without being echoed.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // The echo separates each command's output from the next in the transcript.
            System.out.println("> " + line);
            try {
                // Commands are split on runs of whitespace, so `type` rejoins its text with single
                // spaces: "type etName Big   Bear" sets "Big Bear".
                command(line.split("\\s+"));
                settle(300);
            } catch (Throwable e) {
                // Any throwable, including a missing argument or an unknown view id, is only
                // printed and the session goes on; the settle after the command is skipped then.
                System.out.println("error: " + e);
            }
        }
        server.stop();
    }

    private void command(String[] words) throws Exception {
        // A command with too few words throws ArrayIndexOutOfBoundsException, which run() prints
        // as an error.
        switch (words[0]) {
            case "screen":
                screen();
                break;
            case "type":
                ((TextView) find(words[1], 1)).setText(String.join(" ", Arrays.copyOfRange(words, 2, words.length)));
                break;
            case "click":
                if ("marker".equals(words[1])) {
                    // Markers are numbered from 1 in the order markers() sorts them.
                    tapMarker(words.length > 2 ? Integer.parseInt(words[2]) : 1);
                    break;
                }
                // N counts from 1 among the shown views with that id, as find() defines.
                click(find(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 1));
                break;
            case "back":
                back();
                break;
            case "swipe":
                swipe(find(words[1], 1), words[2]);
                break;
            case "tap":
                // Fractions apply only when both are given; with a single one the view's centre,
                // 0.5 and 0.5, is used. "tap mapView 0.25 0.75" taps a quarter across and three
                // quarters down.
                tap(find(words[1], 1), words.length > 3 ? Float.parseFloat(words[2]) : 0.5f, words.length > 3 ? Float.parseFloat(words[3]) : 0.5f);
                break;
            case "result":
                result(words);
                break;
            case "gps":
                // The fix is kept so that settle() keeps reporting it every 200 ms until another
                // `gps` replaces it.
                fix = new double[]{Double.parseDouble(words[1]), Double.parseDouble(words[2])};
                gps(fix[0], fix[1]);
                break;
            case "install":
                install(words[1]);
                break;
            case "wait":
                // Seconds become milliseconds: "wait 1.5" settles for 1500 ms.
                settle((long) (Double.parseDouble(words[1]) * 1000));
                break;
            default:
                System.out.println("commands: screen, type ID TEXT, click ID [N], swipe ID left|right|up|down, tap ID [FX FY], back, result OK|CANCELED [k=v ...], gps LAT LNG, install PACKAGE, wait S");
        }
    }

    // region activities

    private Screen top() {
        // Null once every activity has finished, which screen() reports as the app having closed.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    private void start(Intent intent, Screen caller) throws Exception {
        // The activity class is loaded from the intent's explicit component, so only intents
        // naming a class of the app come here.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Screen screen = new Screen();
        screen.intent = intent;
        screen.caller = caller;
        screen.controller = Robolectric.buildActivity(cls, intent);
        screen.activity = screen.controller.get();
        // The order copies the platform's: the covered activity pauses, the new one is created,
        // started and resumed, and only then is the covered one stopped.
        Screen below = top();
        if (below != null && !below.stopped) {
            below.controller.pause();
        }
        stack.add(screen);
        screen.controller.setup();
        if (below != null && !below.stopped) {
            below.controller.stop();
            below.stopped = true;
        }
    }

    /** Starts what the app asked for, closes what finished, and hands results back. */
    private void follow() throws Exception {
        // Drains every intent started since the last call; since start() pushes the new screen, a
        // second intent in the same pass gets the just-started screen as its caller.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().startsWith("com.aldetec.gps.")) {
                start(intent, top());
            } else {
                Outside o = new Outside();
                o.intent = intent;
                o.caller = top();
                outside.add(o);
                System.out.println("started: " + intent);
            }
        }
        // Walking from the top down lets screens be removed by index without skipping the one
        // below.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen screen = stack.get(i);
            if (screen.activity.isFinishing()) {
                stack.remove(i);
                // A finished screen that was still running goes through pause and stop before
                // destroy, as on the phone.
                if (!screen.stopped) {
                    screen.controller.pause().stop();
                }
                screen.controller.destroy();
                // The result goes back only when the caller is still on the stack; a caller that
                // already finished gets nothing.
                if (screen.caller != null && stack.contains(screen.caller)) {
                    deliver(screen.caller, screen.intent, shadowOf(screen.activity).getResultCode(), shadowOf(screen.activity).getResultIntent());
                }
            }
        }
        // After removals, a stopped screen that is now on top is restarted and resumed, making it
        // the shown one again.
        Screen top = top();
        if (top != null && top.stopped) {
            top.controller.restart().resume();
            top.stopped = false;
        }
    }

    private void deliver(Screen caller, Intent request, int resultCode, Intent data) {
        try {
            // receiveResult throws when the caller never started this intent for a result; the
            // exception is swallowed, so such a finish delivers nothing.
            shadowOf(caller.activity).receiveResult(request, resultCode, data);
        } catch (RuntimeException notForResult) {
            // started without asking for a result
        }
    }

    /** Lets real and looper time pass together, so network answers and timers arrive. */
    private void settle(long millis) throws Exception {
        // The deadline is checked after each step, so settle(0) still runs one 20 ms step.
        long end = SystemClock.uptimeMillis() + millis;
        do {
            // Real sleep lets background threads such as network calls finish, and the looper idle
            // then runs what they posted to the main thread.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            follow();
            draw();
            // The resend keeps the GPS fix flowing only after the first `gps` command has set
            // `fix`.
            if (fix != null && System.currentTimeMillis() - fixTime >= 200) {
                gps(fix[0], fix[1]);
            }
        } while (SystemClock.uptimeMillis() < end);
    }

    // endregion

    // region screen, views

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Screen top = top();
        if (top == null) {
            return roots;
        }
        View decor = top.activity.getWindow().getDecorView();
        // popups shown over the activity are root views of their own
        try {
            // WindowManagerGlobal's private mViews lists the root view of every window, activity
            // decors as well as popups, so it is read by reflection.
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            java.lang.reflect.Field field = global.getClass().getDeclaredField("mViews");
            field.setAccessible(true);
            for (Object view : (List<?>) field.get(global)) {
                boolean isActivity = false;
                // Decor views of every activity on the stack are dropped, including covered ones,
                // leaving only popup windows.
                for (Screen screen : stack) {
                    isActivity |= screen.activity.getWindow().getDecorView() == view;
                }
                if (!isActivity && ((View) view).isShown()) {
                    roots.add((View) view);
                }
            }
        } catch (ReflectiveOperationException e) {
            // A reflection failure becomes unchecked, so run() reports it as an error for the
            // command.
            throw new IllegalStateException(e);
        }
        // The content view comes last, so find() and back() treat any earlier root as a shown
        // popup.
        roots.add(decor.findViewById(android.R.id.content));
        return roots;
    }

    private void views(View view, List<View> out) {
        // A hidden subtree, or one entirely clipped off screen, is pruned with all its children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Views without an id of the app's package are not listed, but their children are still
        // walked.
        if (view.getId() != View.NO_ID && idName(view) != null) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private String idName(View view) {
        try {
            // getResourcePackageName throws Resources.NotFoundException for ids the resource table
            // does not know, which the catch turns into null.
            if (app.getPackageName().equals(app.getResources().getResourcePackageName(view.getId()))) {
                return app.getResources().getResourceEntryName(view.getId());
            }
        } catch (RuntimeException e) {
            // an id of a library or generated at run time
        }
        return null;
    }

    /** A frame, as the phone draws them: scrolling goes on and the map loads. */
    private void draw() {
        View decor = top() == null ? null : top().activity.getWindow().getDecorView();
        // Nothing is drawn before the first layout, while the decor view has no size yet.
        if (decor != null && decor.getWidth() > 0 && decor.getHeight() > 0) {
            if (frame == null || frame.getWidth() != decor.getWidth() || frame.getHeight() != decor.getHeight()) {
                frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            }
            // the frame's time, as the phone's ViewRootImpl sets it: view animations run on it
            Object attachInfo = ReflectionHelpers.getField(decor, "mAttachInfo");
            if (attachInfo != null) {
                // Without this the drawing time stays unset and view animations would not move
                // between frames.
                ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            }
            // The bitmap is only a drawing target; drawing runs scrolling and the map's tile
            // loading.
            decor.draw(new Canvas(frame));
        }
    }

    private void screen() {
        Screen top = top();
        if (top == null) {
            System.out.println("== (no activity: the app has closed)");
            return;
        }
        View decor = top.activity.getWindow().getDecorView();
        System.out.println("== " + top.activity.getClass().getSimpleName());
        for (View root : roots()) {
            // Any root outside the activity's decor tree is a popup window and gets a heading
            // line.
            if (root.getRootView() != decor) {
                System.out.println("-- popup");
            }
            List<View> shown = new ArrayList<>();
            views(root, shown);
            for (View view : shown) {
                // Each line reads "id Class \"text\" [checked] @drawable picture-address
                // [disabled]", with only the parts that apply to the view.
                StringBuilder line = new StringBuilder(idName(view)).append(' ').append(view.getClass().getSimpleName());
                if (view instanceof TextView) {
                    line.append(" \"").append(((TextView) view).getText()).append('"');
                }
                if (view instanceof Checkable) {
                    line.append(((Checkable) view).isChecked() ? " [checked]" : " [unchecked]");
                }
                if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
                    // Drawables not built from a resource report 0 or less here and add nothing.
                    int res = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
                    line.append(res > 0 ? " @" + app.getResources().getResourceEntryName(res) : "");
                }
                if (view instanceof SimpleDraweeView && ((SimpleDraweeView) view).getController() != null) {
                    // the picture's address, as the controller names its request
                    Matcher uri = Pattern.compile("uri=([^,}]+)").matcher(((SimpleDraweeView) view).getController().toString());
                    line.append(uri.find() ? " " + uri.group(1) : "");
                }
                if (!view.isEnabled()) {
                    line.append(" [disabled]");
                }
                System.out.println("  " + line);
                if (view instanceof MapView) {
                    // Markers follow the map line in the order markers() returns, the numbering
                    // `click marker N` uses.
                    for (Marker marker : markers((MapView) view)) {
                        System.out.println("  marker " + marker.getPosition().latitude + "," + marker.getPosition().longitude);
                    }
                }
            }
        }
        // Only the latest toast text is printed, so of two toasts shown between screens only the
        // second appears.
        if (ShadowToast.shownToastCount() != toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The markers on a map, in the order they were added. */
    private List<Marker> markers(MapView map) {
        List<Marker> markers = new ArrayList<>(map.getMap().getMapScreenMarkers());
        // Ids are ordered by length first and text second, so "a9" comes before "a10", which plain
        // string order would reverse.
        markers.sort((a, b) -> a.getId().length() != b.getId().length()
                ? a.getId().length() - b.getId().length() : a.getId().compareTo(b.getId()));
        return markers;
    }

    /** A finger taps the Nth marker of the shown map, where it is drawn. */
    private void tapMarker(int n) {
        // Always the view with id mapView; if none is shown, find() throws.
        MapView map = (MapView) find("mapView", 1);
        // Projects the marker's position to pixels in the map view's coordinates; n starts at 1.
        Point at = map.getMap().getProjection().toScreenLocation(markers(map).get(n - 1).getPosition());
        long now = SystemClock.uptimeMillis();
        // The touch lands 5 px above the projected point, and the up follows 50 ms after the down.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y - 5, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y - 5, 0));
    }

    /** The Nth shown view with that id, the shown popup's first. */
    private View find(String id, int n) {
        for (View root : roots()) {
            List<View> shown = new ArrayList<>();
            views(root, shown);
            // Only views with that id name stay, in tree order.
            shown.removeIf(view -> !id.equals(idName(view)));
            // N counts within one root at a time: the first root with at least N matches wins, so
            // two matches in a popup and one in the content make N=3 fail.
            if (shown.size() >= n) {
                return shown.get(n - 1);
            }
        }
        throw new IllegalArgumentException("no shown view " + id + " #" + n);
    }

    private void click(View view) {
        // The enabled check is made on the named view before climbing to a clickable parent.
        if (!view.isEnabled()) {
            System.out.println("disabled");
            return;
        }
        // a row's text or picture: the row takes the click
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** A finger drawn across the view: pages turn, lists scroll, a pull from the top refreshes. */
    private void swipe(View view, String direction) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // Any direction word other than left, right, up or down gives no movement on that axis.
        float dx = "left".equals(direction) ? -1 : "right".equals(direction) ? 1 : 0;
        float dy = "up".equals(direction) ? -1 : "down".equals(direction) ? 1 : 0;
        // The finger travels 40% of the view's size: a 400 px wide view swiped left moves 160 px.
        dx *= view.getWidth() * 0.4f;
        dy *= view.getHeight() * 0.4f;
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        // Eleven events: DOWN at the start, MOVEs at i/9 of the way for i = 1..9, and UP at i = 10
        // with f capped at 1, so the finger lifts where the last move ended.
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float f = Math.min(1f, i / 9f);
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x + dx * f, y + dy * f, 0);
            // Dispatched from the root view, since the coordinates are window-relative and parents
            // must see the gesture to intercept it.
            root.dispatchTouchEvent(event);
            event.recycle();
            // Each event is followed by one 16 ms frame of looper time so scrolling and flinging
            // advance.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** A finger put down and lifted at a point of the view (fractions of its width and height): the map takes the place. */
    private void tap(View view, float fx, float fy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    at[0] + view.getWidth() * fx, at[1] + view.getHeight() * fy, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private void back() {
        List<View> roots = roots();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // With more than one root a popup is shown, because the content view is always listed
        // last.
        if (roots.size() > 1) {
            // a shown popup takes the back key first
            roots.get(0).dispatchKeyEvent(down);
            roots.get(0).dispatchKeyEvent(up);
        } else {
            // Without a popup the activity dispatches the key itself, so onBackPressed decides
            // whether it finishes.
            top().activity.dispatchKeyEvent(down);
            top().activity.dispatchKeyEvent(up);
        }
    }

    // endregion

    // region the phone's other parts

    private void result(String[] words) throws Exception {
        // With no outside request pending this throws and run() prints the error.
        Outside request = outside.remove(outside.size() - 1);
        // Read before the extras are set, from the intent the app started, where a camera request
        // names its output file.
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Intent data = new Intent();
        for (int i = 2; i < words.length; i++) {
            // The split keeps everything after the first '=' as the value, so addresses may
            // contain '='; a word without '=' throws.
            String[] pair = words[i].split("=", 2);
            data.putExtra(pair[0], pair[1]);
        }
        if (data.hasExtra("data")) {
            // a picker answers with the picture's address instead, and writes no file
            ByteArrayOutputStream picture = new ByteArrayOutputStream();
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, picture);
            data.setData(Uri.parse(data.getStringExtra("data")));
            shadowOf(app.getContentResolver()).registerInputStream(data.getData(), new ByteArrayInputStream(picture.toByteArray()));
        } else if (output != null && "file".equals(output.getScheme())) {
            // the camera or the album leaves a picture in the file the app named
            try (FileOutputStream out = new FileOutputStream(output.getPath())) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // Any word other than OK answers RESULT_CANCELED; the caller receives it only if it
        // started the intent for a result.
        deliver(request.caller, request.intent, "OK".equals(words[1]) ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
    }

    private void gps(double lat, double lng) {
        // Records the time so settle() waits 200 ms before reporting again.
        fixTime = System.currentTimeMillis();
        TestSupport.gps(lat, lng);
    }

    private void install(String packageName) {
        // A minimal package entry is enough for the package manager to report the package as
        // installed, as the navigation options check.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    // endregion
}
