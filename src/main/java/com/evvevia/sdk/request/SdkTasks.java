/*
 * Builds signed form requests for the SDK's init, account and payment calls, sends them through
 * AccountApi and PaymentApi, and turns the JSON replies into callbacks, toasts, new screens and
 * changes to the stored user. Each nested task follows one pattern: the constructor shows the
 * shared LoadingDialog, execute() fills a HashMap, adds a "sign" computed over the fields present
 * at that moment, converts the map to RequestParams and passes a JsonHttpResponseHandler to the
 * API call. Each reply is decoded with Gson into a message or User object whose code picks the
 * branch, and each finished path dismisses the dialog. State is shared through singletons:
 * SdkManager holds app info, the current activity and event logging, UserManager holds the current
 * user, and PaymentManager holds the pending pay callback that the static result helpers at the
 * end use.
 */
package com.evvevia.sdk.request;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evvevia.sdk.R;
import com.evvevia.sdk.activity.ChargeOrderActivity;
import com.evvevia.sdk.activity.InAppBillingActivity;
import com.evvevia.sdk.activity.SDKMainActivity;
import com.evvevia.sdk.activity.UpgradeAccountActivity;
import com.evvevia.sdk.activity.UpgradeRemindActivity;
import com.evvevia.sdk.bean.AppInfo;
import com.evvevia.sdk.bean.InitBean;
import com.evvevia.sdk.bean.PaymentParams;
import com.evvevia.sdk.bean.User;
import com.evvevia.sdk.callback.CallBack;
import com.evvevia.sdk.constant.DeviceInfo;
import com.evvevia.sdk.constant.SDKChannelEnum;
import com.evvevia.sdk.core.AccountUtils;
import com.evvevia.sdk.core.SdkManager;
import com.evvevia.sdk.util.CryptoUtil;
import com.evvevia.sdk.util.LocaleUtils;
import com.evvevia.sdk.util.PaymentManager;
import com.evvevia.sdk.util.ResourceUtils;
import com.evvevia.sdk.util.StringUtils;
import com.evvevia.sdk.util.ToastUtil;
import com.evvevia.sdk.util.TransactionDatabase;
import com.evvevia.sdk.util.UserManager;
import com.evvevia.sdk.dialog.LoadingDialog;
import com.evvevia.sdk.message.ChargeOrderMessage;
import com.evvevia.sdk.message.InitMessgae;
import com.evvevia.sdk.message.PaymentMessage;

import cz.msebera.android.httpclient.Header;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server requests for initialization, account and payment flows.
 */
public class SdkTasks {
    /**
     * Shared handler used only by scheduleGc. The no-argument Handler constructor binds to the
     * Looper of the thread that first loads this class, so that thread must already have a Looper,
     * normally the main thread, or class loading fails.
     */
    public static Handler handler = new Handler();


    /**
     * Confirms a finished store purchase. It parses the purchase data, sends the platform order
     * id, the game's order id, the store order id, the raw receipt and its signature, and on code
     * 101 updates the local transaction record and logs the purchase before calling the pay
     * callback.
     */
    public static class ConfirmOrderTask {
        /**
         * Supplies the order ids, product, role and the raw purchase JSON with its signature; it
         * is only read, never changed, by this task.
         */
        PaymentParams paymentParams;
        /**
         * Never null after construction, because the constructor puts a no-op callback in place of
         * a missing one, so the handlers below can call it without checks.
         */
        CallBack.PayCallBack callBack;

        public ConfirmOrderTask(final PaymentParams args,
                                CallBack.PayCallBack callBack) {
            this.paymentParams = args;
            // A pending purchase confirmed at login has no pay callback when no pay started since
            // the process started or the last logout; then nobody is told.
            this.callBack = callBack != null ? callBack : new CallBack.PayCallBack() {
                @Override
                public void paySucess(PaymentMessage paymentMessage) {
                }

                @Override
                public void payFail(String error) {
                }

                @Override
                public void payCancle() {
                }
            };
            // The dialog is shown here but closed only by execute's response handlers, so execute
            // must always follow construction or the dialog stays on screen.
            LoadingDialog.getInstance().show();
        }

        /**
         * The varargs are not read; every field comes from paymentParams and the singletons.
         */
        public void execute(String... params) {
            try {
                // The purchase data must be a JSON object string carrying "orderId". Invalid JSON
                // or a missing key both throw JSONException and go straight to the catch below,
                // before any request is sent.
                JSONObject googleData = new JSONObject(paymentParams.getPurchaseData());

                Map<String, String> mapParams = new HashMap<String, String>();
                // Needs a current user in UserManager; the id is read when execute runs, not when
                // the task was built, so a user switch in between changes who is billed.
                mapParams.put("user_id", UserManager.getInstance().getCurrentUser().getUserid());
                mapParams.put("app_id", SdkManager.getInstance().getAppInfo().getAppId());
                mapParams.put("order_id", paymentParams.getOrderId());
                mapParams.put("cp_order_id", paymentParams.getCpOrderId());
                mapParams.put("channel_order_id", googleData.getString("orderId"));
                mapParams.put("product_id", paymentParams.getGameGoodsId());
                // The channel code is looked up in SDKChannelEnum's code map for GOOGLE instead of
                // being taken from paymentParams, so confirmations always report that channel
                // whatever channel started the pay.
                mapParams.put("pay_channel", SDKChannelEnum.channelCodes.get(SDKChannelEnum.AccountChannel.GOOGLE));
                // The receipt and its signature are sent exactly as the store returned them, so
                // they can be checked against each other on the receiving side.
                mapParams.put("receipt", paymentParams.getPurchaseData());
                mapParams.put("google_sign", paymentParams.getPurchaseCode());
                mapParams.put("package_name",
                        StringUtils.getPackageName(SdkManager.getInstance().activity));
                // Payment requests sign with the pay secret, while account tasks sign with the app
                // key. The sign covers only the fields already in the map, so server_id and
                // role_id, put after this line, are sent but are not part of the map when the sign
                // is computed; moving a put across this line changes the signature.
                mapParams.put("sign", StringUtils.generateSign(mapParams, SdkManager.getInstance().getAppInfo().getPaysecret()));
                mapParams.put("server_id", "");
                mapParams.put("role_id", paymentParams.getRoleId());

                RequestParams requestParams = StringUtils.toRequestParams(mapParams);

                SdkManager.trace("ConfirmOrderTask确认订单信息:" + requestParams.toString());

                // The three onFailure overloads differ only in how the library parsed the error
                // body (plain text, JSON array or JSON object); all of them fail the pay with the
                // same localized network-error text, log a pay error, close the dialog and toast.
                PaymentApi.confirmOrder(requestParams,
                        new JsonHttpResponseHandler() {

                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                                  String responseString, Throwable throwable) {
                                super.onFailure(statusCode, headers, responseString, throwable);
                                // The callback is told before the dialog closes and the toast
                                // appears, so any screen the callback opens starts while the
                                // loading dialog is still up.
                                callBack.payFail(ResourceUtils.getString(R.string.msg_network_error));
                                SdkManager.getInstance().logPayError();
                                LoadingDialog.getInstance().dismiss();
                                ToastUtil.show(SdkManager.getInstance().activity,
                                        ResourceUtils.getString(R.string.msg_network_error));
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                                  Throwable throwable, JSONArray errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                callBack.payFail(ResourceUtils.getString(R.string.msg_network_error));
                                SdkManager.getInstance().logPayError();
                                LoadingDialog.getInstance().dismiss();
                                ToastUtil.show(SdkManager.getInstance().activity,
                                        ResourceUtils.getString(R.string.msg_network_error));
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                                  Throwable throwable, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                callBack.payFail(ResourceUtils.getString(R.string.msg_network_error));
                                SdkManager.getInstance().logPayError();
                                LoadingDialog.getInstance().dismiss();
                                ToastUtil.show(SdkManager.getInstance().activity,
                                        ResourceUtils.getString(R.string.msg_network_error));
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                                  JSONObject response) {
                                SdkManager.trace("ConfirmOrderTask支付请求返回:" + response.toString());
                                // The reply decodes into a PaymentMessage whose code picks the
                                // branch: 101 is the only value treated as success, null is
                                // reported as a network error, and any other code is turned into a
                                // localized pay message.
                                PaymentMessage paymentRes =
                                        new Gson().fromJson(response.toString(), PaymentMessage.class);
                                LoadingDialog.getInstance().dismiss();

                                if (paymentRes == null) {
                                    SdkManager.getInstance().logPayError();
                                    ToastUtil.show(SdkManager.getInstance().activity,
                                            ResourceUtils.getString(R.string.msg_network_error));
                                    callBack.payFail(ResourceUtils.getString(R.string.msg_network_error));
                                } else if (paymentRes.getCode() == 101) {
                                    // The local transaction record keyed by the platform order id
                                    // is updated first, so the record changes even if the purchase
                                    // logging below throws on a bad price or currency.
                                    TransactionDatabase.getInstance().updateStatus(paymentParams.getOrderId());

                                    // The price must be a plain decimal string such as "4.99" and
                                    // the currency an ISO 4217 code such as "USD"; otherwise the
                                    // BigDecimal constructor or Currency.getInstance throws and
                                    // paySucess is not reached.
                                    SdkManager.getInstance().logPurchase(
                                            new BigDecimal(paymentRes.getPrice()),
                                            Currency.getInstance(paymentRes.getCurrency()),
                                            null);
                                    callBack.paySucess(paymentRes);
                                } else {
                                    // The numeric code is turned into a string key for
                                    // getPayCodeMessage, so a code of 7 is looked up as "7"; the
                                    // same message text goes to the toast and to the callback.
                                    SdkManager.logError("确认订单信息错误:" + paymentRes.getCode() + "--" + paymentRes.getMsg());
                                    SdkManager.getInstance().logPayError();
                                    ToastUtil.show(SdkManager.getInstance().activity,
                                            SDKChannelEnum.getPayCodeMessage(SdkManager.getInstance().activity, paymentRes.getCode() + ""));
                                    callBack.payFail(SDKChannelEnum.getPayCodeMessage(SdkManager.getInstance().activity, paymentRes.getCode() + ""));
                                }
                                LoadingDialog.getInstance().dismiss();
                            }

                        });
            } catch (JSONException e) {
                // This path sends nothing; the callback and the toast get a fixed English text
                // rather than a localized resource string.
                SdkManager.logError("ConfirmOrderTaskConfirmOrderTask erore : this.args.getPurchaseData()");
                e.printStackTrace();
                SdkManager.getInstance().logPayError();
                callBack.payFail("Google Play Store invalid purchase response.");
                ToastUtil.show(SdkManager.getInstance().activity, "Google Play Store invalid purchase response.");
            }
        }
    }

    /**
     * Creates a platform order before a purchase. It sends user, app, product and channel, and on
     * code 101 copies the returned order id, token and optional amount and currency into the
     * PaymentParams and opens InAppBillingActivity with them.
     */
    public static class RegisterOrderTask {

        /**
         * Used to start the billing activity and to look up pay code messages; toasts use its
         * application context instead.
         */
        Context context;
        /**
         * Called here only on failure; the success path hands over to InAppBillingActivity and
         * does not call it.
         */
        CallBack.PayCallBack callBack;

        /**
         * Changed in place on success: the order id, token and possibly amount and currency are
         * overwritten before it is handed to the billing activity.
         */
        PaymentParams paymentParams;

        public RegisterOrderTask(final Context context,
                                 PaymentParams args, CallBack.PayCallBack callBack) {
            this.context = context;
            this.callBack = callBack;
            this.paymentParams = args;
            LoadingDialog.getInstance().show();
        }

        /**
         * The varargs are not read; all fields come from paymentParams and the singletons.
         */
        public void execute(String... params) {
            Map<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("user_id", UserManager.getInstance().getCurrentUser().getUserid());
            mapParams.put("app_id", SdkManager.getInstance().getAppInfo().getAppId());
            mapParams.put("cp_order_id", paymentParams.getCpOrderId());
            mapParams.put("product_id", paymentParams.getGameGoodsId());
            // Unlike ConfirmOrderTask, the channel here comes from the caller's PaymentParams.
            mapParams.put("pay_channel", paymentParams.getChannelId());
            // The device's IP address as reported by LocaleUtils.
            mapParams.put("pay_ip", LocaleUtils.getIpAddress());
            mapParams.put("package_name",
                    StringUtils.getPackageName(SdkManager.getInstance().activity));
            // Signed with the pay secret over the fields so far; pay_data, server_id and role_id
            // are put afterwards, so they are sent but are not in the map when the sign is
            // computed.
            mapParams.put("sign", StringUtils.generateSign(mapParams, SdkManager.getInstance().getAppInfo().getPaysecret()));
            mapParams.put("pay_data", paymentParams.getExtData());
            mapParams.put("server_id", paymentParams.getServerId());
            mapParams.put("role_id", paymentParams.getRoleId());

            RequestParams requestParams = StringUtils.toRequestParams(mapParams);

            SdkManager.trace("RegisterOrderTask创建订单：" + requestParams.toString());

            PaymentApi.registerOrder(requestParams, new JsonHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString,
                                      Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    callBack.payFail(ResourceUtils.getString(R.string.msg_network_error));
                    SdkManager.getInstance().logPayError();
                    LoadingDialog.getInstance().dismiss();
                    ToastUtil.show(context.getApplicationContext(),
                            ResourceUtils.getString(R.string.msg_network_error));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                      JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    callBack.payFail(ResourceUtils.getString(R.string.msg_network_error));
                    SdkManager.getInstance().logPayError();
                    LoadingDialog.getInstance().dismiss();
                    ToastUtil.show(context.getApplicationContext(),
                            ResourceUtils.getString(R.string.msg_network_error));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                      JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    callBack.payFail(ResourceUtils.getString(R.string.msg_network_error));
                    SdkManager.getInstance().logPayError();
                    LoadingDialog.getInstance().dismiss();
                    ToastUtil.show(context.getApplicationContext(),
                            ResourceUtils.getString(R.string.msg_network_error));
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    SdkManager.trace(response.toString());
                    PaymentMessage paymentRes =
                            new Gson().fromJson(response.toString(), PaymentMessage.class);

                    if (paymentRes == null) {
                        SdkManager.getInstance().logPayError();
                        ToastUtil.show(context.getApplicationContext(),
                                ResourceUtils.getString(R.string.msg_network_error));
                        callBack.payFail(ResourceUtils.getString(R.string.msg_network_error));
                    } else if (paymentRes.getCode() == 101) {
                        // The order id and the token are stored as strings through String.valueOf,
                        // whatever type the reply holds them in.
                        paymentParams.setOrderId(String.valueOf(paymentRes.getPlat_order_id()));
                        paymentParams.setToken(String.valueOf(paymentRes.getToken()));
                        // Amount and currency are replaced only when the reply has non-empty
                        // values; an empty amount in the reply keeps the amount the game passed
                        // in, and the same holds for currency.
                        if (!TextUtils.isEmpty(paymentRes.getAmount())) {
                            paymentParams.setAmount(paymentRes.getAmount());
                        }
                        if (!TextUtils.isEmpty(paymentRes.getCurrency())) {
                            paymentParams.setCurrency(paymentRes.getCurrency());
                        }
                        // The whole PaymentParams travels as a Serializable extra under the key
                        // "payArgs", which the billing activity reads back to continue the pay.
                        Intent initIntent = new Intent(context, InAppBillingActivity.class);
                        Bundle args = new Bundle();
                        args.putSerializable("payArgs", paymentParams);
                        initIntent.putExtras(args);
                        // No FLAG_ACTIVITY_NEW_TASK is set, so context is expected to be an
                        // Activity for this start to work.
                        context.startActivity(initIntent);
                    } else {
                        SdkManager.logError("创建订单错误：" + paymentRes.getCode() + "--" + paymentRes.getMsg());
                        SdkManager.getInstance().logPayError();
                        ToastUtil.show(context.getApplicationContext(),
                                SDKChannelEnum.getPayCodeMessage(context, paymentRes.getCode() + ""));
                        callBack.payFail(SDKChannelEnum.getPayCodeMessage(context, paymentRes.getCode() + ""));
                    }
                    // Every success-path outcome closes the dialog, including the one that has
                    // just started the billing activity.
                    LoadingDialog.getInstance().dismiss();
                }
            });
        }
    }

    /**
     * Fetches the current user's charge history and, on code 101, opens ChargeOrderActivity with
     * the success and failure lists; network failures only close the dialog, with no toast or
     * callback.
     */
    public static class ChargeRecordTask {
        /**
         * Used only to look up pay code messages; the history screen is started from SdkManager's
         * activity instead.
         */
        Context context;

        public ChargeRecordTask(Context context) {
            this.context = context;
            LoadingDialog.getInstance().show();
        }

        /**
         * The request carries user, app and package only and gets no sign field, unlike the order
         * tasks.
         */
        public void execute(String... params) {
            Map<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("user_id", UserManager.getInstance().getCurrentUser().getUserid());
            mapParams.put("app_id", SdkManager.getInstance().getAppInfo().getAppId());
            mapParams.put("package_name",
                    StringUtils.getPackageName(SdkManager.getInstance().activity));

            RequestParams requestParams = StringUtils.toRequestParams(mapParams);

            SdkManager.trace("GetChargeChannelList获取充值记录参数：" + requestParams.toString());

            PaymentApi.getChargeRecords(requestParams, new JsonHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString,
                                      Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    LoadingDialog.getInstance().dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                      JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    LoadingDialog.getInstance().dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                      JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    LoadingDialog.getInstance().dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    SdkManager.trace("获取充值记录结果：" + response.toString());
                    ChargeOrderMessage orderRes =
                            new Gson().fromJson(response.toString(), ChargeOrderMessage.class);

                    // Only a decoded reply with code 101 opens the history screen; every other
                    // reply takes the error branch, which logs and toasts the code's message.
                    if (orderRes != null && orderRes.getCode() == 101) {
                        Intent intent = new Intent(SdkManager.getInstance().activity, ChargeOrderActivity.class);
                        intent.putExtra("successList", orderRes.getSuccessList());
                        intent.putExtra("failList", orderRes.getFailureList());
                        SdkManager.getInstance().activity.startActivity(intent);
                        // overridePendingTransition must follow startActivity on the same activity
                        // to apply the slide animations to that transition.
                        SdkManager.getInstance().activity
                                .overridePendingTransition(ResourceUtils.getSlideInAnim(), ResourceUtils.getSlideOutAnim());
                    } else {
                        SdkManager.logError("获取充值记录错误信息：" + orderRes.getCode() + "--" + orderRes.getMsg());
                        ToastUtil.show(SdkManager.getInstance().activity,
                                SDKChannelEnum.getPayCodeMessage(context, orderRes.getCode() + ""));
                    }
                    LoadingDialog.getInstance().dismiss();
                }
            });
        }
    }

    /**
     * First step of a pay: asks which payment channels can sell the product and passes the list,
     * the caller's params and the callback to PaymentManager.startPay, which takes the flow from
     * there.
     */
    public static class ChargeChannelListTask {
        Context context;
        CallBack.PayCallBack callBack;
        PaymentParams paymentParams;

        public ChargeChannelListTask(Context context, PaymentParams args,
                                     CallBack.PayCallBack callBack) {
            this.context = context;
            this.callBack = callBack;
            this.paymentParams = args;
            LoadingDialog.getInstance().show();
        }

        public void execute(String... params) {
            Map<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("user_id", UserManager.getInstance().getCurrentUser().getUserid());
            mapParams.put("app_id", SdkManager.getInstance().getAppInfo().getAppId());
            mapParams.put("product_id", paymentParams.getGameGoodsId());
            mapParams.put("package_name",
                    StringUtils.getPackageName(SdkManager.getInstance().activity));

            RequestParams requestParams = StringUtils.toRequestParams(mapParams);

            SdkManager.trace("GetChargeChannelList获取充值渠道列表参数：" + requestParams.toString());
            // The pay start is logged as the request goes out, before any reply, so attempts that
            // later fail on the network are counted too.
            SdkManager.getInstance().logStartPay();

            PaymentApi.getChargeChannels(requestParams, new JsonHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString,
                                      Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    // Channel-list failures only call payFail and close the dialog; unlike the
                    // order tasks there is no toast and no pay-error log.
                    callBack.payFail(ResourceUtils.getString(R.string.msg_network_error));
                    LoadingDialog.getInstance().dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                      JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    callBack.payFail(ResourceUtils.getString(R.string.msg_network_error));
                    LoadingDialog.getInstance().dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                      JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    callBack.payFail(ResourceUtils.getString(R.string.msg_network_error));
                    LoadingDialog.getInstance().dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    SdkManager.trace("获取充值渠道列表参数：结果：" + response.toString());
                    PaymentMessage paymentRes =
                            new Gson().fromJson(response.toString(), PaymentMessage.class);

                    // A null reply and a code other than 101 both fail the pay; only 101 goes on
                    // to the channel list.
                    if (paymentRes == null) {
                        callBack.payFail(ResourceUtils.getString(R.string.msg_network_error));
                    } else if (paymentRes.getCode() != 101) {
                        SdkManager.logError("获取充值渠道列表参数错误:" + paymentRes.getCode() + "--" + paymentRes.getMsg());
                        callBack.payFail(SDKChannelEnum.getPayCodeMessage(context, paymentRes.getCode() + ""));
                    } else {
                        // The reply lists channel ids in one comma-separated string; "3,7" becomes
                        // the array {"3", "7"} and both entries are passed on in that order.
                        String[] channels = paymentRes.getChannels().split(",");
                        if (channels != null && channels.length >= 1) {
                            // This task does not call the callback on success; PaymentManager owns
                            // the pay from here with the same callback.
                            PaymentManager.getInstance().startPay(context, paymentParams, channels, callBack);
                        } else {
                            callBack.payFail(ResourceUtils.getString(R.string.payment_channel_list_null));
                        }
                    }
                    LoadingDialog.getInstance().dismiss();
                }
            });
        }
    }

    /**
     * Upgrades the current account by attaching a username and password. It sends the current
     * user's id and name with the new credentials, and on error code 0 replaces the current user
     * with the reply, stores the hashed password and logs the user in.
     */
    public static class UserBindTask {
        Context context;
        /**
         * Receives the returned User on success or a localized message on failure.
         */
        CallBack.UserCenterCallBack callBack;

        public UserBindTask(Context context, CallBack.UserCenterCallBack callBack) {
            this.context = context;
            this.callBack = callBack;
            LoadingDialog.getInstance().show();
        }

        /**
         * params[0] is the new username and params[1] the password. If either is empty no request
         * is sent and only the dialog is closed, with no callback.
         */
        public void execute(String... params) {
            String username = params[0];
            // Final so the success handler can hash it into the stored password.
            final String password = params[1];
            if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(password)) {
                Map<String, String> mapParams = new HashMap<String, String>();
                mapParams.put("appid", SdkManager.getInstance().getAppInfo().getAppId());
                mapParams.put("userid", UserManager.getInstance().getCurrentUser().getUserid());
                // The current username is sent as "username" and the new one as "username1", so
                // both the old and the new name are in the signed set.
                mapParams.put("username", UserManager.getInstance().getCurrentUser().getUsername());
                mapParams.put("username1", username);
                mapParams.put("password", password);
                mapParams.put("sdk-version", "1.2.1");
                mapParams.put("packagename", StringUtils.getPackageName(context));
                // Account tasks sign with the app key; every field here, the sdk-version literal
                // included, is in the map before signing, so the whole request is covered.
                mapParams.put("sign", StringUtils.generateSign(mapParams, SdkManager.getInstance().getAppInfo().getAppKey()));

                RequestParams requestParams = StringUtils.toRequestParams(mapParams);

                SdkManager.trace("UserBindTask参数为:" + requestParams.toString());

                AccountApi.bindUser(requestParams, new JsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        LoadingDialog.getInstance().dismiss();
                        callBack.fail(ResourceUtils.getString(R.string.msg_network_error));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        LoadingDialog.getInstance().dismiss();
                        callBack.fail(ResourceUtils.getString(R.string.msg_network_error));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        LoadingDialog.getInstance().dismiss();
                        callBack.fail(ResourceUtils.getString(R.string.msg_network_error));
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        User user = new Gson().fromJson(response.toString(), User.class);
                        if (user == null) {
                            callBack.fail(ResourceUtils.getString(R.string.msg_network_error));
                        } else if (user.getErrorCode() == 0) {
                            // AccountUtils handles the calling screen first, then the user state
                            // is replaced, then SdkManager is told, and the callback runs last.
                            AccountUtils.getInstance().finishActivity(context);
                            // The stored password is computed locally as md5(md5(password) +
                            // appKey) rather than taken from the reply; this is the same form
                            // RegisterTask stores and RevisePasswordTask sends as oldpassword.
                            user.setPassword(CryptoUtil.md5(CryptoUtil.md5(password)
                                    + SdkManager.getInstance().getAppInfo().getAppKey()));
                            // Replaces the current user with the reply and marks it logged in;
                            // onUserLoggedIn comes next so SdkManager sees the new user.
                            UserManager.getInstance().setCurrentUserAndLogin(user, true);
                            SdkManager.getInstance().onUserLoggedIn();
                            callBack.success(user);
                        } else {
                            SdkManager.logError("账号升级失败：" + user.getErrorCode() + "-" + user.getErrorMessage());
                            callBack.fail(SDKChannelEnum.getUserCodeMessage(context, user.getErrorCode() + ""));
                        }
                        LoadingDialog.getInstance().dismiss();
                    }
                });
                // Returning here skips the dismiss below; the response handlers close the dialog
                // instead.
                return;
            }
            LoadingDialog.getInstance().dismiss();
        }
    }

    /**
     * Sets a new password for a given user id and username. Success closes the calling screen,
     * toasts and calls resetPasswordSuccess; network and code errors only toast and log.
     */
    public static class ResetPasswordTask {
        Context context;
        CallBack.ResetPasswordCallBack callBack;

        public ResetPasswordTask(Context context, CallBack.ResetPasswordCallBack callBack) {
            this.context = context;
            this.callBack = callBack;
            LoadingDialog.getInstance().show();
        }

        public void execute(String... params) {
            // params are userId, username and password in that order; only the password is
            // checked, so an empty id or name is still sent.
            String userId = params[0];
            String username = params[1];
            String password = params[2];
            if (StringUtils.isEmpty(password)) {
                LoadingDialog.getInstance().dismiss();
                return;
            }
            Map<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("appid", SdkManager.getInstance().getAppInfo().getAppId());
            mapParams.put("userid", userId);
            mapParams.put("username", username);
            // The new password is sent as passed in; this task does not hash it.
            mapParams.put("password", password);
            mapParams.put("sdk-version", "1.2.1");
            mapParams.put("packagename", StringUtils.getPackageName(context));
            mapParams.put("sign", StringUtils.generateSign(mapParams, SdkManager.getInstance().getAppInfo().getAppKey()));

            RequestParams requestParams = StringUtils.toRequestParams(mapParams);

            SdkManager.trace("ResetPasswordTask参数为:" + requestParams.toString());

            AccountApi.resetPassword(requestParams, new JsonHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString,
                                      Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    ToastUtil.show(SdkManager.getInstance().activity, ResourceUtils.getString(R.string.msg_network_error));
                    LoadingDialog.getInstance().dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                      JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    ToastUtil.show(SdkManager.getInstance().activity, ResourceUtils.getString(R.string.msg_network_error));
                    LoadingDialog.getInstance().dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                      JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    ToastUtil.show(SdkManager.getInstance().activity, ResourceUtils.getString(R.string.msg_network_error));
                    LoadingDialog.getInstance().dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    SdkManager.trace(response.toString());
                    User user = new Gson().fromJson(response.toString(), User.class);
                    if (user == null) {
                        ToastUtil.show(SdkManager.getInstance().activity,
                                ResourceUtils.getString(R.string.msg_network_error));
                    } else if (user.getErrorCode() == 0) {
                        AccountUtils.getInstance().finishActivity(context);
                        ToastUtil.show(SdkManager.getInstance().activity,
                                ResourceUtils.getString(R.string.msg_reset_pwd_success));
                        // Only success reaches the callback; for null replies and error codes the
                        // caller is informed only through toasts.
                        callBack.resetPasswordSuccess();
                    } else {
                        ToastUtil.show(context, SDKChannelEnum.getUserCodeMessage(context, user.getErrorCode() + ""));
                        SdkManager.logError(SDKChannelEnum.getUserCodeMessage(context, user.getErrorCode() + ""));
                    }
                    LoadingDialog.getInstance().dismiss();
                }
            });
        }
    }

    /**
     * Checks a phone verification code by sending the phone number, code and country code, and
     * hands the returned User to the callback on success without changing the stored user.
     */
    public static class ConfirmResetCodeTask {
        Context context;
        CallBack.UserCenterCallBack callback;

        public ConfirmResetCodeTask(Context context,
                                    CallBack.UserCenterCallBack callback) {
            this.context = context;
            this.callback = callback;
            LoadingDialog.getInstance().show();
        }

        public void execute(String... params) {
            // params are phone, code and countryCode. Phone and code must be non-empty or only the
            // dialog closes; the country code is sent even when empty.
            String phone = params[0];
            String code = params[1];
            String countryCode = params[2];
            if (!StringUtils.isEmpty(phone) && !StringUtils.isEmpty(code)) {
                Map<String, String> mapParams = new HashMap<String, String>();
                mapParams.put("appid", SdkManager.getInstance().getAppInfo().getAppId());
                mapParams.put("phone_num", phone);
                mapParams.put("code", code);
                mapParams.put("country_code", countryCode);
                mapParams.put("packagename", StringUtils.getPackageName(context));
                // This request has no sdk-version field, unlike most account tasks, so its signed
                // set is smaller.
                mapParams.put("sign", StringUtils.generateSign(mapParams, SdkManager.getInstance().getAppInfo().getAppKey()));

                RequestParams requestParams = StringUtils.toRequestParams(mapParams);

                SdkManager.trace("ConfirmResetPasswordCodeTask参数为:" + requestParams.toString());

                AccountApi.confirmResetCode(requestParams, new JsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        callback.fail(ResourceUtils.getString(R.string.msg_network_error));
                        LoadingDialog.getInstance().dismiss();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        callback.fail(ResourceUtils.getString(R.string.msg_network_error));
                        LoadingDialog.getInstance().dismiss();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        User user = new Gson().fromJson(response.toString(), User.class);
                        if (user == null) {
                            callback.fail(ResourceUtils.getString(R.string.msg_network_error));
                        } else if (user.getErrorCode() == 0) {
                            // The returned user is only handed on; UserManager is not touched, so
                            // a following task must store it if needed.
                            callback.success(user);
                        } else {
                            callback.fail(SDKChannelEnum.getUserCodeMessage(context, user.getErrorCode() + ""));
                            SdkManager.logError("重置密码错误：验证码验证失败--"
                                    + SDKChannelEnum.getUserCodeMessage(context, user.getErrorCode() + ""));
                        }
                        LoadingDialog.getInstance().dismiss();
                    }
                });
                return;
            }
            LoadingDialog.getInstance().dismiss();
        }
    }

    /**
     * Attaches a verified phone number to the current account and, on error code 0, replaces the
     * stored user with the reply while keeping the stored password. All outcomes are reported as
     * toasts; there is no callback.
     */
    public static class BindPhoneTask {
        Context context;

        public BindPhoneTask(Context context) {
            this.context = context;
            LoadingDialog.getInstance().show();
        }

        /**
         * params are phone, code and countryCode. Phone and code must be non-empty, otherwise only
         * the dialog is closed and nothing is sent.
         */
        public void execute(String... params) {
            String phone = params[0];
            String code = params[1];
            String countryCode = params[2];
            if (!StringUtils.isEmpty(phone) && !StringUtils.isEmpty(code)) {
                Map<String, String> mapParams = new HashMap<String, String>();
                mapParams.put("sdk-version", "1.2.1");
                mapParams.put("appid", SdkManager.getInstance().getAppInfo().getAppId());
                mapParams.put("userid", UserManager.getInstance().getCurrentUser().getUserid());
                mapParams.put("username", UserManager.getInstance().getCurrentUser().getUsername());
                mapParams.put("phone_num", phone);
                mapParams.put("code", code);
                mapParams.put("country_code", countryCode);
                mapParams.put("packagename", StringUtils.getPackageName(context));
                mapParams.put("sign", StringUtils.generateSign(mapParams, SdkManager.getInstance().getAppInfo().getAppKey()));

                RequestParams requestParams = StringUtils.toRequestParams(mapParams);

                SdkManager.trace("BindPhoneTask参数为:" + requestParams.toString());

                AccountApi.bindPhone(requestParams, new JsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        ToastUtil.show(context, ResourceUtils.getString(R.string.msg_network_error));
                        LoadingDialog.getInstance().dismiss();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        ToastUtil.show(context, ResourceUtils.getString(R.string.msg_network_error));
                        LoadingDialog.getInstance().dismiss();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        User user = new Gson().fromJson(response.toString(), User.class);
                        if (user == null) {
                            ToastUtil.show(SdkManager.getInstance().activity,
                                    ResourceUtils.getString(R.string.msg_network_error));
                        } else if (user.getErrorCode() != 0) {
                            SdkManager.logError("绑定手机失败：" + user.getErrorMessage());
                            ToastUtil.show(context, SDKChannelEnum.getUserCodeMessage(context, user.getErrorCode() + ""));
                        } else {
                            AccountUtils.getInstance().finishActivity(context);
                            // The password on the current user is copied onto the reply before the
                            // reply replaces it, so the stored value survives whatever the reply
                            // holds in that field.
                            user.setPassword(UserManager.getInstance().getCurrentUser().getPassword());
                            // setCurrentUser rather than setCurrentUserAndLogin: the login state
                            // and SdkManager's login hook are left as they are.
                            UserManager.getInstance().setCurrentUser(user);
                            ToastUtil.show(context, ResourceUtils.getString(R.string.msg_phone_success));
                        }
                        LoadingDialog.getInstance().dismiss();
                    }
                });
                return;
            }
            LoadingDialog.getInstance().dismiss();
        }
    }

    /**
     * Requests a verification code for a phone number and code type, and reports the result both
     * as a toast and through SendCodeCallBack.
     */
    public static class SendCodeTask {
        Context context;
        CallBack.SendCodeCallBack callBack;

        public SendCodeTask(Context context, CallBack.SendCodeCallBack callBack) {
            this.context = context;
            this.callBack = callBack;
            LoadingDialog.getInstance().show();
        }

        /**
         * params are phone, codeType and countryCode. Phone and code type must be non-empty or
         * only the dialog closes, with no callback; the code type is sent unchanged as "codetype".
         */
        public void execute(String... params) {
            String phone = params[0];
            String codeType = params[1];
            String countryCode = params[2];
            if (!StringUtils.isEmpty(phone) && !StringUtils.isEmpty(codeType)) {
                Map<String, String> mapParams = new HashMap<String, String>();
                mapParams.put("appid", SdkManager.getInstance().getAppInfo().getAppId());
                mapParams.put("phone_num", phone);
                mapParams.put("country_code", countryCode);
                mapParams.put("codetype", codeType);
                mapParams.put("sdk-version", "1.2.1");
                mapParams.put("packagename", StringUtils.getPackageName(context));
                mapParams.put("sign", StringUtils.generateSign(mapParams, SdkManager.getInstance().getAppInfo().getAppKey()));

                RequestParams requestParams = StringUtils.toRequestParams(mapParams);

                SdkManager.trace("SendCodeTask参数为:" + requestParams.toString());

                AccountApi.sendCode(requestParams, new JsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        ToastUtil.show(context, ResourceUtils.getString(R.string.msg_network_error));
                        LoadingDialog.getInstance().dismiss();
                        // The toast and sendCodeFail get the same network-error text, so the
                        // callback should not toast it again.
                        callBack.sendCodeFail(ResourceUtils.getString(R.string.msg_network_error));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        ToastUtil.show(context, ResourceUtils.getString(R.string.msg_network_error));
                        LoadingDialog.getInstance().dismiss();
                        callBack.sendCodeFail(ResourceUtils.getString(R.string.msg_network_error));
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        User user = new Gson().fromJson(response.toString(), User.class);
                        if (user == null) {
                            ToastUtil.show(context, ResourceUtils.getString(R.string.msg_network_error));
                            callBack.sendCodeFail(ResourceUtils.getString(R.string.msg_network_error));
                            SdkManager.logError("ForgetPasswordWithSendCodeTask发送验证码失误");
                        } else if (user.getErrorCode() == 0) {
                            ToastUtil.show(context, ResourceUtils.getString(R.string.msg_code_sent_success));
                            callBack.sendCodeSuccess();
                        } else {
                            ToastUtil.show(context, SDKChannelEnum.getUserCodeMessage(context, user.getErrorCode() + ""));
                            SdkManager.logError(SDKChannelEnum.getUserCodeMessage(context, user.getErrorCode() + ""));
                            callBack.sendCodeFail(SDKChannelEnum.getUserCodeMessage(context, user.getErrorCode() + ""));
                        }
                        LoadingDialog.getInstance().dismiss();
                    }
                });
                return;
            }
            LoadingDialog.getInstance().dismiss();
        }
    }

    /**
     * Changes the current user's password from an old one to a new one, then replaces the password
     * kept on the stored user. Results are reported only as toasts.
     */
    public static class RevisePasswordTask {
        Context context;

        public RevisePasswordTask(Context context) {
            this.context = context;
            LoadingDialog.getInstance().show();
        }

        public void execute(String... params) {
            // The user id comes from the current user, not from params; params are oldPassword and
            // newPassword, and all three must be non-empty before anything is sent.
            String userId = UserManager.getInstance().getCurrentUser().getUserid();
            String oldPassword = params[0];
            final String newPassword = params[1];
            if (!StringUtils.isEmpty(userId) && !StringUtils.isEmpty(oldPassword) && !StringUtils.isEmpty(newPassword)) {
                Map<String, String> mapParams = new HashMap<String, String>();
                mapParams.put("appid", SdkManager.getInstance().getAppInfo().getAppId());
                mapParams.put("userid", userId);
                mapParams.put("sdk-version", "1.2.1");
                mapParams.put("username", UserManager.getInstance().getCurrentUser().getUsername());
                // The old password is sent in the md5(md5(p) + appKey) form that bind and register
                // store, while the new password is sent as passed in.
                mapParams.put("oldpassword",
                        CryptoUtil.md5(CryptoUtil.md5(oldPassword) + SdkManager.getInstance().getAppInfo().getAppKey()));
                mapParams.put("newpassword", newPassword);
                mapParams.put("packagename", StringUtils.getPackageName(context));
                mapParams.put("sign", StringUtils.generateSign(mapParams, SdkManager.getInstance().getAppInfo().getAppKey()));

                RequestParams requestParams = StringUtils.toRequestParams(mapParams);

                SdkManager.trace("RevisePasswordTask参数为:" + requestParams.toString());

                AccountApi.revisePassword(requestParams, new JsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        ToastUtil.show(SdkManager.getInstance().activity,
                                ResourceUtils.getString(R.string.msg_network_error));
                        LoadingDialog.getInstance().dismiss();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        ToastUtil.show(SdkManager.getInstance().activity,
                                ResourceUtils.getString(R.string.msg_network_error));
                        LoadingDialog.getInstance().dismiss();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        ToastUtil.show(SdkManager.getInstance().activity,
                                ResourceUtils.getString(R.string.msg_network_error));
                        LoadingDialog.getInstance().dismiss();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        User user = new Gson().fromJson(response.toString(), User.class);
                        if (user == null) {
                            ToastUtil.show(SdkManager.getInstance().activity,
                                    ResourceUtils.getString(R.string.msg_network_error));
                        } else if (user.getErrorCode() != 0) {
                            ToastUtil.show(SdkManager.getInstance().activity,
                                    SDKChannelEnum.getUserCodeMessage(context, user.getErrorCode() + ""));
                            SdkManager.logError(SDKChannelEnum.getUserCodeMessage(context, user.getErrorCode() + ""));
                        } else {
                            AccountUtils.getInstance().finishActivity(context);
                            // The stored password becomes md5(md5(newPassword) + appKey), the same
                            // form used for oldpassword above.
                            UserManager.getInstance().getCurrentUser()
                                    .setPassword(CryptoUtil.md5(CryptoUtil.md5(newPassword)
                                            + SdkManager.getInstance().getAppInfo().getAppKey()));
                            // The same, already modified current user is passed back to
                            // setCurrentUser so the setter runs with the new password on it.
                            UserManager.getInstance().setCurrentUser(UserManager.getInstance().getCurrentUser());
                            ToastUtil.show(SdkManager.getInstance().activity,
                                    ResourceUtils.getString(R.string.msg_revise_pwd_success));
                        }
                        LoadingDialog.getInstance().dismiss();
                    }
                });
                return;
            }
            LoadingDialog.getInstance().dismiss();
        }
    }

    /**
     * Logs out a given user id. On error code 0 it tells SdkManager and UserManager and calls
     * success; the USER_CODE_55 reply fails the callback and then offers an account-upgrade
     * dialog; other codes only fail.
     */
    public static class UserLogOutTask {
        Context context;
        CallBack.LogOutCallBack callBack;

        public UserLogOutTask(Context context, CallBack.LogOutCallBack callBack) {
            this.context = context;
            this.callBack = callBack;
            LoadingDialog.getInstance().show();
        }

        /**
         * Shows a cancelable dialog with the message text, an upgrade button that opens
         * UpgradeAccountActivity from SdkManager's activity with the slide animations, and a close
         * button; both buttons dismiss the dialog.
         */
        private void showUpgradeDialog(Context context, String message) {
            View view = LayoutInflater.from(context).inflate(R.layout.guest_update_dialog, null);
            final Dialog dialog = new AlertDialog.Builder(context, R.style.login_dialog).create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            // show() comes before setContentView because an AlertDialog installs its own layout
            // when first shown, which would replace a view set earlier.
            dialog.show();
            // The inflated layout must contain tv_text, but_updte and dialog_pre_entry_close,
            // which are looked up below.
            dialog.setContentView(view);
            ((TextView) view.findViewById(R.id.tv_text)).setText(message);
            view.findViewById(R.id.but_updte).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SdkManager.getInstance().activity, UpgradeAccountActivity.class);
                    SdkManager.getInstance().activity.startActivity(intent);
                    SdkManager.getInstance().activity
                            .overridePendingTransition(ResourceUtils.getSlideInAnim(), ResourceUtils.getSlideOutAnim());
                    // The upgrade screen is started first and the dialog dismissed afterwards.
                    dialog.dismiss();
                }
            });
            view.findViewById(R.id.dialog_pre_entry_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        public void execute(String... params) {
            // params[0] is the user id to log out; it is not checked for emptiness, and it may
            // differ from the current user, though setUserLoggedOut below acts on the current
            // user.
            String userId = params[0];
            Map<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("appid", SdkManager.getInstance().getAppInfo().getAppId());
            mapParams.put("userid", userId);
            mapParams.put("packagename", StringUtils.getPackageName(context));
            mapParams.put("sign", StringUtils.generateSign(mapParams, SdkManager.getInstance().getAppInfo().getAppKey()));

            RequestParams requestParams = StringUtils.toRequestParams(mapParams);

            SdkManager.trace("UserLogOutTask参数为:" + requestParams.toString());

            AccountApi.logout(requestParams, new JsonHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString,
                                      Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    LoadingDialog.getInstance().dismiss();
                    ToastUtil.show(context.getApplicationContext(),
                            ResourceUtils.getString(R.string.msg_network_error));
                    callBack.fail(ResourceUtils.getString(R.string.msg_network_error));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                      JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    LoadingDialog.getInstance().dismiss();
                    ToastUtil.show(context.getApplicationContext(),
                            ResourceUtils.getString(R.string.msg_network_error));
                    callBack.fail(ResourceUtils.getString(R.string.msg_network_error));
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    SdkManager.trace("UserLogOutTask" + response.toString());
                    User user = new Gson().fromJson(response.toString(), User.class);
                    if (user == null) {
                        SdkManager.logError("userLogin.onSuccess：user == null");
                        ToastUtil.show(context.getApplicationContext(),
                                ResourceUtils.getString(R.string.msg_network_error));
                        callBack.fail(ResourceUtils.getString(R.string.msg_network_error));
                    } else if (user.getErrorCode() == 0) {
                        // SdkManager is told first, then UserManager marks the current user logged
                        // out, then the callback runs, so the callback sees the logged-out state.
                        SdkManager.getInstance().onUserLoggedOut();
                        UserManager.getInstance().setUserLoggedOut(UserManager.getInstance().getCurrentUser());
                        callBack.success();
                    } else if (user.getErrorCode()
                            == Integer.parseInt(SDKChannelEnum.userCodes.get(SDKChannelEnum.UserCode.USER_CODE_55))) {
                        // Integer.parseInt turns the mapped code string into a number for the
                        // comparison above, so the map value must be numeric. The failure callback
                        // fires before the dialog appears, and the dialog uses this task's
                        // context, which must therefore be an Activity.
                        callBack.fail(SDKChannelEnum.getUserCodeMessage(context, user.getErrorCode() + ""));
                        showUpgradeDialog(context, SDKChannelEnum.getUserCodeMessage(context, user.getErrorCode() + ""));
                    } else {
                        callBack.fail(SDKChannelEnum.getUserCodeMessage(context, user.getErrorCode() + ""));
                    }
                    LoadingDialog.getInstance().dismiss();
                }
            });
        }
    }

    /**
     * Logs in with a username and password, either manually or automatically, and on error code 0
     * stores the user with the password as sent, logs it in and logs a login event.
     */
    public static class UserLoginTask {
        Context context;
        CallBack.LoginCallBack callBack;
        /**
         * When true, AccountUtils.finishActivity gets null instead of the context on success.
         */
        boolean isAutoLogin;

        public UserLoginTask(Context context, boolean isAutoLogin, CallBack.LoginCallBack callBack) {
            this.context = context;
            this.callBack = callBack;
            this.isAutoLogin = isAutoLogin;
            LoadingDialog.getInstance().show();
        }

        public void execute(String... params) {
            String username = params[0];
            final String password = params[1];
            // The username must also pass StringUtils.isValidAccount; if any check fails no
            // request is sent and only the dialog closes, with no callback.
            if (!StringUtils.isEmpty(username) && StringUtils.isValidAccount(username) && !StringUtils.isEmpty(password)) {
                Map<String, String> mapParams = new HashMap<String, String>();
                mapParams.put("appid", SdkManager.getInstance().getAppInfo().getAppId());
                mapParams.put("username", username);
                // The password is sent exactly as passed in; the task does not hash it.
                mapParams.put("password", password);
                mapParams.put("sdk-version", "1.2.1");
                mapParams.put("packagename", StringUtils.getPackageName(context));
                mapParams.put("sign", StringUtils.generateSign(mapParams, SdkManager.getInstance().getAppInfo().getAppKey()));

                RequestParams requestParams = StringUtils.toRequestParams(mapParams);

                SdkManager.trace("UserLoginTask参数为:" + requestParams.toString());

                AccountApi.login(requestParams, new JsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        LoadingDialog.getInstance().dismiss();
                        ToastUtil.show(context.getApplicationContext(),
                                ResourceUtils.getString(R.string.msg_network_error));
                        callBack.fail(ResourceUtils.getString(R.string.msg_network_error));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        LoadingDialog.getInstance().dismiss();
                        ToastUtil.show(context.getApplicationContext(),
                                ResourceUtils.getString(R.string.msg_network_error));
                        callBack.fail(ResourceUtils.getString(R.string.msg_network_error));
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        SdkManager.trace("UserLoginTask" + response.toString());
                        User user = new Gson().fromJson(response.toString(), User.class);
                        if (user == null) {
                            SdkManager.logError("userLogin.onSuccess：user == null");
                            ToastUtil.show(context.getApplicationContext(),
                                    ResourceUtils.getString(R.string.msg_network_error));
                            callBack.fail(ResourceUtils.getString(R.string.msg_network_error));
                        } else if (user.getErrorCode() == 0) {
                            // Passing null for automatic logins means AccountUtils is not given
                            // the caller's screen.
                            AccountUtils.getInstance().finishActivity(isAutoLogin ? null : context);
                            // The stored password is the value that was sent, unchanged, whereas
                            // bind and register store md5(md5(p) + appKey).
                            user.setPassword(password);
                            // Order on success: store the user and mark it logged in, tell
                            // SdkManager, log the login event, then call the callback.
                            UserManager.getInstance().setCurrentUserAndLogin(user, true);
                            SdkManager.getInstance().onUserLoggedIn();
                            SdkManager.getInstance().logLoginEvent();
                            callBack.success(user);
                        } else if (user.getErrorCode()
                                == Integer.parseInt(SDKChannelEnum.userCodes.get(SDKChannelEnum.UserCode.USER_CODE_22))) {
                            // For the USER_CODE_22 reply the main SDK screen opens instead, and
                            // neither success nor fail is called on the callback.
                            Intent intent = new Intent(SdkManager.getInstance().activity, SDKMainActivity.class);
                            SdkManager.getInstance().activity.startActivity(intent);
                            SdkManager.getInstance().activity
                                    .overridePendingTransition(ResourceUtils.getSlideInAnim(), ResourceUtils.getSlideOutAnim());
                        } else {
                            SdkManager.logError("登录失败：" + user.getErrorMessage());
                            ToastUtil.show(context.getApplicationContext(),
                                    SDKChannelEnum.getUserCodeMessage(context, user.getErrorCode() + ""));
                            callBack.fail(SDKChannelEnum.getUserCodeMessage(context, user.getErrorCode() + ""));
                        }
                        LoadingDialog.getInstance().dismiss();
                    }
                });
                return;
            }
            LoadingDialog.getInstance().dismiss();
        }
    }

    /**
     * Logs in as a guest, either reusing the stored account or creating a new guest, with device
     * details attached. On error code 0 it logs a registration or a login, calls the callback, may
     * open the upgrade reminder and then stores the returned user.
     */
    public static class GuestLoginTask {
        Context context;
        CallBack.LoginCallBack callBack;
        /**
         * Set to true in execute when a new guest is requested; it decides between logRegistration
         * and logLoginEvent on success.
         */
        boolean isNewGuest;

        public GuestLoginTask(Context context, CallBack.LoginCallBack callBack) {
            this.context = context;
            this.callBack = callBack;
            this.isNewGuest = false;
            LoadingDialog.getInstance().show();
        }

        public void execute(String... params) {
            // params[0] is the login type; only "1" reuses the stored account.
            String loginType = params[0];
            Map<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("appid", SdkManager.getInstance().getAppInfo().getAppId());
            // "1" logs in again with the stored account, anything else creates a new guest
            if (!StringUtils.isEmpty(loginType) && "1".equals(loginType)) {
                // With type "1" a current user must exist, since its id and name are read here.
                mapParams.put("userid", UserManager.getInstance().getCurrentUser().getUserid());
                mapParams.put("username", UserManager.getInstance().getCurrentUser().getUsername());
            } else {
                // Empty id and name ask for a new guest account.
                mapParams.put("userid", "");
                mapParams.put("username", "");
                isNewGuest = true;
            }
            // Device details come from LocaleUtils and DeviceInfo and are all part of the signed
            // set.
            mapParams.put("eq_ip", LocaleUtils.getIpAddress());
            mapParams.put("eq_country", DeviceInfo.getInstance().getCountry());
            mapParams.put("eq_idfa", DeviceInfo.getInstance().getAdvertisingId());
            mapParams.put("eq_resolution", DeviceInfo.getInstance().getResolution());
            mapParams.put("eq_operator", DeviceInfo.getInstance().getOperator());
            mapParams.put("os_version", DeviceInfo.getInstance().getOsVersion());
            // Guest and registration requests use "sdk_version" with an underscore, while the
            // password tasks use "sdk-version" with a hyphen.
            mapParams.put("sdk_version", "1.2.1");
            mapParams.put("eq_manufacturer", DeviceInfo.getInstance().getManufacturer());
            mapParams.put("eq_device", DeviceInfo.getInstance().getDevice());
            mapParams.put("eq_platform", DeviceInfo.getInstance().getPlatform());
            mapParams.put("eq_connection_type", DeviceInfo.getInstance().getConnectionType());
            mapParams.put("packagename", StringUtils.getPackageName(context));
            mapParams.put("sign", StringUtils.generateSign(mapParams, SdkManager.getInstance().getAppInfo().getAppKey()));

            RequestParams requestParams = StringUtils.toRequestParams(mapParams);

            SdkManager.trace("GuestOrQuickLoginTask参数为:" + requestParams.toString());

            AccountApi.guestLogin(requestParams, new JsonHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString,
                                      Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    LoadingDialog.getInstance().dismiss();
                    ToastUtil.show(context.getApplicationContext(),
                            ResourceUtils.getString(R.string.msg_network_error));
                    callBack.fail(ResourceUtils.getString(R.string.msg_network_error));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                      JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    LoadingDialog.getInstance().dismiss();
                    ToastUtil.show(context.getApplicationContext(),
                            ResourceUtils.getString(R.string.msg_network_error));
                    callBack.fail(ResourceUtils.getString(R.string.msg_network_error));
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    User user = new Gson().fromJson(response.toString(), User.class);
                    if (user == null) {
                        SdkManager.logError("quickLogin.onSuccess：null == user");
                        ToastUtil.show(context.getApplicationContext(),
                                ResourceUtils.getString(R.string.msg_network_error));
                        callBack.fail(ResourceUtils.getString(R.string.msg_network_error));
                    } else if (user.getErrorCode() == 0) {
                        // onUserLoggedIn runs before UserManager is updated further down, the
                        // reverse of the password logins, which store the user first.
                        SdkManager.getInstance().onUserLoggedIn();
                        if (isNewGuest) {
                            SdkManager.getInstance().logRegistration(user.getUserid());
                        } else {
                            SdkManager.getInstance().logLoginEvent();
                        }
                        // The callback gets the reply before it becomes the current user, so
                        // UserManager still holds the previous user while the callback runs.
                        callBack.success(user);
                        // checkVersion is true only when app info, its init params and a
                        // check_version of 1 are all present; any missing piece counts as false. A
                        // guest reply with check_version 0 opens UpgradeRemindActivity, while
                        // check_version 1 skips it.
                        boolean checkVersion = SdkManager.getInstance().getAppInfo() != null
                                && SdkManager.getInstance().getAppInfo().getInitParams() != null
                                && SdkManager.getInstance().getAppInfo().getInitParams().getCheck_version() == 1;
                        if (user.getUser_type() == User.USER_TYPE_GUEST && !checkVersion) {
                            Intent intent = new Intent(SdkManager.getInstance().activity, UpgradeRemindActivity.class);
                            SdkManager.getInstance().activity.startActivity(intent);
                            SdkManager.getInstance().activity
                                    .overridePendingTransition(ResourceUtils.getSlideInAnim(), ResourceUtils.getSlideOutAnim());
                        }
                        // The stored user's password is carried onto the reply so a guest re-login
                        // keeps it; with no stored user the reply keeps its own password.
                        User storedUser = UserManager.getInstance().getCurrentUser();
                        if (storedUser != null) {
                            user.setPassword(storedUser.getPassword());
                        }
                        // setCurrentUser without the login flag, unlike the password logins.
                        UserManager.getInstance().setCurrentUser(user);
                    } else if (user.getErrorCode()
                            == Integer.parseInt(SDKChannelEnum.userCodes.get(SDKChannelEnum.UserCode.USER_CODE_22))) {
                        // Same USER_CODE_22 handling as UserLoginTask: the main SDK screen opens
                        // and the callback is not called.
                        Intent intent = new Intent(SdkManager.getInstance().activity, SDKMainActivity.class);
                        SdkManager.getInstance().activity.startActivity(intent);
                        SdkManager.getInstance().activity
                                .overridePendingTransition(ResourceUtils.getSlideInAnim(), ResourceUtils.getSlideOutAnim());
                    } else {
                        SdkManager.logError("登录失败：" + user.getErrorMessage());
                        ToastUtil.show(context.getApplicationContext(),
                                SDKChannelEnum.getUserCodeMessage(context, user.getErrorCode() + ""));
                        callBack.fail(SDKChannelEnum.getUserCodeMessage(context, user.getErrorCode() + ""));
                    }
                    LoadingDialog.getInstance().dismiss();
                }
            });
        }
    }

    /**
     * Logs in with an external account's type, id and token, plus an optional name, email and
     * business token. On error code 0 it stores and logs in the user and logs a registration or a
     * login, depending on SdkManager.newThirdPartyUser.
     */
    public static class ThirdPartyLoginTask {
        Context context;
        CallBack.LoginCallBack callBack;

        public ThirdPartyLoginTask(Context context, CallBack.LoginCallBack callBack) {
            this.context = context;
            this.callBack = callBack;
            LoadingDialog.getInstance().show();
        }

        public void execute(String... params) {
            // With fewer than three params nothing is sent and only the dialog is closed, with no
            // callback.
            if (params != null && params.length >= 3) {
                String channelType = params[0];
                String channelUserId = params[1];
                String channelToken = params[2];
                String channelUsername = "";
                String channelEmail = "";
                String channelBusinessToken = "";
                // The optional values are read in steps: length 3 leaves name, email and business
                // token empty; length 4 still leaves them empty, because index 3 is used only when
                // index 4 exists; length 5 fills name and email; length 6 or more also fills the
                // business token.
                if (params.length >= 5) {
                    channelUsername = params[3];
                    channelEmail = params[4];
                    if (params.length >= 6) {
                        channelBusinessToken = params[5];
                    }
                }
                Map<String, String> mapParams = new HashMap<String, String>();
                mapParams.put("appid", SdkManager.getInstance().getAppInfo().getAppId());
                mapParams.put("channel_type", channelType);
                mapParams.put("channel_userid", channelUserId);
                mapParams.put("channel_token", channelToken);
                mapParams.put("channel_username", channelUsername);
                mapParams.put("channel_email", channelEmail);
                mapParams.put("channel_businesstoken", channelBusinessToken);
                mapParams.put("eq_ip", LocaleUtils.getIpAddress());
                mapParams.put("eq_country", DeviceInfo.getInstance().getCountry());
                mapParams.put("eq_idfa", DeviceInfo.getInstance().getAdvertisingId());
                mapParams.put("eq_resolution", DeviceInfo.getInstance().getResolution());
                mapParams.put("eq_operator", DeviceInfo.getInstance().getOperator());
                mapParams.put("os_version", DeviceInfo.getInstance().getOsVersion());
                mapParams.put("sdk_version", "1.2.1");
                mapParams.put("eq_manufacturer", DeviceInfo.getInstance().getManufacturer());
                mapParams.put("eq_device", DeviceInfo.getInstance().getDevice());
                mapParams.put("eq_platform", DeviceInfo.getInstance().getPlatform());
                mapParams.put("eq_connection_type", DeviceInfo.getInstance().getConnectionType());
                // Adds the engine version, which the guest login does not send.
                mapParams.put("eq_engine_version", DeviceInfo.getInstance().getEngineVersion());
                mapParams.put("packagename", StringUtils.getPackageName(context));
                mapParams.put("sign", StringUtils.generateSign(mapParams, SdkManager.getInstance().getAppInfo().getAppKey()));

                RequestParams requestParams = StringUtils.toRequestParams(mapParams);

                SdkManager.trace("LoginWithThirdPartyAccount第三方账号登陆:" + requestParams.toString());

                AccountApi.loginWithThirdParty(requestParams, new JsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        LoadingDialog.getInstance().dismiss();
                        ToastUtil.show(context.getApplicationContext(),
                                ResourceUtils.getString(R.string.msg_network_error));
                        callBack.fail(ResourceUtils.getString(R.string.msg_network_error));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        LoadingDialog.getInstance().dismiss();
                        ToastUtil.show(context.getApplicationContext(),
                                ResourceUtils.getString(R.string.msg_network_error));
                        callBack.fail(ResourceUtils.getString(R.string.msg_network_error));
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        SdkManager.trace("LoginWithThirdPartyAccount第三方账号登陆:response=" + response.toString());
                        User user = new Gson().fromJson(response.toString(), User.class);
                        if (user == null) {
                            SdkManager.logError("loginWithThirdParty.onSuccess：null == user");
                            ToastUtil.show(context.getApplicationContext(),
                                    ResourceUtils.getString(R.string.msg_network_error));
                            callBack.fail(ResourceUtils.getString(R.string.msg_network_error));
                        } else {
                            if (user.getErrorCode() == 0) {
                                // Here SdkManager is told before the user is stored, and
                                // AccountUtils runs in between.
                                SdkManager.getInstance().onUserLoggedIn();
                                AccountUtils.getInstance().finishActivity(context);
                                UserManager.getInstance().setCurrentUserAndLogin(user, true);
                                // The flag is cleared before logging, so only the first successful
                                // login after it was set counts as a registration; later logins
                                // log a login event.
                                if (SdkManager.getInstance().newThirdPartyUser) {
                                    SdkManager.getInstance().newThirdPartyUser = false;
                                    SdkManager.getInstance().logRegistration(user.getUserid());
                                } else {
                                    SdkManager.getInstance().logLoginEvent();
                                }
                                callBack.success(user);
                            } else {
                                SdkManager.logError("登录失败：" + user.getErrorMessage());
                                ToastUtil.show(context.getApplicationContext(),
                                        SDKChannelEnum.getUserCodeMessage(context, user.getErrorCode() + ""));
                                callBack.fail(SDKChannelEnum.getUserCodeMessage(context, user.getErrorCode() + ""));
                            }
                        }
                        LoadingDialog.getInstance().dismiss();
                    }
                });
                return;
            }
            LoadingDialog.getInstance().dismiss();
        }
    }

    /**
     * Creates an account from a username and password plus device details. On error code 0 it
     * stores the hashed password, logs the user in, logs a registration and calls success.
     */
    public static class RegisterTask {
        Context context;
        CallBack.LoginCallBack callBack;

        public RegisterTask(Context context, CallBack.LoginCallBack callBack) {
            this.context = context;
            this.callBack = callBack;
            LoadingDialog.getInstance().show();
        }

        public void execute(String... params) {
            String username = params[0];
            final String password = params[1];
            // Both values must be non-empty; otherwise nothing is sent and only the dialog closes,
            // with no callback.
            if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(password)) {
                Map<String, String> mapParams = new HashMap<String, String>();
                mapParams.put("appid", SdkManager.getInstance().getAppInfo().getAppId());
                mapParams.put("username", username);
                mapParams.put("password", password);
                mapParams.put("eq_ip", LocaleUtils.getIpAddress());
                mapParams.put("eq_country", DeviceInfo.getInstance().getCountry());
                mapParams.put("eq_idfa", DeviceInfo.getInstance().getAdvertisingId());
                mapParams.put("eq_resolution", DeviceInfo.getInstance().getResolution());
                mapParams.put("eq_operator", DeviceInfo.getInstance().getOperator());
                mapParams.put("os_version", DeviceInfo.getInstance().getOsVersion());
                mapParams.put("sdk_version", "1.2.1");
                mapParams.put("eq_manufacturer", DeviceInfo.getInstance().getManufacturer());
                mapParams.put("eq_device", DeviceInfo.getInstance().getDevice());
                mapParams.put("eq_platform", DeviceInfo.getInstance().getPlatform());
                mapParams.put("eq_connection_type", DeviceInfo.getInstance().getConnectionType());
                mapParams.put("eq_engine_version", DeviceInfo.getInstance().getEngineVersion());
                mapParams.put("packagename", StringUtils.getPackageName(context));
                mapParams.put("sign", StringUtils.generateSign(mapParams, SdkManager.getInstance().getAppInfo().getAppKey()));

                RequestParams requestParams = StringUtils.toRequestParams(mapParams);

                SdkManager.trace("RegisterTask参数为:" + requestParams.toString());

                AccountApi.register(requestParams, new JsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        LoadingDialog.getInstance().dismiss();
                        // On a plain-text failure the raw response body is shown and passed to the
                        // callback as it is, not a localized message.
                        ToastUtil.show(context.getApplicationContext(), responseString);
                        callBack.fail(responseString);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        LoadingDialog.getInstance().dismiss();
                        // A JSON error body is shown as its JSON text; with no body the
                        // network-error string is used.
                        String message = errorResponse != null ? errorResponse.toString()
                                : ResourceUtils.getString(R.string.msg_network_error);
                        ToastUtil.show(context.getApplicationContext(), message);
                        callBack.fail(message);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        User user = new Gson().fromJson(response.toString(), User.class);
                        if (user == null) {
                            SdkManager.logError("registerUser.onSuccess：user == null");
                            ToastUtil.show(context, ResourceUtils.getString(R.string.msg_network_error));
                            callBack.fail(ResourceUtils.getString(R.string.msg_network_error));
                        } else if (user.getErrorCode() == 0) {
                            // Stored as md5(md5(password) + appKey), the same form UserBindTask
                            // stores.
                            user.setPassword(CryptoUtil.md5(CryptoUtil.md5(password)
                                    + SdkManager.getInstance().getAppInfo().getAppKey()));
                            // Order on success: store and log in, tell SdkManager, let
                            // AccountUtils handle the screen, log the registration, then call the
                            // callback.
                            UserManager.getInstance().setCurrentUserAndLogin(user, true);
                            SdkManager.getInstance().onUserLoggedIn();
                            AccountUtils.getInstance().finishActivity(context);
                            SdkManager.getInstance().logRegistration(user.getUserid());
                            callBack.success(user);
                        } else {
                            SdkManager.logError("注册失败：" + user.getErrorCode() + "-" + user.getErrorMessage());
                            ToastUtil.show(context.getApplicationContext(),
                                    SDKChannelEnum.getUserCodeMessage(context, user.getErrorCode() + ""));
                            callBack.fail(SDKChannelEnum.getUserCodeMessage(context, user.getErrorCode() + ""));
                        }
                        LoadingDialog.getInstance().dismiss();
                    }
                });
                return;
            }
            LoadingDialog.getInstance().dismiss();
        }
    }

    /**
     * Starts the SDK: sends app id, app key, platform, package name and package version. On a
     * reply with error code 0 and a matching app id it stores the init params on AppInfo, starts
     * the SDK, logs the init event, reports success and schedules a garbage collection.
     */
    public static class InitTask {
        Context context;
        CallBack.InitSDKCallback callBack;

        public InitTask(Context context, CallBack.InitSDKCallback callBack) {
            this.context = context;
            this.callBack = callBack;
            LoadingDialog.getInstance().show();
        }

        public void execute(String... params) {
            Map<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("appid", SdkManager.getInstance().getAppInfo().getAppId());
            // The app key is sent as a field and is also the key the sign below is computed with.
            mapParams.put("appkey", SdkManager.getInstance().getAppInfo().getAppKey());
            mapParams.put("plattype", DeviceInfo.getInstance().getPlatform());
            mapParams.put("packagename", StringUtils.getPackageName(context));
            mapParams.put("sdk-version", "1.2.1");
            // The app's version name as read by StringUtils.
            mapParams.put("package_version", StringUtils.getVersionName(context));
            mapParams.put("sign", StringUtils.generateSign(mapParams, SdkManager.getInstance().getAppInfo().getAppKey()));

            RequestParams requestParams = StringUtils.toRequestParams(mapParams);

            SdkManager.trace("参数为:" + requestParams.toString());

            AccountApi.init(requestParams, new JsonHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString,
                                      Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    // The log line carries the HTTP status and the text body to help diagnose
                    // failed inits.
                    SdkManager.logError("init call error! error code is: " + statusCode + "====responseString" + responseString);
                    callBack.initFail(ResourceUtils.getString(R.string.msg_network_error));
                    LoadingDialog.getInstance().dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                      JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    SdkManager.logError("init call error! error code is: " + statusCode + "====throwable" + throwable.getMessage());
                    callBack.initFail(ResourceUtils.getString(R.string.msg_network_error));
                    LoadingDialog.getInstance().dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    SdkManager.trace("初始化收到：" + response.toString());
                    InitMessgae initRes = new Gson().fromJson(response.toString(), InitMessgae.class);
                    // Success needs a decoded reply with error code 0; the init bean it carries is
                    // then checked against the configured app id.
                    if (initRes != null && initRes.getErrorCode() == 0) {
                        AppInfo info = SdkManager.getInstance().getAppInfo();
                        InitBean bean = initRes.getInitBean();
                        // Both ids are trimmed before comparing, so " 10001" and "10001 " match
                        // while "10001" and "10002" do not; a mismatch reports the wrong-appid
                        // message and nothing is stored or started.
                        if (!info.getAppId().trim().equals(bean.getAppid().trim())) {
                            SdkManager.logError(ResourceUtils.getString(R.string.msg_login_fail_wrong_appid));
                            callBack.initFail(ResourceUtils.getString(R.string.msg_login_fail_wrong_appid));
                        } else {
                            // The init params must be stored before startSdk and the callback,
                            // since later code such as GuestLoginTask's check_version test reads
                            // them from AppInfo.
                            info.setInitParams(bean);
                            SdkManager.getInstance().startSdk();
                            SdkManager.getInstance().logInitEvent();
                            callBack.initSucess();
                            // Runs only after a fully successful init, after the callback has
                            // returned.
                            scheduleGc();
                        }
                    } else {
                        SdkManager.logError(initRes == null ? ResourceUtils.getString(R.string.msg_network_error)
                                : initRes.getErrorMessage());
                        // The failure text is looked up from the reply's error code as a string
                        // key, while the log above uses the reply's own message.
                        callBack.initFail(SDKChannelEnum.getUserCodeMessage(context, initRes.getErrorCode() + ""));
                    }
                    LoadingDialog.getInstance().dismiss();
                }
            });
        }
    }

    /**
     * Fails the pending pay through the callback stored in PaymentManager, with the
     * ORDER_STATUS_CODE_1005 string, after logging a pay error; no dialog or toast is involved.
     */
    public static void failPayOnNetworkError() {
        CallBack.PayCallBack callBack = PaymentManager.getInstance().getPayCallback();
        SdkManager.getInstance().logPayError();
        callBack.payFail(ResourceUtils.getString(R.string.ORDER_STATUS_CODE_1005));
    }


    /**
     * Applies ConfirmOrderTask's success decision to an already decoded reply, using the callback
     * stored in PaymentManager: null and codes other than 101 fail, and 101 logs the purchase and
     * succeeds. Unlike ConfirmOrderTask it does not update the transaction record, show toasts or
     * touch the dialog.
     */
    public static void handlePayResult(PaymentMessage paymentRes) {
        CallBack.PayCallBack callBack = PaymentManager.getInstance().getPayCallback();
        String msg;
        if (paymentRes == null) {
            SdkManager.getInstance().logPayError();
            msg = ResourceUtils.getString(R.string.msg_network_error);
        } else if (paymentRes.getCode() == 101) {
            // The same price and currency rules hold as in ConfirmOrderTask: a non-decimal price
            // or unknown currency code throws before paySucess.
            SdkManager.getInstance().logPurchase(
                    new BigDecimal(paymentRes.getPrice()),
                    Currency.getInstance(paymentRes.getCurrency()),
                    null);
            callBack.paySucess(paymentRes);
            // msg stays null only on success; that is how the single payFail call at the end is
            // skipped, and every other branch sets it.
            msg = null;
        } else {
            SdkManager.logError("确认订单信息错误:" + paymentRes.getCode() + "--" + paymentRes.getMsg());
            SdkManager.getInstance().logPayError();
            msg = SDKChannelEnum.getPayCodeMessage(SdkManager.getInstance().activity, paymentRes.getCode() + "");
        }
        // Gathers both failure branches into one payFail call, so each reply leads to exactly one
        // callback method.
        if (null != msg) {
            callBack.payFail(msg);
        }
    }

    /**
     * Posts one System.gc() request on the shared handler after 60 * 1000 * 2 = 120000
     * milliseconds; System.gc is only a request to the runtime, and each successful init posts its
     * own.
     */
    private static void scheduleGc() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                System.gc();
            }
        }, 60 * 1000 * 2);  // run after 2 minute
    }
}
