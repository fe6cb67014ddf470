/*
 * Runs the app's entry route in Robolectric: the activity named by the package's launcher intent
 * starts the welcome pages when no account is stored and the main screen when one is, finishing
 * itself either way. The welcome pager is checked with a TestScheduler installed as RxJava's
 * computation scheduler, so its page timer moves only when the test advances that clock. The last
 * page's button starts login, or, with an account already stored, only closes the pages. Each test
 * empties the app's tables first and restores RxJava's hooks afterwards, so neither a stored
 * account nor the test clock carries over.
 */
package com.aldetec.gps;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.aldetec.gps.db.dao.AccountDao;
import com.aldetec.gps.view.launch.LaunchActivity_;
import com.aldetec.gps.view.login.LoginActivity_;
import com.aldetec.gps.view.main.MainActivity_;
import com.aldetec.gps.view.welcome.WelcomeActivity;
import com.aldetec.gps.view.welcome.WelcomeActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static com.aldetec.gps.TestSupport.assertStarted;
import static com.aldetec.gps.TestSupport.context;
import static com.aldetec.gps.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start and the welcome pages. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // The first test stores an account; without emptying the tables here, a later launch would
        // go to the main screen instead of the welcome pages.
        TestSupport.reset();
    }

    @After
    public void tearDown() {
        // Undoes setOnComputationScheduler; otherwise later tests' timers would run on a
        // TestScheduler that no one advances.
        RxJavaHooks.reset();
    }

    private LaunchActivity_ launch() {
        // Resolving through the package manager also checks which activity the manifest declares
        // as the launcher entry.
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        assertEquals(LaunchActivity_.class.getName(), launcher.getComponent().getClassName());
        // setup() runs create, start and resume, so the routing decision has already been made
        // when this returns.
        return Robolectric.buildActivity(LaunchActivity_.class, launcher).setup().get();
    }

    @Test
    public void launchGoesToWelcomeWithoutAccountAndToMainWithOne() {
        LaunchActivity_ first = launch();
        assertStarted(WelcomeActivity_.class, first);
        assertTrue(first.isFinishing());

        // The second launch differs from the first only by this locally stored account.
        AccountDao.getInstance(context()).add("10001", "13800000001");
        LaunchActivity_ second = launch();
        assertStarted(MainActivity_.class, second);
        assertTrue(second.isFinishing());
    }

    @Test
    public void welcomePagesAdvanceEveryThreeSecondsAndTheLastButtonLeadsToLogin() {
        TestScheduler clock = new TestScheduler();
        // Every computation-scheduler lookup now returns clock, so the pager's three-second timer
        // fires only on advanceTimeBy.
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity_.class);
        ViewPager pages = (ViewPager) activity.findViewById(R.id.vpLs);
        assertEquals(0, pages.getCurrentItem());

        // Starting at page 0, three ticks give 1, 2 and then 2 again: the timer stops at the last
        // page instead of wrapping to the first.
        for (int expected : new int[]{1, 2, 2}) {
            clock.advanceTimeBy(3, TimeUnit.SECONDS);
            // Lets the main looper run the page change that the timer posted.
            idle(50);
            assertEquals(expected, pages.getCurrentItem());
        }

        pages.findViewById(R.id.btn_experience).performClick();
        assertStarted(LoginActivity_.class, activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void welcomeShownAgainWithAnAccountJustCloses() {
        AccountDao.getInstance(context()).add("10001", "13800000001");
        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity_.class);
        ViewPager pages = (ViewPager) activity.findViewById(R.id.vpLs);
        // Jumps to the last page without animation instead of waiting for timer ticks, since the
        // button is on that page.
        pages.setCurrentItem(2, false);
        idle(50);
        pages.findViewById(R.id.btn_experience).performClick();
        // With an account stored, the button starts no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
