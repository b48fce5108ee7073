/*
 * Reuses the NewUserActivity form to bind an account and password to the current user through
 * UserBindTask. The parent's onClick runs first on every click. The relabelled sign-up button then
 * sends the account and new password, but only when isInputValid is set. Back opens
 * UserCenterActivity and finishes this screen.
 */
package com.evvevia.sdk.activity;

import android.content.Intent;
import android.view.View;

import com.evvevia.sdk.R;
import com.evvevia.sdk.bean.User;
import com.evvevia.sdk.callback.CallBack;
import com.evvevia.sdk.core.SdkManager;
import com.evvevia.sdk.request.SdkTasks;
import com.evvevia.sdk.util.ResourceUtils;
import com.evvevia.sdk.util.ToastUtil;

public class UpgradeAccountActivity extends NewUserActivity {

	@Override
	protected void initViews() {
		super.initViews();
		getTitleText().setText(R.string.upgrade_account);
		getSignUpButton().setText(R.string.upgrade_text);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == getSignUpButton().getId()) {
			if (!isInputValid) {
				return;
			}
			// 升级帐号
			new SdkTasks.UserBindTask(this,new CallBack.UserCenterCallBack() {
						@Override
						public void success(User user) {
							// Both outcomes only show a toast on SdkManager's stored activity;
							// this screen stays open either way.
							ToastUtil.show(SdkManager.getInstance().activity, ResourceUtils.getString(R.string.msg_upgrade_success));
						}

						@Override
						public void fail(String s) {
							ToastUtil.show(SdkManager.getInstance().activity, s);
						}
					}).execute(this.getAccount(), this.getNewPassword());
		} else if (v.getId() == backButton.getId()) {
			Intent intent = new Intent(this, UserCenterActivity.class);
			startActivity(intent);
			overridePendingTransition(ResourceUtils.getSlideInAnim(), ResourceUtils.getSlideOutAnim());
			finish();
		}
	}

}
