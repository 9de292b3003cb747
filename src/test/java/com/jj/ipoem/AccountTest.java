/*
 * Drives the account flows through the screens as a user would, starting from the main feed's
 * settings button. It covers login, WeChat and QQ sign-in, registration, nickname change and
 * logout. Each step taps a view and waits for the toast it raises. It then checks the toast text,
 * whether screens finished, the selfUserInfo preferences and the server's user record. setUp
 * reseeds the server and clears static state before every test, so no test depends on another's
 * login.
 */
package com.jj.ipoem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jj.base.common.BaseApplication;
import com.jj.ipoem.data.CUser;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;

import apistub.ApiServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
    }

    private static SettingActivity settings(MainActivity main) {
        // The forward button of the main title bar opens settings.
        return open(main, R.id.imagebutton_forward, SettingActivity.class);
    }

    private static SettingActivity settings() throws Exception {
        return settings(AppTestSupport.launchMain());
    }

    /**
     * Clicks the view, then builds the screen that the click started; it fails if a different
     * screen class was started.
     */
    private static <T extends Activity> T open(Activity from, int view, Class<T> type) {
        from.findViewById(view).performClick();
        return AppTestSupport.next(from, type);
    }

    /**
     * Settings rows share one cell layout, so the right-hand text is found inside the row by id.
     */
    private static String right(Activity s, int cell) {
        return ((TextView) s.findViewById(cell).findViewById(R.id.textViewRight)).getText().toString();
    }

    private static String saved(String key) {
        return BaseApplication.getContext().getSharedPreferences("selfUserInfo", 0).getString(key, "");
    }

    /** Taps view (after filling name, password, repeat) and returns the toast that follows. */
    private static String tap(Activity a, View view, String... fields) throws Exception {
        // Fields are filled in this order, so a call with two strings leaves the repeat field
        // alone and a call with none types nothing.
        int[] ids = {R.id.userNameEditText, R.id.passwordEditText, R.id.passwordEditText2};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) a.findViewById(ids[i])).setText(fields[i]);
        }
        // Clearing old toasts first makes the wait below end only on the toast raised by this tap.
        ShadowToast.reset();
        view.performClick();
        AppTestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String tap(Activity a, int id, String... fields) throws Exception {
        return tap(a, a.findViewById(id), fields);
    }

    private static AlertDialog dialog(Activity s, int cell) {
        s.findViewById(cell).performClick();
        // Idling the main looper lets the click show its dialog before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String rename(Activity s, String nick) throws Exception {
        AlertDialog d = dialog(s, R.id.my_nickname);
        ((EditText) d.findViewById(R.id.edittext)).setText(nick);
        return tap(s, d.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void passwordLoginChecksLengthsSavesUserAndUnlocksOpenDetail() throws Exception {
        MainActivity main = AppTestSupport.launchMain();
        ListView list = main.getListView();
        // Opens the first poem's detail while logged out, so its comment input starts unfocusable.
        list.getAdapter().getView(0, null, list).performClick();
        View input = AppTestSupport.next(main, DetailActivity.class).findViewById(R.id.input_sms);
        assertFalse(input.isFocusable());

        LoginActivity login = open(settings(main), R.id.my_acount, LoginActivity.class);
        String badName = login.getString(R.string.login_invalid_username);
        String badPw = login.getString(R.string.login_invalid_password);
        assertEquals(badName, tap(login, R.id.loginButton, "", "secret"));
        assertEquals(badName, tap(login, R.id.loginButton, "a".repeat(21), "secret"));
        assertEquals(badPw, tap(login, R.id.loginButton, "alice", ""));
        assertEquals(badPw, tap(login, R.id.loginButton, "alice", "a".repeat(21)));
        // Twenty characters pass the local length checks, so this attempt reaches the server and
        // shows the server's error; 21 characters or an empty field is stopped on the client.
        assertEquals("用户名或密码错误", tap(login, R.id.loginButton, "alice", "a".repeat(20)));
        assertFalse(CUser.getInstance().isLogIn() || login.isFinishing());

        assertEquals(login.getString(R.string.login_success), tap(login, R.id.loginButton, "alice", "secret"));
        assertTrue(login.isFinishing());
        // The detail screen opened earlier turns its input on after the login without being
        // rebuilt.
        assertTrue(input.isFocusable());
        assertEquals("小艾", CUser.getInstance().getNick());
        assertEquals(ApiServer.user("alice").getString("uk"), saved("uk"));
        // Only account data is kept; the password is not written to the preferences.
        assertFalse(BaseApplication.getContext().getSharedPreferences("selfUserInfo", 0).contains("pw"));
    }

    @Test
    public void weChatAndQqSignInCreateTheUserAndShowInSettings() throws Exception {
        LoginActivity login = open(settings(), R.id.my_acount, LoginActivity.class);
        String fail = login.getString(R.string.author_fail);
        // With no platform account set after reset, both sign-ins fail with the same toast.
        assertEquals(fail, tap(login, R.id.wichatButton));
        assertEquals(fail, tap(login, R.id.qqButton));
        UMServiceFactory.setPlatformAccount(SHARE_MEDIA.WEIXIN,
                Map.of("openid", "wx1", "nickname", "微信人", "headimgurl", "http://h/w.png"));
        tap(login, R.id.wichatButton);
        assertTrue(login.isFinishing());
        // The server record is created on first sign-in and tagged with the platform name the app
        // sends.
        assertEquals("wichat", ApiServer.user("wx1").getString("platform"));
        SettingActivity s = settings();
        assertEquals(s.getString(R.string.setting_login_wichat), right(s, R.id.my_acount));
        assertEquals("微信人", right(s, R.id.my_nickname));

        // Logs out first so the QQ sign-in starts from an empty account.
        CUser.getInstance().logout();
        UMServiceFactory.setPlatformAccount(SHARE_MEDIA.QQ,
                Map.of("openid", "qq1", "screen_name", "企鹅", "profile_image_url", "http://h/q.png"));
        tap(open(settings(), R.id.my_acount, LoginActivity.class), R.id.qqButton);
        assertEquals("qq", ApiServer.user("qq1").getString("platform"));
        assertEquals("qq", saved("platform"));
        s = settings();
        assertEquals(s.getString(R.string.setting_login_qq), right(s, R.id.my_acount));
    }

    @Test
    public void registerChecksFormSavesUserAndClosesLogin() throws Exception {
        LoginActivity login = open(settings(), R.id.my_acount, LoginActivity.class);
        RegisterActivity reg = open(login, R.id.registerButton, RegisterActivity.class);
        int b = R.id.registerButton;
        assertEquals(reg.getString(R.string.login_invalid_username), tap(reg, b, "a".repeat(21), "pw", "pw"));
        assertEquals(reg.getString(R.string.login_invalid_password), tap(reg, b, "carol", "", ""));
        // The mismatch toast is a local string, while a taken name shows the server's message.
        assertEquals(reg.getString(R.string.register_difference_pw), tap(reg, b, "carol", "pw1", "pw2"));
        assertEquals("用户名已存在", tap(reg, b, "bob", "pw1", "pw1"));
        assertFalse(reg.isFinishing() || login.isFinishing());

        String pw = "p".repeat(20);
        assertEquals(reg.getString(R.string.register_success), tap(reg, b, "carol", pw, pw));
        // A successful registration also closes the login screen beneath it.
        assertTrue(reg.isFinishing() && login.isFinishing());
        assertEquals(ApiServer.user("carol").getString("uk"), saved("uk"));
    }

    @Test
    public void settingsShowCellsAccountStateAndNick() throws Exception {
        SettingActivity s = settings();
        // cells and texts pair by position, so a new settings row needs an entry in both.
        int[] cells = {R.id.my_acount, R.id.my_message, R.id.my_nickname, R.id.my_poem, R.id.my_share,
            R.id.most_good, R.id.most_bad, R.id.most_share, R.id.bg_setting, R.id.qq_groud, R.id.about, R.id.logout};
        int[] texts = {R.string.setting_mycount, R.string.setting_mymessage, R.string.setting_mynick,
            R.string.setting_mypoem, R.string.setting_myshare, R.string.setting_mostgood, R.string.setting_mostbad,
            R.string.setting_mostshare, R.string.setting_bg, R.string.setting_qqgroup, R.string.setting_about,
            R.string.setting_logout};
        for (int i = 0; i < cells.length; i++) {
            TextView left = s.findViewById(cells[i]).findViewById(R.id.textViewLeft);
            assertEquals(s.getString(texts[i]), left.getText().toString());
        }
        assertEquals(s.getString(R.string.setting_login_no), right(s, R.id.my_acount));
        assertEquals(View.GONE, s.findViewById(R.id.logout).getVisibility());

        AppTestSupport.login("bob");
        s = settings();
        assertEquals(s.getString(R.string.setting_login_yes), right(s, R.id.my_acount));
        // A user with no nickname in the seed shows the user name instead.
        assertEquals("bob", right(s, R.id.my_nickname));
        assertEquals(View.VISIBLE, s.findViewById(R.id.logout).getVisibility());
        AppTestSupport.login("alice");
        // A fresh settings screen after a second login shows that user's seeded nickname.
        assertEquals("小艾", right(settings(), R.id.my_nickname));
    }

    @Test
    public void nicknameCellAsksForLoginThenRenamesOnTheServer() throws Exception {
        SettingActivity s = settings();
        // Tapping the nickname cell while logged out opens login instead of the rename dialog.
        open(s, R.id.my_nickname, LoginActivity.class);
        AppTestSupport.login("bob");
        assertEquals(s.getString(R.string.setting_resetnick_success), rename(s, "波波"));
        assertEquals("波波", right(s, R.id.my_nickname));
        assertEquals("波波", ApiServer.user("bob").getString("nickname"));
        assertEquals("波波", saved("nickname"));

        // A wrong uk makes the server refuse the rename, and neither the cell nor the server
        // record changes.
        CUser.getInstance().uk = "stale";
        assertNotEquals(s.getString(R.string.setting_resetnick_success), rename(s, "坏"));
        assertEquals("波波", right(s, R.id.my_nickname));
        assertEquals("波波", ApiServer.user("bob").getString("nickname"));
    }

    @Test
    public void logoutConfirmClearsTheAccount() throws Exception {
        AppTestSupport.login("alice");
        SettingActivity s = settings();
        List<String> heard = new ArrayList<>();
        BaseApplication.getBroadcastManager().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                heard.add(i.getAction());
            }
        }, new IntentFilter("LogoutAction"));
        // Cancel keeps the account.
        dialog(s, R.id.logout).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(CUser.getInstance().isLogIn());

        dialog(s, R.id.logout).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idled so the local broadcast reaches the receiver before the heard actions are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CUser.getInstance().isLogIn());
        assertEquals("", saved("un"));
        assertEquals(List.of("LogoutAction"), heard);
        // The open settings screen updates in place: the logout row hides and the account cell
        // reads as logged out.
        assertEquals(View.GONE, s.findViewById(R.id.logout).getVisibility());
        assertEquals(s.getString(R.string.setting_login_no), right(s, R.id.my_acount));
    }
}
