/*
 * Shows a modal price prompt with a close icon and two payment buttons, and forwards each click to
 * one listener. The constructor inflates the layout, fills in the price and currency text, and
 * sends all three views to one click handler that picks the callback by view id. Back presses and
 * outside touches cannot cancel it, and no shown code dismisses it, so closing is left to the
 * listener.
 */
package com.evvevia.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evvevia.sdk.R;

public class PrePurchaseDialog extends Dialog {
    private Context context;
    /**
     * Static, so every instance shares one listener; the latest setListener call wins, and the
     * listener stays set after the dialog is gone.
     */
    private static PrePurchaseListener listener;
    private Button perPurchaseButton;

    public PrePurchaseDialog(Context context, String priceInfo, String currency) {
        super(context, R.style.login_dialog);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View win = inflater.inflate(R.layout.layout_pre_purchase_pop_up_window, null);
        // clickListener is a field initializer, which runs before this constructor body, so it is
        // already set here.
        win.findViewById(R.id.img_close).setOnClickListener(clickListener);
        TextView priceInfoView = (TextView) win.findViewById(R.id.text_price_info);
        TextView currencyView = (TextView) win.findViewById(R.id.text_currency);
        // A null price or currency shows as empty text instead of the text "null".
        priceInfoView.setText(priceInfo != null ? priceInfo : "");
        if (currency != null) {
            currencyView.setText(currency);
        } else {
            currencyView.setText("");
        }
        win.findViewById(R.id.but_payment_preferential).setOnClickListener(clickListener);
        perPurchaseButton = (Button) win.findViewById(R.id.but_per_purchase_pay);
        perPurchaseButton.setOnClickListener(clickListener);
        setCanceledOnTouchOutside(false);
        setContentView(win);
        setCancelable(false);
    }

    public PrePurchaseDialog setListener(PrePurchaseListener listener) {
        PrePurchaseDialog.listener = listener;
        return this;
    }

    /**
     * A click on an unmatched id, or any click with no listener set, does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.img_close) {
                if (listener != null) {
                    listener.onClose();
                }
            } else if (id == R.id.but_payment_preferential) {
                if (listener != null) {
                    listener.onPaymentPreferential();
                }
            } else if (id == R.id.but_per_purchase_pay) {
                if (listener != null) {
                    listener.onPerPurchasePay();
                }
            }

        }
    };


    /**
     * 支付方式界面监听事件接口
     */
    public interface PrePurchaseListener {
        /**
         * 关闭界面
         */
        void onClose();

        /**
         * 点击跳转支付页面
         */
        void onPaymentPreferential();

        /**
         * 点击按次支付
         */
        void onPerPurchasePay();
    }
}
