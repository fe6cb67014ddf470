/*
 * Robolectric tests of the account screens against a test server started through TestSupport. Each
 * test types into views, clicks, and then checks toasts, started activities, stored rows and the
 * push-alias flag. setUp starts the server and then resets state, so each test begins from the
 * same point. signUp and logIn come from TestSupport and return the account id that the assertions
 * compare against.
 */
package com.aldetec.gps;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.aldetec.gps.db.dao.AccountDao;
import com.aldetec.gps.db.dao.AccountDeviceDao;
import com.aldetec.gps.db.dao.JPushConfigDao;
import com.aldetec.gps.db.dao.UserConfigDao;
import com.aldetec.gps.db.model.AccountDevice;
import com.aldetec.gps.view.about.AboutActivity_;
import com.aldetec.gps.view.config.ConfigActivity_;
import com.aldetec.gps.view.login.LoginActivity_;
import com.aldetec.gps.view.main.MainActivity_;
import com.aldetec.gps.view.pwd.ModifyPwdActivity_;
import com.aldetec.gps.view.reg.RegisterActivity_;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.aldetec.gps.TestSupport.assertStarted;
import static com.aldetec.gps.TestSupport.code;
import static com.aldetec.gps.TestSupport.context;
import static com.aldetec.gps.TestSupport.idle;
import static com.aldetec.gps.TestSupport.logIn;
import static com.aldetec.gps.TestSupport.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, register, password, logout, settings, update check, push alias. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.reset();
    }

    /**
     * Sets the text directly on the view with that id, without key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * idle(300) runs after every click, before the next step reads any result.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(300);
    }

    private static void assertToast(int resId) {
        // Compares against the latest toast only, so an earlier toast in the same test does not
        // count.
        assertEquals(context().getString(resId), ShadowToast.getTextOfLatestToast());
    }

    private static Activity login(String mobile) {
        // Always types the password abc123, so a successful login here depends on the account
        // having been created with that password.
        Activity login = Robolectric.setupActivity(LoginActivity_.class);
        type(login, R.id.etMobile, mobile);
        type(login, R.id.etPwd, "abc123");
        click(login, R.id.btnLogin);
        return login;
    }

    @Test
    public void loginStoresTheAccountSetsTheAliasAndOpensMain() {
        String accountId = signUp("13900000001");
        Activity login = login("13900000001");

        // A correct login opens main, stores the account under the id signUp returned, and sets
        // the alias flag to 1.
        assertStarted(MainActivity_.class, login);
        assertEquals(accountId, AccountUtils.getInstance().getAccount(context()).getAccount_id());
        assertEquals(1, JPushConfigDao.getInstance(context()).getJPushConfig().getIsSetAlias());
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPasswordAndEnablesTheButtonAgain() {
        signUp("13900000002");
        Activity login = Robolectric.setupActivity(LoginActivity_.class);
        // With both fields empty, the mobile check comes first; the button must be enabled again
        // after each refusal.
        click(login, R.id.btnLogin);
        assertToast(R.string.need_mobile);
        assertTrue(login.findViewById(R.id.btnLogin).isEnabled());

        type(login, R.id.etMobile, "13900000002");
        click(login, R.id.btnLogin);
        assertToast(R.string.need_pwd);

        type(login, R.id.etPwd, "abc999");
        click(login, R.id.btnLogin);
        // A wrong password shows the error_code_2 message, leaves the button enabled and starts no
        // activity.
        assertToast(R.string.error_code_2);
        assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registerWithTheCodeOpensMain() {
        Activity reg = Robolectric.setupActivity(RegisterActivity_.class);
        type(reg, R.id.etMobile, "13900000003");
        click(reg, R.id.tv_get_v_code);
        TextView getCode = (TextView) reg.findViewById(R.id.tv_get_v_code);
        // Right after a code request, the button is disabled and its text begins with 1.
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString().startsWith("1"));

        // code gives the value that registration accepts for this number.
        type(reg, R.id.etVcode, code("13900000003"));
        type(reg, R.id.etPwd, "abc123");
        type(reg, R.id.etPwdConfirm, "abc123");
        click(reg, R.id.btn_reg);

        assertStarted(MainActivity_.class, reg);
        assertEquals("13900000003", AccountUtils.getInstance().getAccount(context()).getAccount_name());
        assertEquals(1, JPushConfigDao.getInstance(context()).getJPushConfig().getIsSetAlias());
    }

    @Test
    public void registerChecksFormatConfirmAndCodeAndReenablesTheCodeButtonOnFailure() {
        signUp("13900000004");
        Activity reg = Robolectric.setupActivity(RegisterActivity_.class);
        type(reg, R.id.etMobile, "13900000004");
        click(reg, R.id.tv_get_v_code);
        // Asking for a sign-up code for a number that signUp already registered is refused with
        // error_code_3, and the button is enabled again.
        assertToast(R.string.error_code_3);
        assertTrue(reg.findViewById(R.id.tv_get_v_code).isEnabled());

        type(reg, R.id.etMobile, "13900000005");
        click(reg, R.id.tv_get_v_code);
        // Picks a code that cannot match: if the issued code is 0000 it types 1111, otherwise
        // 0000.
        type(reg, R.id.etVcode, "0000".equals(code("13900000005")) ? "1111" : "0000");
        // Checks run in order: format, then confirmation, then the code on the server. abc fails
        // the format, abc123 against abc124 fails the confirmation, and only after that is the
        // wrong code reported as error_code_5.
        type(reg, R.id.etPwd, "abc");
        type(reg, R.id.etPwdConfirm, "abc");
        click(reg, R.id.btn_reg);
        assertToast(R.string.error_pwd_format);

        type(reg, R.id.etPwd, "abc123");
        type(reg, R.id.etPwdConfirm, "abc124");
        click(reg, R.id.btn_reg);
        assertToast(R.string.confirm_pwd_not_same);

        type(reg, R.id.etPwdConfirm, "abc123");
        click(reg, R.id.btn_reg);
        assertToast(R.string.error_code_5);
        assertTrue(reg.findViewById(R.id.btn_reg).isEnabled());
        // A failed registration stores no account.
        assertNull(AccountUtils.getInstance().getAccount(context()));
    }

    @Test
    public void passwordIsResetFromLoginAndModifiedFromMain() {
        signUp("13900000006");
        Activity login = Robolectric.setupActivity(LoginActivity_.class);
        click(login, R.id.tvForgetPwd);
        // Started from login, the screen shows the reset_pwd title; the same activity started from
        // main shows modify_pwd below.
        Intent intent = shadowOf(login).getNextStartedActivity();
        Activity reset = Robolectric.buildActivity(ModifyPwdActivity_.class, intent).setup().get();
        assertEquals(context().getString(R.string.reset_pwd), ((TextView) reset.findViewById(R.id.tvTitle)).getText());
        type(reset, R.id.etMobile, "13900000006");
        click(reset, R.id.tv_get_v_code);
        type(reset, R.id.etVcode, code("13900000006"));
        type(reset, R.id.etPwd, "abc456");
        type(reset, R.id.etPwdConfirm, "abc456");
        click(reset, R.id.btn_submit);
        assertToast(R.string.reset_pwd_success);

        logIn("13900000007");
        Activity main = Robolectric.setupActivity(MainActivity_.class);
        click(main, R.id.tv_modify_pwd);
        Activity modify = Robolectric.buildActivity(ModifyPwdActivity_.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(context().getString(R.string.modify_pwd), ((TextView) modify.findViewById(R.id.tvTitle)).getText());
        type(modify, R.id.etMobile, "13900000007");
        click(modify, R.id.tv_get_v_code);
        type(modify, R.id.etVcode, code("13900000007"));
        type(modify, R.id.etPwd, "abc789");
        type(modify, R.id.etPwdConfirm, "abc789");
        click(modify, R.id.btn_submit);
        assertToast(R.string.modify_pwd_success);
        // Asks the test server directly to log in with the new password abc789.
        TestSupport.get("account?act=login&mobile=13900000007&pwd=abc789");
    }

    @Test
    public void logoutClearsEveryTableAndOpensLoginAndTheNextLoginSetsTheAliasAgain() {
        signUp("13900000008");
        login("13900000008");
        // A device row is added by hand, so the table the logout check clears has content.
        AccountDeviceDao.getInstance(context()).save(AccountDevice.create("1", "bear", 1, "", "SN1", "1"));
        Activity main = Robolectric.setupActivity(MainActivity_.class);
        assertEquals("13900000008", ((TextView) main.findViewById(R.id.tvAccountName)).getText());
        // Logout finishes main, opens login, and leaves no current account, no account row and no
        // device row.
        click(main, R.id.tv_logout);

        assertStarted(LoginActivity_.class, main);
        assertTrue(main.isFinishing());
        assertNull(AccountUtils.getInstance().getAccount(context()));
        assertNull(AccountDao.getInstance(context()).getFirstAccount());
        assertTrue(AccountDeviceDao.getInstance(context()).getAccountDevices().isEmpty());

        // The next account to log in after a logout gets the alias flag set to 1 again.
        signUp("13900000009");
        login("13900000009");
        assertEquals(1, JPushConfigDao.getInstance(context()).getJPushConfig().getIsSetAlias());
    }

    @Test
    public void settingsShowTheServerValueSaveItAndRevertOnFailure() {
        String accountId = logIn("13900000010");
        Activity config = Robolectric.setupActivity(ConfigActivity_.class);
        idle(300);
        SwitchButton notify = (SwitchButton) config.findViewById(R.id.sbMsgSwitch);
        // For a fresh account the switch starts checked.
        assertTrue(notify.isChecked());

        notify.performClick();
        click(config, R.id.tv_save);
        assertToast(R.string.config_save_success);
        assertTrue(config.isFinishing());
        // After saving, the 0 is stored locally under the id logIn returned.
        assertEquals(0, UserConfigDao.getInstance(context()).getConfig(accountId).getIsNotify());

        // Restarting with null leaves the server without this account. Loading then shows the
        // cached 0 together with error_code_1, and a failed save flips the switch back and keeps
        // the screen open.
        TestSupport.restartServer(null);
        config = Robolectric.setupActivity(ConfigActivity_.class);
        idle(300);
        notify = (SwitchButton) config.findViewById(R.id.sbMsgSwitch);
        assertFalse("the cached value, the server no longer knows the account", notify.isChecked());
        assertToast(R.string.error_code_1);
        notify.performClick();
        click(config, R.id.tv_save);
        assertFalse(notify.isChecked());
        assertFalse(config.isFinishing());
    }

    @Test
    public void updateCheckOpensTheDownloadOfANewerVersionOnly() {
        // With 1.0.0 on the server, the app reports it is current and starts nothing. With 1.0.10,
        // AppUpdate.isNewer counts it as newer, so the new version is shown and its download url
        // is opened.
        TestSupport.restartServer("1.0.0");
        Activity about = Robolectric.setupActivity(AboutActivity_.class);
        click(about, R.id.rlSoftwareUpdate);
        assertToast(R.string.update_is_newest);
        assertNull(shadowOf(context()).getNextStartedActivity());

        TestSupport.restartServer("1.0.10");
        click(about, R.id.rlSoftwareUpdate);
        assertEquals(context().getString(R.string.update_new_version, "1.0.10"), ShadowToast.getTextOfLatestToast());
        Intent download = shadowOf(context()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertTrue(download.getDataString().endsWith("/files/app.apk"));
    }

    @Test
    public void aRequestWithoutAnAnswerShowsTheNetworkError() {
        // With the server stopped, the login request gets no answer; this shows error_code_net and
        // enables the button again.
        TestSupport.stopServer();
        Activity login = login("13900000011");
        assertToast(R.string.error_code_net);
        assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
    }
}
