/*
 * Tests PlatformZhipaiwu, the calls the Lua game makes into the SDK, and what comes back to Lua.
 * Replies are read through LuaSide. Other effects are read through Robolectric's records:
 * ShadowLog entries under the tags of the Lua bridge, the Facebook and AppsFlyer loggers and the
 * JNI layer, plus started and stopped services, broadcasts and alert dialogs. Most tests first
 * start the game so that init has answered; startWithWebLogger instead inits on a plain activity
 * with the web logger on. initParams adds a Facebook app id, a channel list and an AppsFlyer key
 * to the init answer.
 */
package com.game.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.evvevia.sdk.R;
import com.evvevia.sdk.SdkTestBase;
import com.evvevia.sdk.activity.SDKMainActivity;
import com.evvevia.sdk.activity.UserCenterActivity;
import com.evvevia.sdk.callback.CallBack;
import com.evvevia.sdk.core.AccountUtils;
import com.evvevia.sdk.core.SdkManager;
import com.evvevia.sdk.service.MyService;
import com.game.example.GameActivity;
import com.game.example.LuaSide;
import com.unity3d.ads.UnityAds;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BridgeTest extends SdkTestBase {

    @Override
    protected String initParams() {
        // The "third" array holds the channel entry as JSON text inside a string, not as an
        // object.
        return "{\"appid\":\"" + APP_ID + "\",\"appName\":\"Demo\",\"facebookappid\":\"fb1\","
                + "\"third\":[\"{\\\"channel\\\":\\\"10000\\\"}\"],\"appsFlyerKey\":\"af1\"}";
    }

    private static List<String> logs(String tag) {
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            logs.add(item.msg);
        }
        return logs;
    }

    private static String last(String tag) {
        List<String> logs = logs(tag);
        // Null when nothing has been logged under the tag.
        return logs.isEmpty() ? null : logs.get(logs.size() - 1);
    }

    /** Inits the SDK with the web logger on a host activity that it then makes the game's current one. */
    private static Activity startWithWebLogger() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The true argument turns on the web logger that the exit and event tests check.
        SdkManager.getInstance().initWithOptions(host, APP_ID, APP_KEY, PAY_SECRET, true, new CallBack.InitSDKCallback() {
            public void initSucess() {
                // Only a successful init makes the host current, so the wait below also waits for
                // init.
                PlatformZhipaiwu.setCurrentActivity(host);
            }

            public void initFail(String errorMsg) {
            }
        });
        LuaSide.await(() -> PlatformZhipaiwu.getGameActivity() == host);
        return host;
    }

    @Test
    public void showAdAnswersNoReadyBeforeTheAdServiceThenTheFinish() {
        // Before the game starts, showAd answers noReady with the placement name on handle 1.
        PlatformZhipaiwu.setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
        PlatformZhipaiwu.showAd(1, "video");
        assertEquals("noReady|video", LuaSide.awaitReply(1));
        startGame();
        // Once the game has started, the same call finishes the ad and answers completed.
        PlatformZhipaiwu.showAd(2, "video");
        assertEquals("completed|video", LuaSide.awaitReply(2));
    }

    @Test
    public void adFinishStatesReachLuaAndAdErrorsDoNot() {
        startGame();
        PlatformZhipaiwu.showAd(1, "video");
        // The listener is called directly; each finish state reaches Lua as its own reply, while
        // the error call adds none.
        UnityAdsJNI.unityAdsListener.onUnityAdsFinish("video", UnityAds.FinishState.SKIPPED);
        UnityAdsJNI.unityAdsListener.onUnityAdsFinish("video", UnityAds.FinishState.ERROR);
        UnityAdsJNI.unityAdsListener.onUnityAdsError(UnityAds.UnityAdsError.SHOW_ERROR, "broken");
        LuaSide.await(() -> true);
        // The first reply is the completion from showAd itself.
        assertEquals(Arrays.asList("completed|video", "skipped|video", "error|video"), LuaSide.replies());
    }

    @Test
    public void eachReplyGoesToItsRequestHandleWhichIsReleasedOnce() {
        startGame();
        PlatformZhipaiwu.showAd(7, "a");
        PlatformZhipaiwu.showAd(8, "b");
        LuaSide.await(() -> true);
        // Each reply calls its handle's Lua function and then releases that handle once; handle 7
        // is done before 8 starts.
        assertEquals(Arrays.asList("callLuaFunctionWithString 7 completed|a", "releaseLuaFunction 7",
                "callLuaFunctionWithString 8 completed|b", "releaseLuaFunction 8"), logs("Cocos2dxLuaJavaBridge"));
    }

    @Test
    public void changeAccountTipButtonCallsLuaFloatSwitchAccount() {
        startGame();
        PlatformZhipaiwu.changeAccountTip();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog is not cancelable.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        LuaSide.await(() -> true);
        // The function gets an empty string; the trailing space separates it from the name in the
        // log line.
        assertEquals("callLuaGlobalFunctionWithString floatSwitchAccount ", last("Cocos2dxLuaJavaBridge"));
    }

    @Test
    public void exitGameStopsTheWebLoggerOfTheCurrentActivity() {
        startWithWebLogger();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Init with the web logger started MyService.
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        PlatformZhipaiwu.exitGame(1);
        LuaSide.await(() -> true);
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        // exitGame stops that service.
        assertEquals(MyService.class.getName(), stopped.getComponent().getClassName());
        int sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        PlatformZhipaiwu.submitLoginInfo("createRole", "", "", "", "", 0, "");
        // After the exit, createRole, which broadcasts while the web logger runs, sends nothing.
        assertEquals(sent, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
    }

    @Test
    public void switchAccountOnlyLogs() {
        startGame();
        PlatformZhipaiwu.switchAccount(1);
        LuaSide.await(() -> true);
        // The call is only logged, and no reply reaches Lua.
        assertEquals("switchAccount run calling...", last("JNI_GameSdk"));
        assertTrue(LuaSide.replies().isEmpty());
    }

    @Test
    public void showUserCenterOpensTheUserCenter() {
        startGame();
        PlatformZhipaiwu.showUserCenter(1);
        openStarted(UserCenterActivity.class);
    }

    @Test
    public void pauseAndResumeGiveBackTheSessionAndSendFacebookEvents() {
        // The controller is kept so the test can pause and resume the game activity.
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        LuaSide.awaitInit();
        game.pause();
        // Pausing and resuming log deactivateApp and activateApp to the Facebook event logger.
        assertEquals("deactivateApp", last("AppEventsLogger"));
        game.resume();
        assertEquals("activateApp", last("AppEventsLogger"));
        assertFalse(AccountUtils.getInstance().isLoggedIn());
        PlatformZhipaiwu.login(1);
        // Quick start logs a player in and answers success on handle 1.
        openStarted(SDKMainActivity.class).findViewById(R.id.quickstart).performClick();
        assertTrue(LuaSide.awaitReply(1).startsWith("success|"));
        game.pause();
        // Pausing drops the session and resuming brings it back.
        assertFalse(AccountUtils.getInstance().isLoggedIn());
        game.resume();
        assertTrue(AccountUtils.getInstance().isLoggedIn());
    }

    @Test
    public void clipboardTextSetFromLuaIsReadBack() {
        startGame();
        // The clipboard reads as an empty string while nothing has been set.
        assertEquals("", AppUtils.getClipText());
        AppUtils.setClipText("invite-42");
        LuaSide.await(() -> true);
        assertEquals("invite-42", AppUtils.getClipText());
    }

    @Test
    public void submitLoginInfoEventsReachTheirLoggers() {
        startWithWebLogger();
        // Each row holds the name sent, the Facebook log expected and the start of the AppsFlyer
        // log expected.
        String[][] events = {{"startLoading", "logEvent Loading", "trackEvent af_loading"},
                {"endLoading", "logEvent Finish_Loading", "trackEvent af_endLoading"},
                {"finishNewTask", "logEvent Finish_New_Task", "trackEvent af_tutorial_completion"},
                {"createRole", "logEvent Creat_Role", "trackEvent af_createRole"},
                {"loginSuccess", "logEvent Start_Game", "trackEvent af_startGame"}};
        for (String[] event : events) {
            PlatformZhipaiwu.submitLoginInfo(event[0], "", "", "", "", 0, "");
            assertEquals(event[1], last("AppEventsLogger"));
            // The space after the event name lets the AppsFlyer line carry more after it while a
            // longer name can't match; the event name labels a failing row.
            assertTrue(event[0], last("AppsFlyerLib").startsWith(event[2] + " "));
        }
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The latest broadcast is still createRole's although loginSuccess came after it, so
        // loginSuccess broadcasts nothing.
        assertEquals("creat_role", broadcasts.get(broadcasts.size() - 1).getStringExtra("event"));
        int facebook = logs("AppEventsLogger").size();
        int appsFlyer = logs("AppsFlyerLib").size();
        PlatformZhipaiwu.submitLoginInfo("levelUp", "", "", "", "", 0, "");
        PlatformZhipaiwu.submitLoginInfo("unknown", "", "", "", "", 0, "");
        // levelUp and an unknown name add no Facebook or AppsFlyer log and no broadcast.
        assertEquals(facebook, logs("AppEventsLogger").size());
        assertEquals(appsFlyer, logs("AppsFlyerLib").size());
        assertEquals(broadcasts.size(), shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
    }
}
