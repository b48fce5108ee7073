/*
 * Shows two lists taken only from the intent, successful orders plain and failed ones with their
 * status, each through a ChargeOrderAdapter. Nothing is fetched here, so the starter must supply
 * the ArrayList<ChargeOrder> extras. The back button is the only registered click and closes the
 * screen.
 */
package com.evvevia.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.evvevia.sdk.R;
import com.evvevia.sdk.adapter.ChargeOrderAdapter;
import com.evvevia.sdk.bean.ChargeOrder;

import java.util.ArrayList;

/**
 * 充值记录：the "successList" and "failList" extras, the failed orders with their status.
 */
public class ChargeOrderActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.charge_order_activity);

		findViewById(R.id.back).setOnClickListener(this);
		((ListView) findViewById(R.id.success_list)).setAdapter(new ChargeOrderAdapter(this, getOrders("successList")));
		ChargeOrderAdapter failAdapter = new ChargeOrderAdapter(this, getOrders("failList"));
		failAdapter.setShowStatus(true);
		((ListView) findViewById(R.id.fail_list)).setAdapter(failAdapter);
	}

	@SuppressWarnings("unchecked")
	private ArrayList<ChargeOrder> getOrders(String extra) {
		ArrayList<ChargeOrder> orders = (ArrayList<ChargeOrder>) getIntent().getSerializableExtra(extra);
		// A missing extra becomes an empty list, so each adapter gets a list and reports count 0
		// instead of failing on null.
		return orders == null ? new ArrayList<ChargeOrder>() : orders;
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
