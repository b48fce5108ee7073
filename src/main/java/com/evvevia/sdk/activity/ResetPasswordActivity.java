/*
 * Sets a new password for a user passed in through the intent, then opens the login screen on
 * success. onCreate applies a full-screen, untitled layout, and initViews masks both password
 * fields and reads the User extra stored under MODEL_EXTRA. On the reset button, onClick checks
 * both fields and writes a tip under each one that fails. It starts ResetPasswordTask with the
 * user id, username and new password only when every check passes. The hardware back key is not
 * passed on, so the back image is the way out.
 */
package com.evvevia.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvevia.sdk.R;
import com.evvevia.sdk.bean.User;
import com.evvevia.sdk.callback.CallBack;
import com.evvevia.sdk.core.SdkManager;
import com.evvevia.sdk.request.SdkTasks;
import com.evvevia.sdk.util.CryptoUtil;
import com.evvevia.sdk.util.ResourceUtils;
import com.evvevia.sdk.util.StringUtils;
import com.evvevia.sdk.util.UserManager;

public class ResetPasswordActivity extends Activity implements View.OnClickListener {
	/**
	 * Intent key under which the caller must put a serializable User; onClick reads that user's id
	 * and name when starting the task, so the extra has to be present.
	 */
	public static String MODEL_EXTRA = "model";
	private ImageView backButton;
	private TextView newPassword;
	private TextView confirmPassword;
	private TextView newPasswordTip;
	private TextView confirmPasswordTip;
	private Button resetButton;
	private User user = null;

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(this);

		newPassword = (TextView)findViewById(R.id.new_password);
		newPassword.setTypeface(Typeface.DEFAULT);
		newPassword.setTransformationMethod(new PasswordTransformationMethod());
		newPasswordTip = (TextView)findViewById(R.id.new_password_tip);
		newPasswordTip.setText("");

		confirmPassword = (TextView)findViewById(R.id.confirm_password);
		confirmPassword.setTypeface(Typeface.DEFAULT);
		confirmPassword.setTransformationMethod(new PasswordTransformationMethod());
		confirmPasswordTip = (TextView)findViewById(R.id.confirm_password_tip);
		confirmPasswordTip.setText("");
		
		resetButton = (Button) findViewById(R.id.reset_button);
		resetButton.setOnClickListener(this);
		user = (User) getIntent().getSerializableExtra(MODEL_EXTRA);
	}

	@Override
	public void onClick(View v) {
		 if (v.getId() == resetButton.getId()) {	
			final String password = newPassword.getText().toString().trim();
			String confirmPwd = confirmPassword.getText().toString().trim();
			// verify starts true and any failing check clears it; both fields are always checked,
			// so each one shows its own tip after the same click.
			boolean verify = true;
			if(StringUtils.isEmpty(password)){
				verify = false;
				newPasswordTip.setText(ResourceUtils.getString(R.string.new_password_dont_null));
			}else if(password.length()<6 || password.length() >20){
				verify = false;
				newPasswordTip.setText(ResourceUtils.getString(R.string.msg_length_error));
			}else if(!StringUtils.isValidPassword(password)){
				verify = false;
				newPasswordTip.setText(ResourceUtils.getString(R.string.msg_account_format_error));
			}else{
				newPasswordTip.setText("");
			}
			// The confirm field gets the same empty and length checks but no format check; the
			// match against the new password is tested last, so the mismatch tip appears only when
			// the confirm entry's length is already in range.
			if(StringUtils.isEmpty(confirmPwd)){
				verify = false;
				confirmPasswordTip.setText(ResourceUtils.getString(R.string.msg_pwd_confirm));
			}else if(confirmPwd.length()<6 || confirmPwd.length() >20){
				verify = false;
				confirmPasswordTip.setText(ResourceUtils.getString(R.string.msg_length_error));
			}else{
				if(!password.equals(confirmPwd)){
					verify = false;
					confirmPasswordTip.setText(ResourceUtils.getString(R.string.reset_pwd_not_match));
				}else{
					confirmPasswordTip.setText("");
				}
			}
			if(verify){
				// 重设密码
				new SdkTasks.ResetPasswordTask(this, new CallBack.ResetPasswordCallBack() {
					
					@Override
					public void resetPasswordSuccess() {
						// The stored value is hashed twice: the MD5 of the plain password is
						// joined with the app key and hashed again, and that result is set on the
						// user before the user is made current.
						String md5Password = CryptoUtil.md5(CryptoUtil.md5(password) + SdkManager.getInstance().getAppInfo().getAppKey());
						user.setPassword(md5Password);
						UserManager.getInstance().setCurrentUser(user);
						// 回到登录界面
						Intent intent = new Intent(SdkManager.getInstance().activity, LoginActivity.class);
						SdkManager.getInstance().activity.startActivity(intent);
						SdkManager.getInstance().activity.overridePendingTransition(ResourceUtils.getSlideInAnim(), ResourceUtils.getSlideOutAnim());
					}
					
					@Override
					public void resetPasswordFail(String msg) {
						
					}
				}).execute(user.getUserid(),user.getUsername() , password);
			}
		 } else if (v.getId() == backButton.getId()) {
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
		setContentView(R.layout.reset_password_activity);
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is not handed to the superclass, so pressing it does not close this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	

}
