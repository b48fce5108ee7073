/*
 * Drives the account screens end to end as the game would. Each test starts the game, calls the
 * PlatformZhipaiwu login, logout or user-center entry points, and clicks through the SDK
 * activities under Robolectric. It then checks both the texts shown and the replies sent back to
 * LuaSide. Replies are read strictly in order through a shared counter, so every reply a test
 * causes must be taken. Helpers wait for queued activity starts and toasts rather than sleeping,
 * and the inherited server answers the requests and supplies the codes the tests compare against.
 */
package com.evvevia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.evvevia.sdk.activity.BindPhoneActivity;
import com.evvevia.sdk.activity.LoginActivity;
import com.evvevia.sdk.activity.RevisePasswordActivity;
import com.evvevia.sdk.activity.SDKMainActivity;
import com.evvevia.sdk.activity.SignUpActivity;
import com.evvevia.sdk.activity.UpgradeAccountActivity;
import com.evvevia.sdk.activity.UpgradeRemindActivity;
import com.evvevia.sdk.activity.UserCenterActivity;
import com.evvevia.sdk.constant.SDKChannelEnum;
import com.evvevia.sdk.util.UserManager;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.game.example.GameActivity;
import com.game.example.LuaSide;
import com.game.platform.PlatformZhipaiwu;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import sdkserver.SdkServer;

public class AccountTest extends SdkTestBase {
    /**
     * Count of the replies this test has taken so far. JUnit creates a new instance for each test,
     * so the count starts at zero every time.
     */
    private int replies;

    private String reply() {
        // Pre-incrementing makes the first call wait for reply 1. LuaSide.awaitReply gets this
        // running count, not the number passed to login or logout: in the saved-accounts test, for
        // instance, a login(1) yields the third reply.
        return LuaSide.awaitReply(++replies);
    }

    private static <T extends Activity> T open(Class<T> type) {
        // Waits until some activity start is queued, then opens it as the expected type.
        LuaSide.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return openStarted(type);
    }

    private static void awaitToast(Activity activity, int id) {
        // Compares the resource's text, not its id, with the latest toast.
        LuaSide.await(() -> activity.getString(id).equals(lastToast()));
    }

    private static boolean noScreen() {
        // True when no activity start is queued; used to show that a login finished without
        // opening any screen.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null;
    }

    private static void fill(Activity form, String account, String pw, String confirm, boolean agree) {
        type(form, R.id.account, account);
        type(form, R.id.new_password, pw);
        type(form, R.id.confirm_password, confirm);
        ((CheckBox) form.findViewById(R.id.checkBoxagree)).setChecked(agree);
        // The same button id submits both the sign-up form and the upgrade form, so fill serves
        // both.
        form.findViewById(R.id.signup_bind_button).performClick();
    }

    /** Lua's login on the main screen, then the account login screen. */
    private static LoginActivity loginScreen() {
        PlatformZhipaiwu.login(1);
        open(SDKMainActivity.class).findViewById(R.id.login).performClick();
        // The login call stays open: its reply arrives only after a form logs in or fails, so
        // callers read it later.
        return open(LoginActivity.class);
    }

    private String signUp(String account, String pw) {
        loginScreen().findViewById(R.id.signup).performClick();
        fill(open(SignUpActivity.class), account, pw, pw, true);
        // The reply is the answer to the pending login, because signing up from the login screen
        // completes that login.
        return reply();
    }

    private String quickStart() {
        PlatformZhipaiwu.login(1);
        open(SDKMainActivity.class).findViewById(R.id.quickstart).performClick();
        return reply();
    }

    @Test
    public void firstLaunchLoginQuickStartsAGuestWhoSeesTheUpgradeReminder() {
        startGame();
        // A guest reply has four parts, success|id|token|name, and the name is guest followed by
        // the id, so id 12 gives guest12.
        String[] reply = quickStart().split("\\|");
        assertEquals("success", reply[0]);
        assertEquals(4, reply.length);
        assertEquals("guest" + reply[1], reply[3]);
        assertTrue(reply[2].length() > 0);
        // A new guest is sent to the upgrade reminder straight away.
        open(UpgradeRemindActivity.class);
    }

    @Test
    public void storedGuestAndLoggedInAccountLogInAgainWithoutAScreen() throws Exception {
        GameActivity game = startGame();
        String guest = quickStart();
        open(UpgradeRemindActivity.class);
        restartGame();
        PlatformZhipaiwu.login(2);
        // After a restart the stored guest logs in with no form. Only the id and the name are
        // compared; the token is left out.
        assertEquals(user(guest), user(reply()));
        open(UpgradeRemindActivity.class).findViewById(R.id.upgrade).performClick();
        fill(open(UpgradeAccountActivity.class), "keeper01", "secret1", "secret1", true);
        // Upgrading keeps the guest's id and gives the account a name.
        awaitToast(game, R.string.msg_upgrade_success);
        restartGame();
        PlatformZhipaiwu.login(3);
        assertEquals(guest.split("\\|")[1] + "|keeper01", user(reply()));
        // The upgraded account logs in again after a restart with the guest's id and the new name,
        // and no screen is queued.
        assertTrue(noScreen());
        PlatformZhipaiwu.login(4);
        assertEquals("fail", reply());
        // A second login while a user is logged in fails and shows a toast.
        assertEquals(game.getString(R.string.msg_fail_user_already_logged_in), lastToast());
    }

    @Test
    public void accountLoginScreenShowsTheServersMessageThenLogsInWithTheRightPassword() {
        startGame();
        signUp("player01", "secret1");
        PlatformZhipaiwu.logout(2);
        // The sign-up logged the player in, so this logout can succeed.
        assertEquals("success", reply());
        LoginActivity login = loginScreen();
        type(login, R.id.account, "");
        login.findViewById(R.id.loginbutton).performClick();
        // An empty account stops the login locally with a tip and sends no request. The pending
        // login reply stays unread.
        assertEquals(login.getString(R.string.msg_account_null), text(login, R.id.account_tip));
        type(login, R.id.account, "player01");
        typePassword(login, "wrong12");
        login.findViewById(R.id.loginbutton).performClick();
        awaitToast(login, R.string.USER_CODE_6);
        // A wrong password gets the USER_CODE_6 text as a toast, and the pending login answers
        // fail.
        assertEquals("fail", reply());
        typePassword(login, "secret1");
        login.findViewById(R.id.loginbutton).performClick();
        // The same screen logs in on the next try. The pattern shows the reply's shape: a numeric
        // id, a word token, then the account.
        assertTrue(reply().matches("success\\|\\d+\\|\\w+\\|player01"));
        // A successful login closes the login screen.
        assertTrue(login.isFinishing());
    }

    @Test
    public void savedAccountsFillTheLoginFormAndADeletedOneLeavesTheList() {
        startGame();
        signUp("first01", "secret1");
        PlatformZhipaiwu.logout(2);
        reply();
        loginScreen().findViewById(R.id.signup).performClick();
        fill(open(SignUpActivity.class), "second02", "secret2", "secret2", true);
        reply();
        PlatformZhipaiwu.logout(2);
        reply();
        LoginActivity login = loginScreen();
        // The form is prefilled with the account that signed up most recently.
        assertEquals("second02", text(login, R.id.account));
        login.findViewById(R.id.cur_account_arrow_down).performClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 holds the older account.
        list.performItemClick(null, 1, 1);
        assertEquals("first01", text(login, R.id.account));
        // The password field shows a stored form rather than the password itself: the first 20 hex
        // digits of md5(md5(password) + APP_KEY).
        assertEquals(SdkServer.md5(SdkServer.md5("secret1") + APP_KEY).substring(0, 20), text(login, R.id.password_text));
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_delete).performClick();
        // Deleting row 0 through its own row view removes it from the adapter at once.
        assertEquals(1, list.getAdapter().getCount());
        login.findViewById(R.id.loginbutton).performClick();
        // The remaining account still logs in with its stored password.
        assertTrue(reply().endsWith("|first01"));
    }

    @Test
    public void signUpShowsTheFormsTipsThenMakesAnAccountThatIsLoggedIn() {
        startGame();
        loginScreen().findViewById(R.id.signup).performClick();
        SignUpActivity form = open(SignUpActivity.class);
        fill(form, "", "", "", true);
        // Empty fields give the null tips and the confirm tip.
        assertTips(form, R.string.msg_account_null, R.string.msg_pwd_null, R.string.msg_pwd_confirm);
        fill(form, "abc", "12345", "123456", true);
        // abc has 3 characters and 12345 has 5, so both get length tips, and the differing
        // confirmation gets the mismatch tip.
        assertTips(form, R.string.msg_length_account__error, R.string.msg_length_error, R.string.msg_pwd_not_match);
        fill(form, "bad name!", "pass word", "pass word", true);
        // A space and an exclamation mark break the format rules, so all three tips show the
        // format message.
        assertTips(form, R.string.msg_account_format_error, R.string.msg_account_format_error,
                R.string.msg_account_format_error);
        fill(form, "newbie01", "secret1", "secret1", false);
        // With valid fields and the box unchecked, the agreement tip appears under the confirm
        // field.
        assertEquals(form.getString(R.string.msg_please_agree), text(form, R.id.confirm_password_tip));
        fill(form, "newbie01", "secret1", "secret1", true);
        assertTrue(reply().endsWith("|newbie01"));
        // Only one reply arrived, so the rejected submits sent nothing to Lua.
        assertEquals(1, replies);
        assertTrue(form.isFinishing());
    }

    @Test
    public void guestUpgradesFromTheReminderThenLogsInWithTheNewPassword() {
        GameActivity game = startGame();
        String guest = quickStart();
        open(UpgradeRemindActivity.class).findViewById(R.id.upgrade).performClick();
        fill(open(UpgradeAccountActivity.class), "bound001", "secret1", "secret1", true);
        awaitToast(game, R.string.msg_upgrade_success);
        PlatformZhipaiwu.logout(2);
        assertEquals("success", reply());
        LoginActivity login = loginScreen();
        type(login, R.id.account, "bound001");
        typePassword(login, "secret1");
        login.findViewById(R.id.loginbutton).performClick();
        // The upgraded account logs in by password and keeps the guest's id.
        assertEquals(guest.split("\\|")[1] + "|bound001", user(reply()));
    }

    @Test
    public void userCenterShowsEachKindOfUserAndOpensItsScreens() {
        GameActivity game = startGame();
        String guest = quickStart();
        // Later closes the reminder without upgrading.
        open(UpgradeRemindActivity.class).findViewById(R.id.later).performClick();
        UserCenterActivity center = userCenter();
        assertEquals("Guest-" + guest.split("\\|")[1], text(center, R.id.cur_account_text));
        assertEquals(center.getString(R.string.upgrade_remind_tip), text(center, R.id.upgrade_tip));
        // A guest sees the upgrade button but not the phone or password parts.
        assertShown(center, R.id.upgrade_button, R.id.bind_phone_layout_main, R.id.revise_password_button);
        center.findViewById(R.id.upgrade_button).performClick();
        fill(open(UpgradeAccountActivity.class), "center01", "secret1", "secret1", true);
        awaitToast(game, R.string.msg_upgrade_success);
        center = userCenter();
        assertEquals("center01", text(center, R.id.cur_account_text));
        assertEquals(center.getString(R.string.user_type_sdk_bind_phone_remind_tip), text(center, R.id.bind_phone_tip));
        assertShown(center, R.id.bind_phone_button, R.id.upgrade_button, R.id.third_layout);
        // An account with a name and no phone is offered phone binding and a password change, but
        // neither upgrade nor the third-party part.
        assertShown(center, R.id.revise_password_button, R.id.upgrade_button, R.id.third_layout);
        String country = bindPhone(center);
        center = userCenter();
        // The bound phone shows as a plus sign, the country code, then the number, so country 86
        // gives +865551234.
        assertEquals("+" + country + "5551234", text(center, R.id.cur_phone_text));
        // Once a phone is bound its layout shows, and the bind and upgrade buttons are hidden.
        assertShown(center, R.id.bind_phone_layout_main, R.id.bind_phone_button, R.id.upgrade_button);
        center.findViewById(R.id.revise_password_button).performClick();
        open(RevisePasswordActivity.class);
        userCenter().findViewById(R.id.change_account_button).performClick();
        // Change account leads back to the main login screen.
        open(SDKMainActivity.class);
    }

    @Test
    public void userCenterOfAFacebookUserShowsItsFacebookName() throws Exception {
        server.setInitParams("{\"appid\":\"" + APP_ID + "\",\"facebookappid\":\"fb1001\",\"third\":[\"{\\\"channel\\\":\\\"10000\\\"}\"]}");
        // The Facebook login receives a token for user 77 under app fb1001, matching the app id in
        // the init params, and a profile named Ann.
        LoginManager.getInstance().setAccount(new AccessToken("fbtoken", "fb1001", "77", Arrays.asList("public_profile", "email")),
                new JSONObject("{\"id\":\"77\",\"name\":\"Ann\"}"));
        startGame();
        PlatformZhipaiwu.login(1);
        open(SDKMainActivity.class).findViewById(R.id.login_fb).performClick();
        // The Facebook login answers success straight from the main screen.
        assertTrue(reply().startsWith("success|"));
        UserCenterActivity center = userCenter();
        assertEquals("FB:Ann", text(center, R.id.cur_account_text));
        assertShown(center, R.id.third_layout, R.id.upgrade_button, R.id.bind_phone_layout_main);
        // A Facebook user shows as FB: followed by the profile name. The third-party part is
        // shown, and the upgrade, phone and password parts are hidden.
        assertShown(center, R.id.third_layout, R.id.revise_password_button, R.id.bind_phone_layout_main);
    }

    @Test
    public void revisePasswordShowsItsTipsThenOnlyTheNewPasswordLogsIn() throws Exception {
        startGame();
        signUp("revise01", "secret1");
        userCenter().findViewById(R.id.revise_password_button).performClick();
        RevisePasswordActivity revise = open(RevisePasswordActivity.class);
        revise(revise, "", "", "");
        assertEquals(revise.getString(R.string.msg_pwd_null), text(revise, R.id.old_password_tip));
        assertEquals(revise.getString(R.string.msg_pwd_null), text(revise, R.id.new_password_tip));
        // Empty fields give a tip under each field.
        assertEquals(revise.getString(R.string.msg_pwd_confirm), text(revise, R.id.confirm_password_tip));
        revise(revise, "12345", "bad pw!", "other1");
        assertEquals(revise.getString(R.string.msg_length_error), text(revise, R.id.old_password_tip));
        assertEquals(revise.getString(R.string.msg_account_format_error), text(revise, R.id.new_password_tip));
        // 12345 is too short for the old password, the new one breaks the format, and a differing
        // confirmation gets the reset mismatch text.
        assertEquals(revise.getString(R.string.reset_pwd_not_match), text(revise, R.id.confirm_password_tip));
        revise(revise, "secret1", "secret2", "secret2");
        awaitToast(revise, R.string.msg_revise_pwd_success);
        restartGame();
        PlatformZhipaiwu.login(2);
        // After the change the stored login still works across a restart.
        assertTrue(reply().endsWith("|revise01"));
        PlatformZhipaiwu.logout(3);
        assertEquals("success", reply());
        LoginActivity login = loginScreen();
        // The account field is prefilled, so only the password is typed.
        typePassword(login, "secret1");
        login.findViewById(R.id.loginbutton).performClick();
        awaitToast(login, R.string.USER_CODE_6);
        // The old password is refused with the USER_CODE_6 text.
        assertEquals("fail", reply());
        typePassword(login, "secret2");
        login.findViewById(R.id.loginbutton).performClick();
        assertTrue(reply().endsWith("|revise01"));
    }

    @Test
    public void logoutFailsForAGuestWithTheUpgradeDialogAndSucceedsForAnAccount() {
        GameActivity game = startGame();
        quickStart();
        open(UpgradeRemindActivity.class).findViewById(R.id.later).performClick();
        PlatformZhipaiwu.logout(2);
        assertEquals("fail", reply());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A guest cannot log out: the call fails, and a dialog shows the USER_CODE_55 text.
        assertEquals(game.getString(R.string.USER_CODE_55), ((TextView) dialog.findViewById(R.id.tv_text)).getText().toString());
        // The dialog's update button opens the upgrade form.
        dialog.findViewById(R.id.but_updte).performClick();
        fill(open(UpgradeAccountActivity.class), "logout01", "secret1", "secret1", true);
        awaitToast(game, R.string.msg_upgrade_success);
        PlatformZhipaiwu.logout(3);
        assertEquals("success", reply());
        loginScreen().findViewById(R.id.loginbutton).performClick();
        // The login form comes prefilled with the upgraded account and its saved password, so a
        // bare click logs in.
        assertTrue(reply().endsWith("|logout01"));
    }

    @Test
    public void loginScreenChecksLengthAndFormatBeforeAskingTheServer() {
        startGame();
        LoginActivity login = loginScreen();
        loginWith(login, "abc", "12345");
        // Lengths below and above the limits get the same tips: 3 and 37 characters for the
        // account, 5 and 21 for the password.
        assertLoginTips(login, R.string.msg_length_account__error, R.string.msg_length_error);
        loginWith(login, "a234567890123456789012345678901234567", "123456789012345678901");
        // The same length tips are expected when the account and the password are both too long.
        assertLoginTips(login, R.string.msg_length_account__error, R.string.msg_length_error);
        loginWith(login, "bad name!", "pass word");
        assertLoginTips(login, R.string.msg_account_format_error, R.string.msg_account_format_error);
        loginWith(login, "nobody01", "");
        // A valid account with no password gives only the password tip.
        assertLoginTips(login, 0, R.string.msg_pwd_null);
        loginWith(login, "nobody01", "secret1");
        awaitToast(login, R.string.USER_CODE_5);
        // A well-formed but unknown account reaches the server and fails with the USER_CODE_5
        // text.
        assertEquals("fail", reply());
    }

    @Test
    public void formsCheckTheConfirmationFormatFirstAndTheAgreementLast() {
        startGame();
        loginScreen().findViewById(R.id.signup).performClick();
        SignUpActivity form = open(SignUpActivity.class);
        fill(form, "newbie01", "secret1", "bad pw!", true);
        // The confirmation's format is checked even though the password itself is valid.
        assertTips(form, 0, 0, R.string.msg_account_format_error);
        fill(form, "abc", "secret1", "secret1", false);
        // With a short account and the box unchecked, only the account tip shows; the agreement
        // tip does not appear.
        assertTips(form, R.string.msg_length_account__error, 0, 0);
    }

    @Test
    public void aTakenAccountNameIsRefusedAndUserCodesMapToTheirMessages() {
        GameActivity game = startGame();
        signUp("taken001", "secret1");
        PlatformZhipaiwu.logout(2);
        reply();
        loginScreen().findViewById(R.id.signup).performClick();
        SignUpActivity form = open(SignUpActivity.class);
        fill(form, "taken001", "secret2", "secret2", true);
        awaitToast(form, R.string.USER_CODE_4);
        // Signing up with a name that is already taken fails with the USER_CODE_4 text.
        assertEquals("fail", reply());
        assertEquals(game.getString(R.string.USER_CODE_14), SDKChannelEnum.getUserCodeMessage(game, "-22"));
        // Codes do not map to messages one to one: -22 gives the USER_CODE_14 text, and code 1
        // gives an empty string.
        assertEquals("", SDKChannelEnum.getUserCodeMessage(game, "1"));
    }

    @Test
    public void savedAccountsOutliveARestartButGuestsAndDeletedAccountsDoNot() throws Exception {
        startGame();
        quickStart();
        open(UpgradeRemindActivity.class);
        userCenter().findViewById(R.id.change_account_button).performClick();
        open(SDKMainActivity.class).findViewById(R.id.login).performClick();
        LoginActivity login = open(LoginActivity.class);
        assertEquals("", text(login, R.id.account));
        // After a guest session the login form is empty and has no drop-down arrow, so the guest
        // was not saved as an account.
        assertFalse(login.findViewById(R.id.cur_account_arrow_down).isShown());
        login.findViewById(R.id.signup).performClick();
        fill(open(SignUpActivity.class), "saved001", "secret1", "secret1", true);
        reply();
        PlatformZhipaiwu.logout(2);
        reply();
        restartGame();
        PlatformZhipaiwu.login(3);
        SDKMainActivity main = open(SDKMainActivity.class);
        // With a saved account, the main screen hides quick start.
        assertFalse(main.findViewById(R.id.quickstart).isShown());
        main.findViewById(R.id.login).performClick();
        login = open(LoginActivity.class);
        assertEquals("saved001", text(login, R.id.account));
        login.findViewById(R.id.cur_account_arrow_down).performClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_delete).performClick();
        assertEquals("", text(login, R.id.account));
        // Deleting the only saved account empties both fields.
        assertEquals("", text(login, R.id.password_text));
        restartGame();
        // The deletion persists across a restart.
        assertEquals("", text(loginScreen(), R.id.account));
    }

    @Test
    public void theFirstLaunchEndsWithTheFirstLoginScreen() throws Exception {
        startGame();
        restartGame();
        // A restart without any login keeps the first-launch flag set.
        assertTrue(UserManager.getInstance().isFirstLaunch());
        PlatformZhipaiwu.login(1);
        open(SDKMainActivity.class);
        restartGame();
        // Reaching the main login screen clears the flag for later launches.
        assertFalse(UserManager.getInstance().isFirstLaunch());
    }

    @Test
    public void aStoredAccountStillLogsInAfterBindingAPhone() throws Exception {
        startGame();
        signUp("phone001", "secret1");
        bindPhone(userCenter());
        restartGame();
        PlatformZhipaiwu.login(2);
        // Binding a phone does not break the stored login after a restart.
        assertTrue(reply().endsWith("|phone001"));
    }

    @Test
    public void logoutFailsBeforeAnyLoginAndWhenTheServerRefusesIt() {
        startGame();
        PlatformZhipaiwu.logout(1);
        // Logout before any login fails.
        assertEquals("fail", reply());
        signUp("refused1", "secret1");
        moveToAServerWithAnotherKey();
        PlatformZhipaiwu.logout(3);
        // After the move to another server, the logout is refused and Lua receives fail.
        assertEquals("fail", reply());
    }

    private static void loginWith(LoginActivity login, String account, String pw) {
        type(login, R.id.account, account);
        typePassword(login, pw);
        login.findViewById(R.id.loginbutton).performClick();
    }

    private static void assertLoginTips(Activity login, int account, int pw) {
        // Zero means no tip is expected under the account field; a password tip is always
        // expected.
        assertEquals(account == 0 ? "" : login.getString(account), text(login, R.id.account_tip));
        assertEquals(login.getString(pw), text(login, R.id.pwd_tip));
    }

    private UserCenterActivity userCenter() {
        PlatformZhipaiwu.showUserCenter(9);
        return open(UserCenterActivity.class);
    }

    /** Binds the phone 5551234 from the user center; gives the country code it was bound with. */
    private String bindPhone(UserCenterActivity center) {
        center.findViewById(R.id.bind_phone_button).performClick();
        BindPhoneActivity bind = open(BindPhoneActivity.class);
        type(bind, R.id.phone, "5551234");
        bind.findViewById(R.id.sendbutton).performClick();
        awaitToast(bind, R.string.msg_code_sent_success);
        // The code is taken from the server for the country code the screen chose, so the test
        // does not depend on a fixed country.
        type(bind, R.id.code, server.lastCode(bind.getCountryCode(), "5551234"));
        bind.findViewById(R.id.confirmbutton).performClick();
        awaitToast(bind, R.string.msg_phone_success);
        return bind.getCountryCode();
    }

    private static String user(String reply) {
        String[] parts = reply.split("\\|");
        // Keeps the id and the name and drops the status and the token, so two logins of the same
        // user compare equal.
        return parts[1] + "|" + parts[3];
    }

    private static void typePassword(LoginActivity login, String pw) {
        // A delete key press goes to the password field before the new text is typed.
        login.findViewById(R.id.password_text).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        type(login, R.id.password_text, pw);
    }

    private static void revise(Activity form, String old, String pw, String confirm) {
        type(form, R.id.old_password, old);
        type(form, R.id.new_password, pw);
        type(form, R.id.confirm_password, confirm);
        form.findViewById(R.id.revise_button).performClick();
    }

    private static void assertTips(Activity form, int account, int pw, int confirm) {
        assertEquals(account == 0 ? "" : form.getString(account), text(form, R.id.account_tip));
        // The sign-up and upgrade forms put their password tips under new_password_tip.
        assertEquals(pw == 0 ? "" : form.getString(pw), text(form, R.id.new_password_tip));
        assertEquals(confirm == 0 ? "" : form.getString(confirm), text(form, R.id.confirm_password_tip));
    }

    /** The first view is shown, the others are not. */
    private static void assertShown(Activity screen, int shown, int... hidden) {
        // isShown is true only when the view and all its parents are visible, so a hidden layout
        // also hides its children.
        assertTrue(screen.findViewById(shown).isShown());
        for (int id : hidden) {
            assertFalse(screen.findViewById(id).isShown());
        }
    }
}
