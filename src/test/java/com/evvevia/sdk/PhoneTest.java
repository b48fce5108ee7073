/*
 * Drives the account screens' phone features end to end under Robolectric: the country picker
 * popup, binding a phone to a new account, resetting a password through the bound phone, and the
 * server's answers to wrong codes or unbound numbers. The helpers chain real screens. signUp logs
 * in through the Lua bridge and registers. openBindPhone reaches the bind screen from the user
 * center. confirm sends a code and types back either the code the server recorded or a given one.
 * Each openStarted call takes the intent of a screen the previous click started, so the steps must
 * run in the order the program opens screens.
 */
package com.evvevia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evvevia.sdk.activity.BindPhoneActivity;
import com.evvevia.sdk.activity.ForgetPasswoedActivity;
import com.evvevia.sdk.activity.GetVerifyCodeActivity;
import com.evvevia.sdk.activity.LoginActivity;
import com.evvevia.sdk.activity.ResetPasswordActivity;
import com.evvevia.sdk.activity.SDKMainActivity;
import com.evvevia.sdk.activity.SignUpActivity;
import com.evvevia.sdk.activity.UserCenterActivity;
import com.evvevia.sdk.adapter.PhoneCountryModel;
import com.evvevia.sdk.util.PhoneCountryComparator;
import com.evvevia.sdk.util.PinyinUtils;
import com.evvevia.sdk.view.SideBar;
import com.game.example.LuaSide;
import com.game.platform.PlatformZhipaiwu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PhoneTest extends SdkTestBase {

    private static final String PHONE = "13800000000";

    /** Registers an account: Lua login, the main screen, the login screen's sign-up link, sign up. */
    private void signUp() {
        startGame();
        PlatformZhipaiwu.login(1);
        // The login request starts its screen asynchronously, so this waits until an intent is
        // pending; openStarted asserts that one exists and would fail if it ran first. Peeking
        // leaves the intent for openStarted to take.
        LuaSide.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        openStarted(SDKMainActivity.class).findViewById(R.id.login).performClick();
        openStarted(LoginActivity.class).findViewById(R.id.signup).performClick();
        SignUpActivity signUp = openStarted(SignUpActivity.class);
        type(signUp, R.id.account, "player01");
        type(signUp, R.id.new_password, "secret1");
        type(signUp, R.id.confirm_password, "secret1");
        signUp.findViewById(R.id.checkBoxagree).performClick();
        signUp.findViewById(R.id.signup_bind_button).performClick();
        // Handle 1 is the one passed to login above, so the registration's answer arrives as that
        // request's reply.
        assertTrue(LuaSide.awaitReply(1).startsWith("success|"));
    }

    /**
     * Needs an account that is logged in, as signUp leaves it; the bind button is on the user
     * center screen.
     */
    private BindPhoneActivity openBindPhone() {
        PlatformZhipaiwu.showUserCenter(2);
        openStarted(UserCenterActivity.class).findViewById(R.id.bind_phone_button).performClick();
        return openStarted(BindPhoneActivity.class);
    }

    /** Sends a code to PHONE, then confirms with the code sent or with the given one. */
    private void confirm(GetVerifyCodeActivity screen, String country, String code) {
        // Clearing the toasts makes lastToast null, so the wait below ends only on the send's own
        // answer.
        ShadowToast.reset();
        type(screen, R.id.phone, PHONE);
        screen.findViewById(R.id.sendbutton).performClick();
        LuaSide.await(() -> lastToast() != null);
        assertEquals(screen.getString(R.string.msg_code_sent_success), lastToast());
        ShadowToast.reset();
        // With null, the code typed is the one the server last recorded for this dial code and
        // PHONE, for example "86" for the default China; any other value is typed as given.
        type(screen, R.id.code, code == null ? server.lastCode(country, PHONE) : code);
        screen.findViewById(R.id.confirmbutton).performClick();
        // A confirmation ends either in a toast (an error, or the bind success) or in a started
        // screen (the forgot-password screen goes on to the reset screen), so the wait accepts
        // either.
        LuaSide.await(() -> lastToast() != null
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }

    /** Opens the country picker and returns its content: the list, then the side bar. */
    private static ViewGroup openPicker(Activity screen) {
        screen.findViewById(R.id.iv_drop_down).performClick();
        LuaSide.await(() -> true);
        // The picker is a popup window, not part of the activity's views, so its content is found
        // through the latest popup Robolectric recorded.
        return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(text(group.getChildAt(i)));
        }
        return texts;
    }

    private static String text(View view) {
        return ((android.widget.TextView) view).getText().toString();
    }

    private static void touchLetter(SideBar bar, String letter) {
        // The letters share the bar's height equally, and the touch goes to the middle of the
        // letter's band: with 10 letters on a 200-pixel bar, index 2 gives (2 + 0.5) * 200 / 10 =
        // 50, inside the band from 40 to 60.
        float y = (Arrays.asList(SideBar.LETTERS).indexOf(letter) + 0.5f) * bar.getHeight() / SideBar.LETTERS.length;
        // A down then an up at the same point makes a tap; x 5 only has to fall inside the bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row for that position, so the section
        // title and click listener checked are the ones getView sets there, whatever the list has
        // laid out.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void countryPickerListsCountriesByLetterAndSetsTheDialCodeSent() {
        startGame();
        ForgetPasswoedActivity screen = Robolectric.buildActivity(ForgetPasswoedActivity.class).setup().get();
        // The country shown before any pick is China.
        assertEquals("China", text(screen, R.id.bind_spinner_text));
        ViewGroup picker = openPicker(screen);
        ListView list = picker.findViewById(R.id.popup_window_list);
        List<String> names = new ArrayList<>();
        // Reading starts at position 1; position 0 is not read as a country model.
        for (int i = 1; i < list.getCount(); i++) {
            names.add(((PhoneCountryModel) list.getItemAtPosition(i)).getCountryName());
        }
        // Countries go by first letter only and keep their listed order within a letter, so China
        // comes before Canada and United States before United Kingdom.
        assertEquals(Arrays.asList("Australia", "Brazil", "China", "Canada", "France", "Germany", "India", "Japan",
                "Korea", "Malaysia", "Singapore", "Thailand", "United States", "United Kingdom", "Vietnam"), names);
        touchLetter(picker.findViewById(R.id.sidrbar), "U");
        // "U" selects the first country under that letter: United States, the 13th name counting
        // from position 1.
        assertEquals(13, list.getSelectedItemPosition());
        // Row 8 is Japan; clicking its name sets the country shown and the dial code used by the
        // send below.
        row(list, 8).findViewById(R.id.phone_text).performClick();
        assertEquals("Japan", text(screen, R.id.bind_spinner_text));
        type(screen, R.id.phone, PHONE);
        screen.findViewById(R.id.sendbutton).performClick();
        LuaSide.await(() -> lastToast() != null);
        assertEquals(screen.getString(R.string.msg_code_sent_success), lastToast());
        // The server recorded a 6-character code under Japan's dial code 81, which shows that the
        // picked code went with the request.
        assertEquals(6, server.lastCode("81", PHONE).length());
    }

    @Test
    public void pickerHeaderOffersTheCountriesOfTheDeviceLanguage() {
        startGame();
        // The default locale is JVM-wide, so it is restored in finally for the tests that run
        // after this one.
        Locale device = Locale.getDefault();
        try {
            ViewGroup header = openPicker(Robolectric.buildActivity(ForgetPasswoedActivity.class).setup().get())
                    .findViewById(R.id.brick_layout);
            assertEquals(Arrays.asList("United States", "Canada", "United Kingdom"), texts(header));
            // Each picker reads the locale when it opens, so a new screen and a new picker are
            // built after each change.
            Locale.setDefault(Locale.TRADITIONAL_CHINESE);
            header = openPicker(Robolectric.buildActivity(ForgetPasswoedActivity.class).setup().get())
                    .findViewById(R.id.brick_layout);
            assertEquals(Arrays.asList("香港地區", "台灣地區", "澳門地區"), texts(header));
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            BindPhoneActivity screen = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
            header = openPicker(screen).findViewById(R.id.brick_layout);
            assertEquals(Arrays.asList("中国", "新加坡", "马来西亚", "台湾地区"), texts(header));
            // The fourth header entry, 台湾地区, sets both the name shown and the dial code 886.
            header.getChildAt(3).performClick();
            assertEquals("台湾地区", text(screen, R.id.bind_spinner_text));
            assertEquals("886", screen.getCountryCode());
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void lettersSortAndSectionsFollowThePinyinRules() {
        // Chinese characters become pinyin and other characters stay, so 中a gives zhonga.
        assertEquals("zhonga", PinyinUtils.toPinyin("中a"));
        // Both null and the text "null" give "*".
        assertEquals("*", PinyinUtils.toPinyin(null));
        assertEquals("*", PinyinUtils.toPinyin("null"));
        List<PhoneCountryModel> models = new ArrayList<>();
        for (String letter : new String[] {"#", "B", "@", "A"}) {
            PhoneCountryModel model = new PhoneCountryModel();
            model.setSortLetters(letter);
            models.add(model);
        }
        Collections.sort(models, new PhoneCountryComparator());
        StringBuilder order = new StringBuilder();
        for (PhoneCountryModel model : models) {
            order.append(model.getSortLetters());
        }
        // "@" sorts first and "#" last, with the letters in alphabetical order between them.
        assertEquals("@AB#", order.toString());

        startGame();
        ViewGroup picker = openPicker(Robolectric.buildActivity(ForgetPasswoedActivity.class).setup().get());
        ListView list = picker.findViewById(R.id.popup_window_list);
        // Row 3, China, opens the C section and shows its title; row 4, Canada, shares the letter,
        // so its title is hidden.
        assertEquals("C", text(row(list, 3).findViewById(R.id.phone_section_title)));
        assertEquals(View.GONE, row(list, 4).findViewById(R.id.phone_section_title).getVisibility());
        touchLetter(picker.findViewById(R.id.sidrbar), "J");
        // "J" selects Japan at position 8.
        assertEquals(8, list.getSelectedItemPosition());
        touchLetter(picker.findViewById(R.id.sidrbar), "X");
        // No country starts with X, so the selection stays on Japan.
        assertEquals(8, list.getSelectedItemPosition());
    }

    @Test
    public void bindPhoneSendsTheCodeAndBindsTheNumber() {
        signUp();
        BindPhoneActivity bind = openBindPhone();
        bind.findViewById(R.id.sendbutton).performClick();
        // Sending with an empty phone field puts the message in the field's tip view.
        assertEquals(bind.getString(R.string.msg_phone_null), text(bind, R.id.phone_tip));
        confirm(bind, "86", null);
        assertEquals(bind.getString(R.string.msg_phone_success), lastToast());
        PlatformZhipaiwu.showUserCenter(2);
        // The user center shows the bound number as "+", then the dial code, then the number.
        assertEquals("+86" + PHONE, text(openStarted(UserCenterActivity.class), R.id.cur_phone_text));
    }

    @Test
    public void forgotPasswordResetsThePasswordOfTheBoundPhone() {
        signUp();
        // Resetting needs a phone bound to the account, so the bind runs first.
        confirm(openBindPhone(), "86", null);
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.forgotpassword).performClick();
        // A successful confirmation on the forgot-password screen starts the reset screen, and
        // that start is what ends confirm's wait.
        confirm(openStarted(ForgetPasswoedActivity.class), "86", null);
        ResetPasswordActivity reset = openStarted(ResetPasswordActivity.class);
        reset.findViewById(R.id.reset_button).performClick();
        // Pressing reset with both fields empty puts a message in both tips.
        assertEquals(reset.getString(R.string.new_password_dont_null), text(reset, R.id.new_password_tip));
        assertEquals(reset.getString(R.string.msg_pwd_confirm), text(reset, R.id.confirm_password_tip));
        type(reset, R.id.new_password, "newpass1");
        type(reset, R.id.confirm_password, "newpass2");
        reset.findViewById(R.id.reset_button).performClick();
        // Differing passwords show the mismatch message in the confirm tip.
        assertEquals(reset.getString(R.string.reset_pwd_not_match), text(reset, R.id.confirm_password_tip));
        type(reset, R.id.confirm_password, "newpass1");
        reset.findViewById(R.id.reset_button).performClick();
        LuaSide.await(() -> reset.getString(R.string.msg_reset_pwd_success).equals(lastToast()));
        // A successful reset starts the login screen.
        LoginActivity login = openStarted(LoginActivity.class);
        login.findViewById(R.id.password_text).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        type(login, R.id.password_text, "secret1");
        login.findViewById(R.id.loginbutton).performClick();
        // After the reset, the old password is refused and the new one logs in.
        assertEquals("fail", LuaSide.awaitReply(2));
        type(login, R.id.password_text, "newpass1");
        login.findViewById(R.id.loginbutton).performClick();
        assertTrue(LuaSide.awaitReply(3).startsWith("success|"));
    }

    @Test
    public void wrongCodesAndUnboundPhonesShowTheServerMessage() {
        signUp();
        BindPhoneActivity bind = openBindPhone();
        // A seven-character code can't match the six-character one sent, so the server's
        // wrong-code message shows.
        confirm(bind, "86", "000000x");
        assertEquals(bind.getString(R.string.USER_CODE_7), lastToast());
        ForgetPasswoedActivity forget = Robolectric.buildActivity(ForgetPasswoedActivity.class).setup().get();
        // The same wrong code on the forgot-password screen gives the same message.
        confirm(forget, "86", "000000x");
        assertEquals(bind.getString(R.string.USER_CODE_7), lastToast());
        // The right code on the forgot-password screen still fails: this fresh account has bound
        // no phone.
        confirm(forget, "86", null);
        assertEquals(bind.getString(R.string.USER_CODE_9), lastToast());
    }
}
