package com.evvevia.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvevia.sdk.R;
import com.evvevia.sdk.bean.ChargeOrder;
import com.evvevia.sdk.constant.SDKChannelEnum;

import java.util.ArrayList;

public class ChargeOrderAdapter extends BaseListAdapter {
    boolean showStatus = false;

    public ChargeOrderAdapter(Context context, ArrayList<ChargeOrder> data) {
        super(context, data);
    }

    public ChargeOrder getChargeOrder(int item) {
        return (ChargeOrder) super.getItem(item);
    }

    /**
     * Only rows bound after this call pick up the change; rows already on screen keep their status
     * visibility until they are drawn again.
     */
    public void setShowStatus(boolean showStatus) {
        this.showStatus = showStatus;
    }

    @Override
    public Object getItem(int position) {
        return getChargeOrder(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // declare the view we'll be returning
        View newView = convertView;
        ViewHolder holder;

        if (newView == null) {
            holder = new ViewHolder();
            // get a new view from layout xml
            newView = getInflater().inflate(R.layout.charge_order_list_item, null);
            // init the ViewHolder obj and set up references to subviews
            // in the order item layout
            holder.channel = (TextView) newView.findViewById(R.id.order_channel);
            holder.currency = (TextView) newView.findViewById(R.id.order_currency);
            holder.amount = (TextView) newView.findViewById(R.id.order_amount);
            holder.time = (TextView) newView.findViewById(R.id.order_time);
            holder.status = (TextView) newView.findViewById(R.id.order_status);
            // hang onto this holder for future recyclage
            newView.setTag(holder);
        } else {
            // skip all the expensive inflation/findViewById and just get the
            // holder
            holder = (ViewHolder) convertView.getTag();
        }

        // get the ChargeOrder object from the data at this position in the list
        final ChargeOrder order = getChargeOrder(position);

        if (order != null) {
            // The numeric pay channel is turned into a string code before lookup, e.g. 3 becomes
            // "3".
            holder.channel.setText(SDKChannelEnum.channelLabels.get(SDKChannelEnum.accountChannelFromCode(order.getPay_channel() + "")));
            holder.currency.setText(order.getCurrency());
            // Always two decimals, e.g. 12.5 shows "12.50"; the separator follows the default
            // locale, so some locales print "12,50".
            holder.amount.setText(String.format("%.2f", order.getAmount()));
            holder.time.setText(order.getTime());
            // Visibility is set in both branches because recycled rows keep the previous state.
            if (showStatus) {
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setText(SDKChannelEnum.getOrderStatusMessage(getContext(), order.getStatus()));
            } else {
                holder.status.setVisibility(View.GONE);
            }
        }

        return newView;
    }

    class ViewHolder {
        TextView channel;
        TextView currency;
        TextView amount;
        TextView time;
        TextView status;
    }
}
