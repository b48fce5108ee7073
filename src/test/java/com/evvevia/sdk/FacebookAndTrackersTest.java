/*
 * Robolectric tests that walk the game side through Facebook login, logout, loading and role
 * events and Play purchases, then compare what each tracker was given. They check the Facebook
 * event logger and AppsFlyer through their ShadowLog tags, and the web-page logger in MyService
 * through its WebView's last loaded URL. The server's init parameters carry a class-wide RSA
 * public key as googleKey, so purchases signed with the matching private key verify. They also
 * carry a Facebook app id and a channel entry. tapFacebook, pay and buy are chained by playSession
 * into one fixed session, so each tracker test compares a single expected event list. Replies to
 * the game side are awaited by the request number passed with each call.
 */
package com.evvevia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.android.vending.billing.InAppBillingService;
import com.evvevia.sdk.activity.InAppBillingActivity;
import com.evvevia.sdk.activity.SDKMainActivity;
import com.evvevia.sdk.bean.InitBean;
import com.evvevia.sdk.callback.CallBack;
import com.evvevia.sdk.core.SdkManager;
import com.evvevia.sdk.service.MyService;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.game.example.LuaSide;
import com.game.platform.PlatformZhipaiwu;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

public class FacebookAndTrackersTest extends SdkTestBase {
    /**
     * Static, so every test in the class and the googleKey in params share one pair, and
     * InAppBillingService.sell signs with the key the server advertises.
     */
    private static final KeyPair KEYS = keys();
    /**
     * Begins with a comma so params can splice it into the object; the third entry is a JSON
     * string inside JSON, hence the double escaping. The last test shows channel 10001 hides the
     * Facebook button, while 10000 shows it.
     */
    private static final String FB = ",\"facebookappid\":\"fb77\",\"third\":[\"{\\\"channel\\\":\\\"10000\\\"}\"]";

    private static KeyPair keys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (Exception e) {
            // Turns a generator failure into an AssertionError, so class loading fails outright
            // instead of leaving KEYS unset.
            throw new AssertionError(e);
        }
    }

    /**
     * extra must be empty or start with a comma; params("") yields
     * {"appid":"<APP_ID>","appName":"Demo","googleKey":"<base64 key>"}.
     */
    private static String params(String extra) {
        return "{\"appid\":\"" + APP_ID + "\",\"appName\":\"Demo\",\"googleKey\":\""
                + Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded()) + "\"" + extra + "}";
    }

    @Override
    protected String initParams() {
        // Default parameters for these tests; a test that needs others calls server.setInitParams
        // before starting the game.
        return params(FB);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static List<String> logs(String tag) {
        // Drops app-activation entries so the expected lists hold only the tracked events, in the
        // order they were logged.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg)
                .filter(msg -> !msg.endsWith("activateApp")).collect(Collectors.toList());
    }

    private static AccessToken account(String user, String profile) throws Exception {
        // Registers the token and profile with LoginManager; the returned token can also be made
        // current to stand for an earlier, cached login.
        AccessToken token = new AccessToken("tok-" + user, "fb77", user, Arrays.asList("public_profile", "email"));
        LoginManager.getInstance().setAccount(token, new JSONObject(profile));
        return token;
    }

    private static SDKMainActivity tapFacebook() {
        // Request 1; its reply is read with LuaSide.awaitReply(1).
        PlatformZhipaiwu.login(1);
        SDKMainActivity main = openStarted(SDKMainActivity.class);
        main.findViewById(R.id.login_fb).performClick();
        return main;
    }

    /** Runs pay up to Google Play's purchase screen, which sells only when sold. */
    private static void pay(boolean sold) {
        // A null key means nothing is sold, so the purchase screen ends in cancel or error instead
        // of a purchase.
        InAppBillingService.sell(sold ? KEYS.getPrivate() : null, "gold100");
        PlatformZhipaiwu.pay(2, "gold100", "cp-1", "", "s1", "r1", "ext", "0.99", "gold", "p", "h", "s");
        // Waits until the purchase activity has been queued, so that buy has something to open.
        LuaSide.await(() -> shadowOf(app()).peekNextStartedActivity() != null);
    }

    /**
     * Opens the queued purchase screen; done decides when the outcome has been handled far enough
     * for the caller.
     */
    private static void buy(BooleanSupplier done) {
        openStarted(InAppBillingActivity.class);
        LuaSide.await(done);
    }

    private static void installPlayServices() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // Without this package the SDK treats Play services as absent, and pay fails with the 1005
        // message (see PaymentTest).
        shadowOf(app().getPackageManager()).installPackage(playServices);
    }

    /** Fresh Facebook login, logout, login with the cached token, the game's events, a cancelled and a paid purchase. */
    private void playSession(String tag) throws Exception {
        installPlayServices();
        startGame();
        account("u42", "{\"name\":\"Ann\"}");
        tapFacebook();
        // First login of a new account; it shows up as a registration event.
        LuaSide.awaitReply(1);
        PlatformZhipaiwu.logout(2);
        assertEquals("success", LuaSide.awaitReply(2));
        // The second login reuses the account registered above and is logged as a plain login.
        tapFacebook();
        assertTrue(LuaSide.awaitReply(3).startsWith("success|1000|"));
        // These map in order to Loading, Finish_Loading, Creat_Role, Start_Game and
        // Finish_New_Task in the expected lists.
        for (String event : new String[] {"startLoading", "endLoading", "createRole", "loginSuccess", "finishNewTask"}) {
            PlatformZhipaiwu.submitLoginInfo(event, "", "", "", "", 0, "");
        }
        // The unsold purchase produces Start_Pay then Pay_Error; buy(() -> true) only lets the
        // queued work run once.
        pay(false);
        buy(() -> true);
        pay(true);
        // "urchase" matches both "logPurchase" and "af_purchase", so the same wait serves either
        // tag.
        buy(() -> logs(tag).stream().anyMatch(msg -> msg.contains("urchase")));
    }

    @Test
    public void facebookLoginFromTheMainScreenLogsInAtTheServerAsARegistration() throws Exception {
        startGame();
        account("u42", "{\"id\":\"u42\",\"name\":\"Ann\",\"email\":\"a@b.c\"}");
        PlatformZhipaiwu.login(1);
        SDKMainActivity main = openStarted(SDKMainActivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_fb).getVisibility());
        main.findViewById(R.id.login_fb).performClick();
        // The reply is pipe-separated; fields 0, 1 and 3 are checked, and field 2 is left free.
        String[] reply = LuaSide.awaitReply(1).split("\\|");
        assertEquals(Arrays.asList("success", "1000", "fb_u42"), Arrays.asList(reply[0], reply[1], reply[3]));
        assertTrue(main.isFinishing());
        // The fresh account yields exactly one registration event, with method 1000, after the
        // init event.
        assertEquals(Arrays.asList("logEvent Init_SDK", "logEvent fb_mobile_complete_registration {fb_registration_method=1000}"),
                logs("AppEventsLogger"));
    }

    @Test
    public void facebookLoginCancelsWithoutAccountFailsOnGraphErrorAndGoesOnWithACachedEmailToken() throws Exception {
        startGame();
        SDKMainActivity main = tapFacebook();
        // With no account registered, the login cancels: no reply reaches the game and the screen
        // stays open.
        LuaSide.await(() -> true);
        assertEquals(Collections.emptyList(), LuaSide.replies());
        assertFalse(main.isFinishing());

        // The current token belongs to u1 while LoginManager hands out u2, and this mismatch makes
        // the login fail.
        AccessToken.setCurrentAccessToken(account("u1", "{}"));
        account("u2", "{}");
        main.findViewById(R.id.login_fb).performClick();
        assertEquals("fail", LuaSide.awaitReply(1));

        // Once the current token matches the account, the login succeeds and logs Login_SDK rather
        // than a registration.
        AccessToken.setCurrentAccessToken(account("u2", "{}"));
        main.findViewById(R.id.login_fb).performClick();
        assertTrue(LuaSide.awaitReply(2).startsWith("success|1000|"));
        assertEquals(Arrays.asList("logEvent Init_SDK", "logEvent Login_SDK"), logs("AppEventsLogger"));
    }

    @Test
    public void facebookLoginThatTheServerRefusesLeavesThePlayerLoggedOut() throws Exception {
        startGame();
        account("u42", "{}");
        // After this switch the server refuses the login; a second login request then still opens
        // the main screen, so no player is logged in.
        moveToAServerWithAnotherKey();
        SDKMainActivity main = tapFacebook();
        assertEquals("fail", LuaSide.awaitReply(1));
        assertFalse(main.isFinishing());
        PlatformZhipaiwu.login(2);
        openStarted(SDKMainActivity.class);
    }

    @Test
    public void facebookEventsReachTheEventLoggerAndAppsFlyerStaysOffWithoutItsKey() throws Exception {
        playSession("AppEventsLogger");
        assertEquals(Arrays.asList("logEvent Init_SDK", "logEvent fb_mobile_complete_registration {fb_registration_method=1000}",
                "logEvent Login_SDK", "logEvent Loading", "logEvent Finish_Loading", "logEvent Creat_Role",
                "logEvent Start_Game", "logEvent Finish_New_Task", "logEvent Start_Pay", "logEvent Pay_Error",
                "logEvent Start_Pay", "logPurchase 0.99 USD"), logs("AppEventsLogger"));
        // Without appsFlyerKey in the init parameters, AppsFlyer receives nothing for the same
        // session.
        assertEquals(Collections.emptyList(), logs("AppsFlyerLib"));
    }

    @Test
    public void appsFlyerGetsEachEventWithTheUserIdWithItsKey() throws Exception {
        server.setInitParams(params(FB + ",\"appsFlyerKey\":\"afkey\""));
        playSession("AppsFlyerLib");
        // Loading events and init carry the app label; the others carry 1000, the value the login
        // reply holds in its second field.
        String app = "{af_content_id=" + app().getApplicationInfo().loadLabel(app().getPackageManager()) + "}";
        String user = " {af_content_id=1000}";
        assertEquals(Arrays.asList("trackEvent af_initSDK " + app, "trackEvent af_complete_registration" + user,
                "trackEvent af_login" + user, "trackEvent af_loading " + app, "trackEvent af_endLoading " + app,
                "trackEvent af_createRole" + user, "trackEvent af_startGame" + user,
                "trackEvent af_tutorial_completion" + user, "trackEvent af_PayStart" + user,
                "trackEvent af_PayError" + user, "trackEvent af_PayStart" + user,
                "trackEvent af_purchase {af_content_id=1000, af_content_type=category_a, af_currency=USD, af_revenue=0.99}"),
                logs("AppsFlyerLib"));
    }

    /**
     * Only the last loaded URL is compared, so each page call must be awaited before the next
     * event overwrites it.
     */
    private static void assertPageCall(WebView web, String function) {
        LuaSide.await(() -> ("javascript:" + function + "()").equals(shadowOf(web).getLastLoadedUrl()));
    }

    @Test
    public void initWithOptionsTrueStartsTheWebLoggerWhosePageGetsTheEvents() throws Exception {
        installPlayServices();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PlatformZhipaiwu.setCurrentActivity(host);
        SdkManager.getInstance().initWithOptions(host, APP_ID, APP_KEY, PAY_SECRET, true, new CallBack.InitSDKCallback() {
            @Override
            public void initSucess() {
            }

            @Override
            public void initFail(String message) {
            }
        });
        // Initialization answers asynchronously; the started service is only read after it
        // completes.
        LuaSide.await(SdkManager.getInstance()::isInitialized);
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the service start, so the service is built here from the
        // recorded intent.
        MyService service = Robolectric.buildService(MyService.class, started).create().get();
        // webView is read through reflection because the test needs the very WebView the service
        // loads its page into.
        Field field = MyService.class.getDeclaredField("webView");
        field.setAccessible(true);
        WebView web = (WebView) field.get(service);
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The page loaded with a base URL must carry the Facebook app id from the init parameters.
        assertTrue(page.contains("\"fb77\"") && !page.contains("ABCDEFDG"));
        ShadowApplication.Wrapper receiver = shadowOf(app()).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.broadcastReceiver instanceof MyService.MsgReceiver).findFirst().get();
        // Checks that the message receiver is registered with RECEIVER_NOT_EXPORTED set in its
        // flags.
        assertEquals(Context.RECEIVER_NOT_EXPORTED, receiver.flags & Context.RECEIVER_NOT_EXPORTED);
        AtomicBoolean ranOnMain = new AtomicBoolean();
        // A post from a background thread must still run on the main looper; await drives the
        // looper until the flag is set.
        Thread worker = new Thread(() -> web.post(() -> ranOnMain.set(Looper.myLooper() == Looper.getMainLooper())));
        worker.start();
        worker.join();
        LuaSide.await(ranOnMain::get);

        account("u42", "{}");
        tapFacebook();
        // The login is reported to the page as install_app before its reply reaches the game.
        assertPageCall(web, "install_app");
        LuaSide.awaitReply(1);
        PlatformZhipaiwu.submitLoginInfo("createRole", "", "", "", "", 0, "");
        assertPageCall(web, "creat_role");
        pay(false);
        assertPageCall(web, "start_pay");
        buy(() -> true);
        assertPageCall(web, "pay_error");
        pay(true);
        assertPageCall(web, "start_pay");
        buy(() -> true);
        assertPageCall(web, "pay_success");
    }

    @Test
    public void facebookNeedsItsChannelCodeAndAppIdAndTheWebLoggerItsFlag() throws Exception {
        // Channel 10001 instead of 10000: no web logger service, no Facebook button and no
        // Facebook events.
        server.setInitParams(params(",\"facebookappid\":\"fb77\",\"third\":[\"{\\\"channel\\\":\\\"10001\\\"}\"]"));
        startGame();
        assertNull(shadowOf(app()).getNextStartedService());
        PlatformZhipaiwu.login(1);
        assertEquals(View.GONE, openStarted(SDKMainActivity.class).findViewById(R.id.login_fb).getVisibility());
        PlatformZhipaiwu.submitLoginInfo("createRole", "", "", "", "", 0, "");
        assertEquals(Collections.emptyList(), logs("AppEventsLogger"));

        InitBean bean = SdkManager.getInstance().getAppInfo().getInitParams();
        bean.setThird(new String[] {"{\"channel\":\"10000\"}"});
        bean.setFacebookappid("");
        // With channel 10000 and an empty app id, events reach the logger again, but the button
        // stays hidden, so the button needs both the channel and the app id.
        SdkManager.getInstance().initThirdPartyChannels();
        PlatformZhipaiwu.login(1);
        assertEquals(View.GONE, openStarted(SDKMainActivity.class).findViewById(R.id.login_fb).getVisibility());
        PlatformZhipaiwu.submitLoginInfo("createRole", "", "", "", "", 0, "");
        assertEquals(Arrays.asList("logEvent Creat_Role"), logs("AppEventsLogger"));
    }
}
