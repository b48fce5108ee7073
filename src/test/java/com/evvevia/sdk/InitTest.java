/*
 * Checks the game side's init call against the test server: when the server answers with this app
 * id, the SDK is initialized and Unity Ads is started.
 */
package com.evvevia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evvevia.sdk.core.SdkManager;
import com.unity3d.ads.UnityAds;

import org.junit.Test;

public class InitTest extends SdkTestBase {

    @Test
    public void initPlatformInitializesTheSdkAgainstTheServerAndStartsAds() {
        startGame();
        assertTrue(SdkManager.getInstance().isInitialized());
        assertEquals(APP_ID, SdkManager.getInstance().getAppInfo().getInitParams().getAppid());
        assertTrue(UnityAds.isInitialized());
    }

    @Test
    public void initFailsWhenTheServerAnswersForAnotherApp() {
        // The answer names another app id, so initialization is refused and the wrong-appid
        // message is toasted.
        server.setInitParams("{\"appid\":\"2002\"}");
        startGame();
        assertFalse(SdkManager.getInstance().isInitialized());
        assertEquals(SdkManager.getInstance().activity.getString(R.string.msg_login_fail_wrong_appid), lastToast());
    }
}
