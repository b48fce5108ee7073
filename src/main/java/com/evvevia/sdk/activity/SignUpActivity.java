/*
 * Reuses the NewUserActivity form as a registration screen, changing only its title and button
 * text. After the parent's click handling runs, the sign-up button starts RegisterTask with the
 * entered account and password when isValid passes. Back returns to LoginActivity and finishes
 * this screen.
 */
package com.evvevia.sdk.activity;

import android.content.Intent;
import android.view.View;

import com.evvevia.sdk.R;
import com.evvevia.sdk.core.AccountUtils;
import com.evvevia.sdk.request.SdkTasks;
import com.evvevia.sdk.util.ResourceUtils;

/**
 * 功能：进入注册界面
 */
public class SignUpActivity extends NewUserActivity {
	
	@Override
	protected void initViews() {
		super.initViews();
		getTitleText().setText(R.string.signup_title);
		getSignUpButton().setText(R.string.signup_btn);
	}

	/**
	 * 注册
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == getSignUpButton().getId()) {
			if (this.isValid()) {
				new SdkTasks.RegisterTask(this, AccountUtils.getInstance().getInternalCallback()).execute(
						this.getAccount(), this.getNewPassword());
			}
		} else if (v.getId() == backButton.getId()) {
			Intent intent = new Intent(SignUpActivity.this, LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(ResourceUtils.getSlideInAnim(), ResourceUtils.getSlideOutAnim());
			finish();
    	}
	}

}
