/*
 * Bridges a game purchase request to PaymentProcessor. onCreate reads the PaymentParams extra
 * "payArgs", builds the processor with request code 1 and starts an "inapp" flow, and the
 * processor reports back through the PaymentCallback methods here. startConsumeFlow restarts the
 * flow with its last flag true, and onConsumeSuccess starts the flow again with it false. The
 * success, failure, cancel and not-found callbacks each end in onBackPressed, which releases the
 * processor and finishes the activity.
 */
package com.evvevia.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evvevia.sdk.R;
import com.evvevia.sdk.bean.PaymentParams;
import com.evvevia.sdk.core.SdkManager;
import com.evvevia.sdk.request.SdkTasks;
import com.evvevia.sdk.util.PaymentManager;
import com.evvevia.sdk.util.PaymentProcessor;
import com.evvevia.sdk.util.ResourceUtils;
import com.evvevia.sdk.util.StringUtils;
import com.evvevia.sdk.util.ToastUtil;
import com.evvevia.sdk.util.TransactionDatabase;

/**
 * 弹出谷歌的支付界面前处理类 处理检查道具、购买流程
 * 
 */
public class InAppBillingActivity extends Activity implements PaymentProcessor.PaymentCallback {
    private PaymentProcessor paymentProcessor;
    private PaymentParams paymentParams;

    @Override
    public void startConsumeFlow() {
        SdkManager.trace("InAppBillingActivity道具已存在 启动消耗:"+ paymentParams.getGameGoodsId());
        // Differs from the other two startFlow calls only in its last argument, which is true
        // here.
        paymentProcessor.startFlow("inapp", paymentParams.getGameGoodsId(),paymentParams.getOrderId(),true);
    }

    @Override
    public void onPayFail(String msg) {
        SdkManager.logError("InAppBillingActivity支付失败" + msg);
        // The game's pay callback gets an empty message; the user sees the generic order-failure
        // toast instead.
        PaymentManager.getInstance().getPayCallback().payFail("");
        ToastUtil.show(getApplicationContext(),ResourceUtils.getString(R.string.ORDER_STATUS_CODE_1005));
        SdkManager.getInstance().logPayError();
        onBackPressed();
    }

    @Override
    public void onPaySuccess(String code, String purchaseData) {
        SdkManager.trace("InAppBillingActivity购买成功 启动消耗! signature:" + code + "  purchaseData:" + purchaseData);
        // Only when both the signature code and the purchase data are non-empty is the purchase
        // stored in TransactionDatabase, before ConfirmOrderTask runs. Otherwise this method
        // closes the screen without calling the game's pay callback.
        if (!StringUtils.isEmpty(purchaseData) && !StringUtils.isEmpty(code)) {
            paymentParams.setPurchaseData(purchaseData);
            paymentParams.setPurchaseCode(code);
            TransactionDatabase.getInstance().insertTransaction(paymentParams);
            SdkTasks.ConfirmOrderTask task = new SdkTasks.ConfirmOrderTask(paymentParams, PaymentManager.getInstance().getPayCallback());
            task.execute();
        }
        onBackPressed();

    }

    @Override
    public void onPayCancel() {
        SdkManager.logError("InAppBillingActivity支付取消!");
        PaymentManager.getInstance().getPayCallback().payCancle();
        ToastUtil.show(getApplicationContext(),ResourceUtils.getString(R.string.pay_cancel));
        SdkManager.getInstance().logPayError();
        onBackPressed();
    }


    @Override
    public void onConsumeSuccess() {
        SdkManager.trace("InAppBillingActivity消耗成功 启动订单确认流程");
        paymentProcessor.startFlow("inapp", paymentParams.getGameGoodsId(),paymentParams.getOrderId(),false);
    }

    @Override
    public void onItemNotFound() {
        SdkManager.logError("InAppBillingActivity购买项目不存在");
        PaymentManager.getInstance().getPayCallback().payFail("");
        ToastUtil.show(getApplicationContext(),ResourceUtils.getString(R.string.ORDER_STATUS_CODE_1005));
        SdkManager.getInstance().logPayError();
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for request code 1, the code given to the PaymentProcessor constructor, go to
        // the processor; any other result goes to the default handling.
        if (paymentProcessor != null && requestCode == 1) {
            paymentProcessor.handleActivityResult(resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }


    @Override
    public void onBackPressed() {
        // paymentProcessor is still null when onCreate stopped early on missing params, hence the
        // check.
        if (paymentProcessor != null) {
            paymentProcessor.release();
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.paymentParams = ((PaymentParams) this.getIntent().getSerializableExtra("payArgs"));
        // Without params nothing can be bought, so the game is told the payment failed and the
        // screen closes before any processor is built.
        if (this.paymentParams == null) {
            finish();
            SdkManager.logError("InAppBillingActivity参数错误! 请传入productid 等参数");
            PaymentManager.getInstance().getPayCallback().payFail("");
            ToastUtil.show(getApplicationContext(),ResourceUtils.getString(R.string.USER_CODE_1));
            SdkManager.getInstance().logPayError();
            onBackPressed();
            return;
        }
        String googleKey = SdkManager.getInstance().getAppInfo().getInitParams().getGoogleKey();
        // The processor is built once per instance, with this activity as both context and
        // callback and the Google key from the init params.
        if (paymentProcessor == null) {
            paymentProcessor = new PaymentProcessor(InAppBillingActivity.this,InAppBillingActivity.this,googleKey,1);
        }
        paymentProcessor.startFlow("inapp", paymentParams.getGameGoodsId(), paymentParams.getOrderId(),false);
    }

}
