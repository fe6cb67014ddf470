/*
 * Shows a three-page welcome pager with a tab indicator, advancing it automatically every three
 * seconds until the last page is reached. Each auto-advance lands on a new page, whose selection
 * listener fires publishSubjectPageAuto; repeatWhen then resubscribes to a fresh timer, so the
 * cycle continues until the last page, where no signal is sent. The button on the last page asks
 * WelcomePresenter to look for an account: hasAccount just closes the screen, and notHasAccount
 * opens login. stopStream is fired in onDestroy and ends the timer chain through takeUntil.
 */
package com.aldetec.gps.view.welcome;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.aldetec.gps.R;
import com.aldetec.gps.view.base.BaseActivity;
import com.aldetec.gps.view.login.LoginActivity_;
import com.aldetec.gps.widget.FontHelper;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

@EActivity(R.layout.welcome_acitivty)
public class WelcomeActivity extends BaseActivity implements IWelcomeView {
    private static final String TAG = "WelcomeActivity";
    protected Context context;
    @ViewById
    protected SmartTabLayout stl;
    @ViewById
    protected ViewPager vpLs;
    private WelcomePresenter welcomePresenter;

    /**
     * Must match the number of pages filled in afterViews; the last page index, viewCount - 1 = 2,
     * is where auto-advance stops.
     */
    private int viewCount = 3;
    /**
     * Replaced in initPageAutoChange; the page listener reads this field at call time, so it
     * signals the replacement.
     */
    private PublishSubject<String> publishSubjectPageAuto = PublishSubject.create();
    private PublishSubject<Void> stopStream = PublishSubject.create();

    @AfterViews
    protected void afterViews() {
        welcomePresenter = new WelcomePresenter(this, this);
        View[] views = new View[viewCount];
        // Inflated without attaching, because the adapter adds and removes each page itself in
        // instantiateItem and destroyItem.
        views[0] = getLayoutInflater().inflate(R.layout.welcome_page_1, vpLs, false);
        FontHelper.applyFont(views[0]);
        views[1] = getLayoutInflater().inflate(R.layout.welcome_page_2, vpLs, false);
        FontHelper.applyFont(views[1]);
        views[2] = getLayoutInflater().inflate(R.layout.welcome_page_3, vpLs, false);
        FontHelper.applyFont(views[2]);
        // Only the third page carries the button that triggers the account check.
        View btnExperience = views[2].findViewById(R.id.btn_experience);
        btnExperience.setOnClickListener(v -> {
            welcomePresenter.accountFind();
        });

        vpLs.setAdapter(new ViewPagerAdapter(views));
        ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // restart the auto-advance timer unless the last page is shown
                if (position != viewCount - 1) {
                    publishSubjectPageAuto.onNext("");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        vpLs.addOnPageChangeListener(onPageChangeListener);
        stl.setViewPager(vpLs);

        initPageAutoChange();
    }

    private void initPageAutoChange() {
        publishSubjectPageAuto = PublishSubject.create();
        Action1<Integer> setPageSelectCurrent = new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                // Example: on page 2 toItemIndex is 3, which is not below 3, so the pager stays
                // put.
                int currentItemIndex = vpLs.getCurrentItem();
                int toItemIndex = currentItemIndex + 1;
                if (toItemIndex < viewCount) {
                    vpLs.setCurrentItem(toItemIndex, true);
                }
            }
        };
        // Timer emits once after three seconds on RxJava's computation scheduler; observeOn moves
        // the page change to the main thread because it touches views. Trace: page 0, tick moves
        // to 1, onPageSelected(1) signals, a new timer moves to 2, and page 2 sends no signal, so
        // it stops.
        Observable.timer(3, TimeUnit.SECONDS)
                .map(tick -> tick.intValue())
                .repeatWhen(observable -> publishSubjectPageAuto)
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(stopStream)
                .subscribe(setPageSelectCurrent);
    }

    @Override
    protected boolean onBackKeyDown() {
        return false;
    }

    @Override
    public void hasAccount() {
        // With an account found the screen simply closes, with no new screen started here.
        finish();
    }

    @Override
    public void notHasAccount() {
        LoginActivity_.intent(this).start();
        finish();
    }


    /**
     * Serves the fixed page array; instantiateItem returns the view itself, which is why
     * isViewFromObject compares by identity.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        private View[] views;

        ViewPagerAdapter(View[] views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view instance that instantiateItem added for this position.
            container.removeView(views[position]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views[position]);
            return views[position];
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The emitted value is ignored; any item makes takeUntil unsubscribe, so a pending timer
        // cannot move the pager after destruction.
        stopStream.onNext(null);
    }
}
