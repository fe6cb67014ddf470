/*
 * Main screen with three tabs (all-device map, device list, messages) shown in a ViewPager tied to
 * a tab strip, plus shortcuts to device binding, settings, password change and logout. The
 * presenter fills in the account name and handles logout, then calls back onLogout to open the
 * login screen and close this one.
 */
package com.aldetec.gps.view.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.aldetec.gps.R;
import com.aldetec.gps.view.base.BaseActivity;
import com.aldetec.gps.view.config.ConfigActivity_;
import com.aldetec.gps.view.device.bindguide.DeviceBindGuideActivity_;
import com.aldetec.gps.view.login.LoginActivity_;
import com.aldetec.gps.view.main.alldeviceslocation.AllDevicesLocationFragment_;
import com.aldetec.gps.view.main.devicelist.DeviceListFragment_;
import com.aldetec.gps.view.main.msglist.MsgListFragment_;
import com.aldetec.gps.view.pwd.ModifyPwdActivity;
import com.aldetec.gps.view.pwd.ModifyPwdActivity_;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 主界面: 所有设备位置, 设备列表, 消息
 */
@EActivity(R.layout.main_activity)
public class MainActivity extends BaseActivity implements IMainView {

    /**
     * Titles are indexed by page position, so their order must match the order of the pages array
     * built in afterViews.
     */
    private static final int[] PAGE_TITLES = {R.string.main_tab_map, R.string.main_tab_list, R.string.main_tab_msg};

    @ViewById
    protected TextView tvAccountName;
    @ViewById
    protected SmartTabLayout stlMain;
    @ViewById
    protected ViewPager vpMain;

    private MainPresenter mainPresenter;

    @AfterViews
    protected void afterViews() {
        mainPresenter = new MainPresenter(this, this);
        mainPresenter.setAccountName();

        // The three fragments are built once here, and getItem returns these same instances
        // instead of creating new ones.
        Fragment[] pages = {
                AllDevicesLocationFragment_.builder().build(),
                DeviceListFragment_.builder().build(),
                MsgListFragment_.builder().build()};
        vpMain.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(PAGE_TITLES[position]);
            }
        });
        // The tab strip is bound after the adapter is set, so it can read the page count and
        // titles from that adapter.
        stlMain.setViewPager(vpMain);
    }

    @Click(R.id.tv_bind_device)
    protected void onTvBindDeviceClick() {
        DeviceBindGuideActivity_.intent(this).start();
    }

    @Click(R.id.tv_settings)
    protected void onTvSettingsClick() {
        ConfigActivity_.intent(this).start();
    }

    @Click(R.id.tv_modify_pwd)
    protected void onTvModifyPwdClick() {
        // Opens the password screen in its modify-password mode.
        ModifyPwdActivity_.intent(this).viewType(ModifyPwdActivity.VIEW_TYPE_MODIFY_PWD).start();
    }

    @Click(R.id.tv_logout)
    protected void onTvLogoutClick() {
        mainPresenter.logout();
    }

    @Override
    public void setAccountName(String accountName) {
        tvAccountName.setText(accountName);
    }

    @Override
    public void onLogout() {
        // Login opens and this screen finishes, so pressing back does not return to the main view
        // of the ended session.
        LoginActivity_.intent(this).start();
        finish();
    }

    @Override
    protected boolean onBackKeyDown() {
        return false;
    }
}
