package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play's in-app billing service and its purchase screen (a plain stand-in: no
 * store, no network). It answers unpaid: the buyer cancels every purchase, and every product is
 * offered. Only a test's own call {@link #sell(PrivateKey, String...)} makes it sell: then only the
 * named products exist, a purchase succeeds with purchase data signed (SHA1withRSA) by the given
 * private key, and a bought product stays owned until it is consumed. The purchase screen's result
 * comes back to the buying activity's onActivityResult, as Android delivers it.
 */
public class InAppBillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    private static final InAppBillingService instance = new InAppBillingService();

    private PrivateKey sellerKey;
    private List<String> products = new ArrayList<>();
    /** Owned purchases: purchase token to purchase data. */
    private final Map<String, String> owned = new HashMap<>();
    private int orderCount = 0;

    public static InAppBillingService getInstance() {
        return instance;
    }

    /**
     * The test's own call: sell the given products, signing with this key; a null key goes back to
     * answering unpaid and forgets owned purchases.
     */
    public static void sell(PrivateKey key, String... productIds) {
        instance.sellerKey = key;
        instance.products = new ArrayList<>(Arrays.asList(productIds));
        instance.owned.clear();
    }

    /** DETAILS_LIST holds one entry for each requested product that the store offers. */
    public Bundle getSkuDetails(String packageName, String type, List<String> productIds) {
        ArrayList<String> details = new ArrayList<>();
        for (String productId : productIds) {
            if (sellerKey == null || products.contains(productId)) {
                // Each entry carries only productId and type, while Play's SKU details JSON also
                // gives price, title and description.
                details.add("{\"productId\":\"" + productId + "\",\"type\":\"" + type + "\"}");
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    /** INAPP_PURCHASE_DATA_LIST holds the purchase data of every owned, unconsumed purchase. */
    public Bundle getPurchases(String packageName, String type) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned.values()));
        return result;
    }

    public int consumePurchase(String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }

    /**
     * Shows the purchase screen over the activity. Its result reaches activity.onActivityResult with
     * the request code, on the main looper: RESULT_CANCELED while the store answers unpaid,
     * otherwise RESULT_OK with INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE.
     */
    public void launchPurchase(final Activity activity, final int requestCode, String packageName,
            String productId, String developerPayload) {
        final Intent data = new Intent();
        int resultCode = Activity.RESULT_CANCELED;
        if (sellerKey == null) {
            data.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
        } else if (!products.contains(productId)) {
            data.putExtra("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
        } else {
            try {
                orderCount++;
                JSONObject purchase = new JSONObject();
                purchase.put("orderId", "GPA.0000-" + orderCount);
                purchase.put("packageName", packageName);
                purchase.put("productId", productId);
                purchase.put("purchaseTime", System.currentTimeMillis());
                purchase.put("purchaseState", 0);
                purchase.put("developerPayload", developerPayload);
                purchase.put("purchaseToken", "token-" + orderCount);
                String purchaseData = purchase.toString();
                Signature signer = Signature.getInstance("SHA1withRSA");
                signer.initSign(sellerKey);
                signer.update(purchaseData.getBytes(StandardCharsets.UTF_8));
                owned.put("token-" + orderCount, purchaseData);
                data.putExtra("RESPONSE_CODE", RESULT_OK);
                data.putExtra("INAPP_PURCHASE_DATA", purchaseData);
                data.putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
                resultCode = Activity.RESULT_OK;
            } catch (JSONException | java.security.GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        final int finalResultCode = resultCode;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                            int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, requestCode, finalResultCode, data);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
