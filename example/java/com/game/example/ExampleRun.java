/*
 * Drives one whole session under Robolectric as a JUnit test. An SdkServer is started and its
 * address given to AccountApi, then GameActivity is built, which starts the platform. Each
 * PlatformZhipaiwu call is followed either by waiting on LuaSide or by opening the activity the
 * SDK started. Steps depend on earlier ones: login must succeed before the user center, pay and
 * the records, and the user id from the login reply feeds pay. open pops the next started intent,
 * so every screen the SDK starts must be matched by one open of that class, in order, or the next
 * open throws.
 */
package com.game.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.evvevia.sdk.R;
import com.evvevia.sdk.activity.ChargeOrderActivity;
import com.evvevia.sdk.activity.InAppBillingActivity;
import com.evvevia.sdk.activity.SDKMainActivity;
import com.evvevia.sdk.activity.UpgradeRemindActivity;
import com.evvevia.sdk.activity.UserCenterActivity;
import com.evvevia.sdk.core.SdkManager;
import com.evvevia.sdk.request.AccountApi;
import com.game.platform.AppUtils;
import com.game.platform.PlatformConfig;
import com.game.platform.PlatformZhipaiwu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

/**
 * The example: starts the SDK server stand-in, points the SDK at it, fills PlatformConfig, launches
 * the game activity and plays the Lua side, printing what Lua receives.
 * Run it with: mvn -q test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void playTheGame() {
        // The third argument is JSON whose "third" list holds JSON text inside strings rather than
        // objects, which is why each entry such as {"channel":"10000"} is escaped twice here.
        SdkServer server = new SdkServer("appkey1001", "paysecret1001",
                "{\"appid\":\"1001\",\"appName\":\"Demo Game\",\"third\":[\"{\\\"channel\\\":\\\"10000\\\"}\"],"
                        + "\"facebookappid\":\"fb1001\",\"appsFlyerKey\":\"af1001\"}");
        // start() returns the server's base address. AccountApi builds every request URL from
        // serverUrl at call time, so it must be set before the activity below starts init.
        AccountApi.serverUrl = server.start();
        // These are the same app id, key and pay secret the server was built with.
        PlatformConfig.appid = "1001";
        PlatformConfig.appKey = "appkey1001";
        PlatformConfig.paysecret = "paysecret1001";
        PlatformConfig.adsGameId = "ads1001";
        try {
            // setup() drives create, start and resume, so onCreate runs initPlatform and one
            // resume is forwarded. The server answers on other threads, hence awaitInit before
            // isInitialized is read.
            ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
            LuaSide.awaitInit();
            print("initPlatform: SDK init " + (SdkManager.getInstance().isInitialized() ? "succeeded" : "failed"));
            // This sends a pause and a resume through GameActivity while no user is logged in yet.
            game.pause().resume();
            print("the player left the game and came back before logging in");

            PlatformZhipaiwu.login(1);
            SDKMainActivity mainScreen = open(SDKMainActivity.class);
            print("login: first launch opens " + mainScreen.getClass().getSimpleName() + "; the player taps quick start");
            mainScreen.findViewById(R.id.quickstart).performClick();
            // Reply 1 is login's, and its second "|"-separated field is kept as the user id for
            // pay. The next line awaits the same reply again, which returns at once.
            String userId = LuaSide.awaitReply(1).split("\\|")[1];
            print("Lua login <- " + LuaSide.awaitReply(1));
            // open asserts that the quick start also started UpgradeRemindActivity. Its intent
            // must be consumed here, or the user center's open below would find it first.
            open(UpgradeRemindActivity.class).findViewById(R.id.later).performClick();
            print("the guest saw the upgrade reminder and chose later");

            PlatformZhipaiwu.showUserCenter(2);
            UserCenterActivity userCenter = open(UserCenterActivity.class);
            print("showUserCenter: the user center shows "
                    + ((TextView) userCenter.findViewById(R.id.cur_account_text)).getText());
            userCenter.findViewById(R.id.back).performClick();

            PlatformZhipaiwu.showAd(2, "rewardedVideo");
            // awaitReply takes a running count of all replies, not a handle, so this is the second
            // reply seen since the test began.
            print("Lua showAd <- " + LuaSide.awaitReply(2));

            PlatformZhipaiwu.submitLoginInfo("createRole", "", "", "", "", 0, "");
            PlatformZhipaiwu.submitLoginInfo("loginSuccess", "", "", "", "", 0, "");
            for (String tag : new String[] { "AppEventsLogger", "AppsFlyerLib" }) {
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                    print(tag + ": " + item.msg);
                }
            }

            AppUtils.setClipText("invite-code-42");
            // A condition that already holds just idles the main looper once, so any work posted
            // by setClipText runs before getClipText reads.
            LuaSide.await(() -> true);
            print("Lua getClipText <- " + AppUtils.getClipText());

            PackageInfo playServices = new PackageInfo();
            playServices.packageName = "com.google.android.gms";
            // This registers a package with that name in Robolectric's package manager, so lookups
            // of it succeed during pay.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
            PlatformZhipaiwu.pay(3, "gold100", "cp-order-1", userId, "s1", "r1", "ext", "0.99", "100 gold",
                    "player", "hero", "server one");
            open(InAppBillingActivity.class);
            // Waits for the first toast, whose text is printed as the purchase outcome.
            LuaSide.await(() -> ShadowToast.getTextOfLatestToast() != null);
            print("pay: order registered, Google Play answered: " + ShadowToast.getTextOfLatestToast());

            PlatformZhipaiwu.showPaylist(4);
            ChargeOrderActivity records = open(ChargeOrderActivity.class);
            print("showPaylist: " + ((ListView) records.findViewById(R.id.success_list)).getAdapter().getCount()
                    + " successful and " + ((ListView) records.findViewById(R.id.fail_list)).getAdapter().getCount()
                    + " failed orders");

            PlatformZhipaiwu.changeAccountTip();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            LuaSide.await(() -> true);
            // The bridge tag's last log line is the most recent call into Lua, which is the one
            // the button made.
            print("changeAccountTip: the dialog's button called Lua: "
                    + ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").get(ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").size() - 1).msg);

            PlatformZhipaiwu.logout(5);
            print("Lua logout <- " + LuaSide.awaitReply(3) + " (a guest must upgrade before logging out)");

            PlatformZhipaiwu.exitGame(6);
            LuaSide.await(() -> true);
            print("exitGame: web logger released: " + ShadowLog.getLogsForTag("GameSdk").stream()
                    .anyMatch(log -> log.msg.equals("release fb web")) + " (it runs only after initWithOptions with true)");
        } finally {
            // Stops the server even when a step fails an assertion or times out.
            server.stop();
        }
    }

    /**
     * Polls through LuaSide.await, so the main looper keeps running until some activity start is
     * queued. It then pops that intent and throws AssertionError if it names another class.
     */
    private static <T extends Activity> T open(Class<T> type) {
        LuaSide.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getName() + ", started " + intent.getComponent());
        }
        // The activity is built from the popped intent, so its extras (for example
        // ChargeOrderActivity's order lists) arrive, and setup runs it up to resumed.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(String line) {
        System.out.println("[example] " + line);
    }
}
