/*
 * Shared setup for the SDK's Robolectric tests. Before each test it clears the static fields of
 * the listed classes, empties the login manager's account and puts billing back to unpaid. It then
 * starts an SdkServer with the app key, pay secret and init params, points AccountApi.serverUrl at
 * the address start returns, and gives PlatformConfig the same credentials. After each test the
 * server stops. Subclasses override initParams to change what init answers, and the helpers build
 * screens from the intents the program starts and read or type text in their views.
 */
package com.evvevia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.evvevia.sdk.core.SdkManager;
import com.evvevia.sdk.request.AccountApi;
import com.facebook.login.LoginManager;
import com.game.example.GameActivity;
import com.game.example.LuaSide;
import com.game.platform.PlatformConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import sdkserver.SdkServer;

/**
 * Starts the SDK server stand-in for each test, points the SDK at it and gives the game's
 * credentials; the SDK's singletons and the stand-ins' state start afresh in every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * The server and PlatformConfig get the same values; the server refuses signed calls when the
     * keys differ, which moveToAServerWithAnotherKey relies on.
     */
    protected static final String APP_ID = "1001";
    protected static final String APP_KEY = "appkey1001";
    protected static final String PAY_SECRET = "paysecret1001";

    /** Classes whose static state the program keeps between calls. */
    private static final String[] STATEFUL = {
            "com.evvevia.sdk.GameSDK", "com.evvevia.sdk.core.SdkManager", "com.evvevia.sdk.core.AccountUtils",
            "com.evvevia.sdk.util.UserManager", "com.evvevia.sdk.util.PaymentManager",
            "com.evvevia.sdk.util.TransactionDatabase", "com.evvevia.sdk.util.WebLoggerTracker",
            "com.evvevia.sdk.util.AppsFlyerTracker", "com.evvevia.sdk.dialog.LoadingDialog",
            "com.evvevia.sdk.constant.ChannelConfig", "com.evvevia.sdk.constant.DeviceInfo",
            "com.evvevia.sdk.view.PrePurchaseDialog", "com.game.platform.PlatformZhipaiwu",
            "com.game.platform.UnityAdsJNI", "com.unity3d.ads.UnityAds", "com.facebook.FacebookSdk",
            "com.facebook.AccessToken" };

    protected SdkServer server;

    @Before
    public void startServer() throws Exception {
        // Runs first, so nothing the previous test left in these classes reaches this test's
        // setup.
        resetStatics();
        LoginManager.getInstance().setAccount(null, null);
        // A null key makes the billing service answer unpaid and forget owned purchases.
        com.android.vending.billing.InAppBillingService.sell(null);
        server = new SdkServer(APP_KEY, PAY_SECRET, initParams());
        // The SDK sends its requests to whatever address start returns, so the address is read
        // back after every start.
        AccountApi.serverUrl = server.start();
        PlatformConfig.appid = APP_ID;
        PlatformConfig.appKey = APP_KEY;
        PlatformConfig.paysecret = PAY_SECRET;
        PlatformConfig.adsGameId = "ads1001";
    }

    /** Clears the program's static state, as a new start of the game process does. */
    protected static void resetStatics() throws Exception {
        for (String name : STATEFUL) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Static finals are skipped because reflection cannot set them, so an object held
                // in a final static field keeps its contents.
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                    field.setAccessible(true);
                    Class<?> type = field.getType();
                    // Booleans become false, ints 0 and Strings empty; every other field is set to
                    // null.
                    field.set(null, type == boolean.class ? Boolean.FALSE : type == int.class ? (Object) 0
                            : type == String.class ? "" : null);
                }
            }
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The init params the server answers with. */
    protected String initParams() {
        // Only appid and appName are given; BridgeTest adds the Facebook, channel and AppsFlyer
        // entries.
        return "{\"appid\":\"" + APP_ID + "\",\"appName\":\"Demo\"}";
    }

    /** Points the SDK at a new server with another app key, which refuses every signed call. */
    protected void moveToAServerWithAnotherKey() {
        // The old server stops before the new one starts.
        server.stop();
        // PlatformConfig.appKey stays APP_KEY, so the SDK keeps signing with a key this server
        // doesn't hold.
        server = new SdkServer("another" + APP_KEY, PAY_SECRET, initParams());
        AccountApi.serverUrl = server.start();
    }

    /** Starts the example's game activity and waits until SDK init has answered. */
    protected GameActivity startGame() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        LuaSide.awaitInit();
        return game;
    }

    /** A new start of the game process: the SDK's state is gone, its saved preferences and database stay. */
    protected static void restartGame() throws Exception {
        resetStatics();
        Robolectric.buildActivity(GameActivity.class).setup();
        // Waits on the SDK manager's own initialized flag.
        LuaSide.await(() -> SdkManager.getInstance().isInitialized());
    }

    /** Builds the activity that the program started last, checking its class. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T openStarted(Class<T> type) {
        // Getting the intent removes it from Robolectric's record, so a later call sees another
        // one; peekNextStartedActivity leaves it in place.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        // The class check fails the test when a click started a different screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building with the started intent passes its extras to the new screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String lastToast() {
        // Null when no toast has shown since the last ShadowToast.reset.
        return ShadowToast.getTextOfLatestToast();
    }
}
