/*
 * Asks the user to bind their account, in a full-screen, untitled layout. Upgrade opens
 * UpgradeAccountActivity with a slide animation and closes this prompt; later just closes it.
 */
package com.evvevia.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.evvevia.sdk.R;
import com.evvevia.sdk.util.ResourceUtils;

/**
 * 功能：提醒绑定帐号的界面
 *
 */
public class UpgradeRemindActivity extends Activity implements View.OnClickListener {
	private Button upgradeButton;
	private Button laterButton;


	@Override
	public void onClick(View v) {
		if (v.getId() == upgradeButton.getId()) {
			Intent upIntent = new Intent(this, UpgradeAccountActivity.class);
			startActivity(upIntent);
			overridePendingTransition(ResourceUtils.getSlideInAnim(), ResourceUtils.getSlideOutAnim());
			// Finishing after starting the upgrade form keeps this prompt out of the back stack,
			// so leaving the form does not return here.
			finish();
		} else if (v.getId() == laterButton.getId()) {
			finish();
    	}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.upgrade_remind_activity);

		// The buttons are looked up and wired only after setContentView, because findViewById
		// needs the inflated layout and onClick reads both fields.
		upgradeButton = (Button) findViewById(R.id.upgrade);
		upgradeButton.setOnClickListener(this);
		laterButton = (Button) findViewById(R.id.later);
		laterButton.setOnClickListener(this);
	}
        
}
