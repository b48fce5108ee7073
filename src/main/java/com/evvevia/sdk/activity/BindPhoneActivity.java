/*
 * Phone-binding screen on GetVerifyCodeActivity. Send requests a code for the entered phone,
 * confirm posts phone, code and country code as a BindPhoneTask, and back returns to the user
 * center. The base class owns the views; this class only sets the title and routes clicks.
 */
package com.evvevia.sdk.activity;

import android.content.Intent;
import android.view.View;

import com.evvevia.sdk.R;
import com.evvevia.sdk.request.SdkTasks;
import com.evvevia.sdk.util.ResourceUtils;
import com.evvevia.sdk.util.StringUtils;

/**
 * 绑定手机：a code sent to the phone confirms it, then the number is bound to the current user.
 */
public class BindPhoneActivity extends GetVerifyCodeActivity {

	@Override
	protected void initViews() {
		super.initViews();
		getTitleView().setText(R.string.bind_phone_title);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view.getId() == getSendButton().getId()) {
			if (checkPhone()) {
				// Code type "1"; ForgetPasswoedActivity sends "2" through the same call.
				sendCode("1");
			}
		} else if (view.getId() == getConfirmButton().getId()) {
			// Nothing is sent unless the phone passes checkPhone and a code was typed.
			if (checkPhone() && !StringUtils.isEmpty(getCode())) {
				new SdkTasks.BindPhoneTask(this).execute(getPhone(), getCode(), getCountryCode());
			}
		} else if (view.getId() == getBackButton().getId()) {
			startActivity(new Intent(this, UserCenterActivity.class));
			overridePendingTransition(ResourceUtils.getSlideInAnim(), ResourceUtils.getSlideOutAnim());
			// Finishing drops this screen from the back stack once the user center is shown again.
			finish();
		}
	}
}
