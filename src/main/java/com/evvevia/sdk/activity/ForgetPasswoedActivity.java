/*
 * Password recovery on GetVerifyCodeActivity. Send requests a code, and confirm posts phone, code
 * and country code as a ConfirmResetCodeTask. Only when the server accepts them does the screen
 * move to ResetPasswordActivity with the returned user. Back leads to LoginActivity.
 */
package com.evvevia.sdk.activity;

import android.content.Intent;
import android.view.View;

import com.evvevia.sdk.R;
import com.evvevia.sdk.bean.User;
import com.evvevia.sdk.callback.CallBack;
import com.evvevia.sdk.request.SdkTasks;
import com.evvevia.sdk.util.ResourceUtils;
import com.evvevia.sdk.util.StringUtils;
import com.evvevia.sdk.util.ToastUtil;

/**
 * 忘记密码：a code sent to the bound phone confirms the account, then ResetPasswordActivity sets a
 * new password for it.
 */
public class ForgetPasswoedActivity extends GetVerifyCodeActivity {

	@Override
	protected void initViews() {
		super.initViews();
		getTitleView().setText(R.string.forget_password_title);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view.getId() == getSendButton().getId()) {
			if (checkPhone()) {
				// Code type "2", where BindPhoneActivity sends "1".
				sendCode("2");
			}
		} else if (view.getId() == getConfirmButton().getId()) {
			if (checkPhone() && !StringUtils.isEmpty(getCode())) {
				new SdkTasks.ConfirmResetCodeTask(this, new CallBack.UserCenterCallBack() {
					@Override
					public void success(User user) {
						Intent intent = new Intent(ForgetPasswoedActivity.this, ResetPasswordActivity.class);
						// The user returned by the code check travels under
						// ResetPasswordActivity.MODEL_EXTRA.
						intent.putExtra(ResetPasswordActivity.MODEL_EXTRA, user);
						startActivity(intent);
						overridePendingTransition(ResourceUtils.getSlideInAnim(), ResourceUtils.getSlideOutAnim());
						// Finished on success so this screen leaves the back stack.
						finish();
					}

					@Override
					public void fail(String msg) {
						// A rejected code leaves the user here, with the server's message shown as
						// a toast, to try again.
						ToastUtil.show(ForgetPasswoedActivity.this, msg);
					}
				}).execute(getPhone(), getCode(), getCountryCode());
			}
		} else if (view.getId() == getBackButton().getId()) {
			startActivity(new Intent(this, LoginActivity.class));
			overridePendingTransition(ResourceUtils.getSlideInAnim(), ResourceUtils.getSlideOutAnim());
			finish();
		}
	}
}
