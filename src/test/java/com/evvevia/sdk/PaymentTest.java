/*
 * Robolectric tests of the payment paths. An order sent through GameSDK.pay or the game side goes
 * to one of three places, depending on the server's channel list and whether app_url is set: the
 * Play purchase screen, a pre-purchase dialog, or the discount web page. Every outcome of a
 * GameSDK.pay call lands in the PayCallBack, which appends a line to heard, and tests wait on its
 * size. Purchases are signed with the instance key and checked against googleKey. When stored in
 * the transaction database they are confirmed at the server, retried at the next login, and listed
 * by the charge-order screen. Each test must log in first; login starts the game once and leaves
 * the upgrade reminder consumed.
 */
package com.evvevia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.evvevia.sdk.activity.ChargeOrderActivity;
import com.evvevia.sdk.activity.DiscountPurActivity;
import com.evvevia.sdk.activity.InAppBillingActivity;
import com.evvevia.sdk.activity.SDKMainActivity;
import com.evvevia.sdk.activity.UpgradeRemindActivity;
import com.evvevia.sdk.activity.UserCenterActivity;
import com.evvevia.sdk.bean.PaymentParams;
import com.evvevia.sdk.callback.CallBack;
import com.evvevia.sdk.core.SdkManager;
import com.evvevia.sdk.message.PaymentMessage;
import com.evvevia.sdk.request.AccountApi;
import com.evvevia.sdk.util.TransactionDatabase;
import com.evvevia.sdk.util.UserManager;
import com.evvevia.sdk.view.ProgressWebView;
import com.game.example.GameActivity;
import com.game.example.LuaSide;
import com.game.platform.PlatformZhipaiwu;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

public class PaymentTest extends SdkTestBase {
    /**
     * Used as app_url; the discount test checks that the page URL starts with it, followed by the
     * order's query.
     */
    private static final String APP_URL = "http://127.0.0.1:9/discount";

    /**
     * A new 2048-bit pair for each test instance, so a purchase signed with keyPair() from
     * elsewhere never verifies against this googleKey.
     */
    private final KeyPair key = keyPair();
    /**
     * Callback outcomes in arrival order, as "success <price>", "fail <error>" or "cancel".
     */
    private final List<String> heard = new ArrayList<>();
    private final CallBack.PayCallBack callback = new CallBack.PayCallBack() {
        @Override
        public void paySucess(PaymentMessage message) {
            // The price comes from the payment message, not from the order: with server.setPrice
            // at 4.99, a 0.99 order reports "success 4.99".
            heard.add("success " + message.getPrice());
        }

        @Override
        public void payFail(String error) {
            heard.add("fail " + error);
        }

        @Override
        public void payCancle() {
            heard.add("cancel");
        }
    };
    private GameActivity game;

    private static KeyPair keyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Override
    protected String initParams() {
        return params(false);
    }

    /**
     * params(false) yields {"appid":"<APP_ID>","googleKey":"<base64 key>"}; with true, the app_url
     * pair is inserted before the closing quote is appended.
     */
    private String params(boolean appUrl) {
        return "{\"appid\":\"" + APP_ID + "\",\"googleKey\":\"" + Base64.getEncoder().encodeToString(key.getPublic().getEncoded())
                + (appUrl ? "\",\"app_url\":\"" + APP_URL : "") + "\"}";
    }

    /**
     * The game is started only once per test, so loginAgain and later logins reuse it.
     */
    private void login(boolean playServices) {
        if (game == null) {
            game = startGame();
        }
        if (playServices) {
            PackageInfo gms = new PackageInfo();
            gms.packageName = "com.google.android.gms";
            shadowOf(game.getPackageManager()).installPackage(gms);
        }
        PlatformZhipaiwu.login(1);
        // Quick start answers request 1; afterwards the upgrade reminder is opened, so later
        // next() calls see the activities the test expects.
        next(SDKMainActivity.class).findViewById(R.id.quickstart).performClick();
        LuaSide.awaitReply(1);
        next(UpgradeRemindActivity.class);
    }

    /**
     * Waits until an activity start is queued, then opens that start as type.
     */
    private static <T extends Activity> T next(Class<T> type) {
        LuaSide.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return openStarted(type);
    }

    private PaymentParams order(String product) {
        // The CP order id counts callbacks so far, giving cp-0, cp-1 and so on; two pays without a
        // callback in between share an id. The uid needs a logged-in user.
        PaymentParams params = new PaymentParams(product, "cp-" + heard.size());
        params.setUid(UserManager.getInstance().getCurrentUser().getUserid());
        params.setServerId("s1");
        params.setPriceInfo("0.99");
        return params;
    }

    private void pay(String product) {
        GameSDK.getInstance().pay(game, order(product), callback);
    }

    /** Pays for the product through Play and waits for the pay callback. */
    private String payOnPlay(String product) {
        // Remembering the size first means the returned entry is this payment's outcome even when
        // earlier ones are already recorded.
        int count = heard.size();
        pay(product);
        next(InAppBillingActivity.class);
        LuaSide.await(() -> heard.size() > count);
        return heard.get(count);
    }

    private String string(int id) {
        return game.getString(id);
    }

    @Test
    public void payOnOneChannelRegistersTheOrderAndTheUnpaidStoreCancels() {
        login(true);
        pay("gold100");
        InAppBillingActivity billing = next(InAppBillingActivity.class);
        // Nothing was sold, so the Play screen cancels, toasts pay_cancel and finishes.
        LuaSide.await(() -> !heard.isEmpty());
        assertEquals(Arrays.asList("cancel"), heard);
        assertEquals(string(R.string.pay_cancel), lastToast());
        assertTrue(billing.isFinishing());
    }

    @Test
    public void soldPurchaseIsConfirmedOnTheServerAndReportsSuccess() {
        server.setPrice("gold100", "4.99", "USD");
        InAppBillingService.sell(key.getPrivate(), "gold100");
        login(true);
        assertEquals("success 4.99", payOnPlay("gold100"));
        // Logging in again and opening the pay list must not fire the earlier callback a second
        // time, so heard stays at one entry.
        loginAgain(2);
        PlatformZhipaiwu.showPaylist(4);
        next(ChargeOrderActivity.class);
        assertEquals(1, heard.size());
    }

    @Test
    public void ownedProductIsConsumedThenBoughtAndAnUnknownOneFails() {
        InAppBillingService.sell(key.getPrivate(), "gold100");
        login(true);
        assertEquals("success 0.99", payOnPlay("gold100"));
        // The product is still owned after the first purchase; the second pay consumes it and buys
        // it again.
        assertEquals("success 0.99", payOnPlay("gold100"));
        // gem5 is not sold, so the callback fails with an empty message and the 1005 text is
        // toasted.
        assertEquals("fail ", payOnPlay("gem5"));
        assertEquals(string(R.string.ORDER_STATUS_CODE_1005), lastToast());
    }

    @Test
    public void purchaseSignedWithAnotherKeyOrWithoutGoogleKeyFails() {
        // A signature from another key fails verification; below, a correct signature fails as
        // well once googleKey is empty.
        InAppBillingService.sell(keyPair().getPrivate(), "gold100");
        login(true);
        assertEquals("fail ", payOnPlay("gold100"));
        assertEquals(string(R.string.ORDER_STATUS_CODE_1005), lastToast());
        InAppBillingService.sell(key.getPrivate(), "gold100");
        SdkManager.getInstance().getAppInfo().getInitParams().setGoogleKey("");
        assertEquals("fail ", payOnPlay("gold100"));
    }

    @Test
    public void severalChannelsWithAppUrlOfferThePrePurchaseDialog() {
        server.setInitParams(params(true));
        server.setChannels("10001,10004");
        login(true);
        pay("gold100");
        // Two channels with app_url open the pre-purchase dialog instead of going straight to
        // Play.
        LuaSide.await(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.but_per_purchase_pay).performClick();
        next(InAppBillingActivity.class);
        LuaSide.await(() -> !heard.isEmpty());
        Dialog first = ShadowDialog.getLatestDialog();
        pay("gold100");
        // The earlier dialog remains the latest until a new one appears, so each wait compares
        // against the dialog saved before.
        LuaSide.await(() -> ShadowDialog.getLatestDialog() != first);
        ShadowDialog.getLatestDialog().findViewById(R.id.but_payment_preferential).performClick();
        next(DiscountPurActivity.class);
        Dialog second = ShadowDialog.getLatestDialog();
        pay("gold100");
        LuaSide.await(() -> ShadowDialog.getLatestDialog() != second);
        ShadowDialog.getLatestDialog().findViewById(R.id.img_close).performClick();
        // The Play path cancels, the discount page sends nothing, and closing the third dialog
        // cancels.
        assertEquals(Arrays.asList("cancel", "cancel"), heard);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void severalChannelsWithoutAppUrlPayOnPlay() {
        server.setChannels("10001,10004");
        login(true);
        assertEquals("cancel", payOnPlay("gold100"));
        // Without app_url, the same channels skip the dialog entirely.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void discountPageLoadsAppUrlWithTheOrderAndReportsItsResult() throws Exception {
        server.setInitParams(params(true));
        server.setChannels("10002");
        login(true);
        pay("gold100");
        DiscountPurActivity page = next(DiscountPurActivity.class);
        ProgressWebView web = page.findViewById(R.id.web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        // The page gets the order as query parameters; app_id and server_name are empty, and
        // "produect_id" is the key exactly as the page URL spells it.
        assertTrue(url, url.startsWith(APP_URL + "?app_id=&user_id=" + UserManager.getInstance().getCurrentUser().getUserid()));
        assertTrue(url, url.endsWith("&server_id=s1&server_name=&produect_id=gold100"));
        ((DiscountPurActivity) shadowOf(web).getJavascriptInterface("GameSDK"))
                .payResult("{\"code\":101,\"price\":\"0.99\",\"currency\":\"USD\"}");
        LuaSide.await(() -> !heard.isEmpty());
        assertEquals(Arrays.asList("success 0.99"), heard);
        assertTrue(page.isFinishing());
    }

    @Test
    public void discountPageReportsFailureCodesAndBackAsCancel() {
        server.setInitParams(params(true));
        server.setChannels("10002");
        login(true);
        pay("gold100");
        DiscountPurActivity page = next(DiscountPurActivity.class);
        // Code 104 maps to its own message, and an empty result to the network error; the back
        // button then cancels.
        page.payResult("{\"code\":104}");
        page.payResult("");
        LuaSide.await(() -> heard.size() == 2);
        page.findViewById(R.id.back).performClick();
        assertEquals(Arrays.asList("fail " + string(R.string.PAY_CODE_104), "fail " + string(R.string.msg_network_error),
                "cancel"), heard);
    }

    @Test
    public void payDoesNothingWhenNotLoggedInAndFailsWithoutPlayServices() {
        game = startGame();
        // Not logged in: neither GameSDK.pay nor the game-side pay starts an activity or answers.
        GameSDK.getInstance().pay(game, new PaymentParams("gold100", "cp-1"), callback);
        PlatformZhipaiwu.pay(2, "gold100", "cp-1", "", "s1", "r1", "", "0.99", "gold", "", "", "");
        LuaSide.await(() -> true);
        assertTrue(heard.isEmpty());
        assertNull(shadowOf(game).peekNextStartedActivity());
        login(false);
        // Logged in without Play services, the pay fails at once with the 1005 message.
        pay("gold100");
        LuaSide.await(() -> !heard.isEmpty());
        assertEquals(Arrays.asList("fail " + string(R.string.ORDER_STATUS_CODE_1005)), heard);
        assertEquals(string(R.string.ORDER_STATUS_CODE_1005), lastToast());
    }

    /** The user's next login, through the user center's change account: the latest pay's callback stays. */
    private void loginAgain(int reply) {
        PlatformZhipaiwu.showUserCenter(3);
        next(UserCenterActivity.class).findViewById(R.id.change_account_button).performClick();
        next(SDKMainActivity.class).findViewById(R.id.quickstart).performClick();
        LuaSide.awaitReply(reply);
        next(UpgradeRemindActivity.class);
    }

    /** An order registered on the server whose Play purchase is stored but not yet confirmed. */
    private PaymentParams storedPurchase(String purchaseData) {
        pay("gold100");
        // The billing screen's intent carries the order the server registered, under "payArgs".
        PaymentParams params = (PaymentParams) next(InAppBillingActivity.class).getIntent().getSerializableExtra("payArgs");
        params.setPurchaseData(purchaseData);
        params.setPurchaseCode("signature");
        // Stored with a placeholder signature, this row is the pending purchase that the next
        // login confirms.
        TransactionDatabase.getInstance().insertTransaction(params);
        return params;
    }

    @Test
    public void storedPurchaseIsConfirmedAtTheUsersNextLogin() {
        login(true);
        storedPurchase("{\"orderId\":\"GPA.1\",\"productId\":\"gold100\"}");
        LuaSide.await(() -> heard.size() == 1);
        loginAgain(2);
        LuaSide.await(() -> heard.size() == 2);
        PlatformZhipaiwu.showPaylist(4);
        ListView success = next(ChargeOrderActivity.class).findViewById(R.id.success_list);
        assertEquals(1, success.getAdapter().getCount());
        assertEquals(Arrays.asList("cancel", "success 0.99"), heard);
    }

    /** How many purchases the device still holds as pending. */
    private static long pendingPurchases() {
        // Opens the SDK's database file read-only and counts rows with status 0.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("T4GAMESDKDATA.db").getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            return DatabaseUtils.queryNumEntries(db, "tb_iap_transaction", "status=0");
        }
    }

    @Test
    public void purchaseWhoseConfirmFailedIsConfirmedAtLoginAfterANewStart() throws Exception {
        InAppBillingService.sell(key.getPrivate(), "gold100");
        login(true);
        String serverUrl = AccountApi.serverUrl;
        pay("gold100");
        LuaSide.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The URL is swapped only after the purchase screen was queued, so the order was
        // registered but its confirmation goes to an unreachable path.
        AccountApi.serverUrl = serverUrl + "/unreachable";
        next(InAppBillingActivity.class);
        LuaSide.await(() -> !heard.isEmpty());
        assertEquals(Arrays.asList("fail " + string(R.string.msg_network_error)), heard);
        // The failed confirmation keeps the purchase pending on the device.
        assertEquals(1, pendingPurchases());
        AccountApi.serverUrl = serverUrl;
        restartGame();
        PlatformZhipaiwu.login(2);
        assertTrue(LuaSide.awaitReply(2).startsWith("success|"));
        // After a restart and a new login, the pending row is confirmed and cleared, and it then
        // appears in the successful list.
        LuaSide.await(() -> pendingPurchases() == 0);
        next(UpgradeRemindActivity.class);
        PlatformZhipaiwu.showPaylist(3);
        assertEquals(1, ((ListView) next(ChargeOrderActivity.class).findViewById(R.id.success_list)).getAdapter().getCount());
    }

    @Test
    public void pendingConfirmationsReportServerCodesAndBadPurchaseData() {
        login(true);
        storedPurchase("{\"orderId\":\"GPA.1\",\"productId\":\"gem5\"}");
        storedPurchase("not json");
        PaymentParams unknown = storedPurchase("{\"orderId\":\"GPA.3\",\"productId\":\"gold100\"}");
        // Opening each purchase screen cancels, which gives three callbacks; they are cleared so
        // that only the login's confirmations are counted.
        LuaSide.await(() -> heard.size() == 3);
        heard.clear();
        unknown.setOrderId("999");
        unknown.setPurchaseData("{\"orderId\":\"GPA.4\",\"productId\":\"gold100\"}");
        // The same row is inserted again under order id 999 with new purchase data, which makes
        // four pending purchases.
        TransactionDatabase.getInstance().insertTransaction(unknown);
        loginAgain(2);
        LuaSide.await(() -> heard.size() == 4);
        // The confirmations' order is not asserted: gem5 gets PAY_CODE_105, bad JSON the
        // invalid-response message, order 999 PAY_CODE_103, and GPA.3 succeeds.
        assertTrue(heard.toString(), heard.containsAll(Arrays.asList("fail " + string(R.string.PAY_CODE_105),
                "fail Google Play Store invalid purchase response.", "fail " + string(R.string.PAY_CODE_103),
                "success 0.99")));
    }

    @Test
    public void showPaylistListsTheServersSuccessfulAndFailedOrders() {
        server.setPrice("gold100", "4.99", "USD");
        login(true);
        // A game-side pay does not use callback, so its cancel is detected through the toast
        // rather than heard.
        PlatformZhipaiwu.pay(2, "gold100", "cp-1", "", "s1", "r1", "", "4.99", "gold", "", "", "");
        next(InAppBillingActivity.class);
        LuaSide.await(() -> game.getString(R.string.pay_cancel).equals(lastToast()));
        InAppBillingService.sell(key.getPrivate(), "gold100");
        payOnPlay("gold100");
        PlatformZhipaiwu.showPaylist(3);
        ChargeOrderActivity records = next(ChargeOrderActivity.class);
        ListAdapter success = ((ListView) records.findViewById(R.id.success_list)).getAdapter();
        ListAdapter failed = ((ListView) records.findViewById(R.id.fail_list)).getAdapter();
        assertEquals(1, success.getCount());
        assertEquals(1, failed.getCount());
        TextView row = (TextView) success.getView(0, null, null).findViewById(R.id.order_amount);
        // The amount is formatted with two decimals in the default locale, as the row shows it.
        assertEquals(String.format("%.2f", 4.99), row.getText().toString());
        // The cancelled order is listed as failed with the ORDER_STATUS_CODE_1000 text.
        assertEquals(string(R.string.ORDER_STATUS_CODE_1000),
                ((TextView) failed.getView(0, null, null).findViewById(R.id.order_status)).getText().toString());
    }
}
