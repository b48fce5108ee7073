/*
 * Changes the signed-in user's password by checking the old, new and confirm entries before
 * sending the old and new ones to RevisePasswordTask. initViews masks all three fields and clears
 * their tips. onClick validates every field in one pass, puts a message under each one that fails,
 * and starts the task only when none failed. The back image opens UserCenterActivity with a slide
 * animation and finishes this screen. The hardware back key is not passed on.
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
import com.evvevia.sdk.request.SdkTasks;
import com.evvevia.sdk.util.ResourceUtils;
import com.evvevia.sdk.util.StringUtils;

/**
 * 功能：修改密码界面
 *
 */
public class RevisePasswordActivity extends Activity implements View.OnClickListener {

	private ImageView backButton;
	private TextView oldPassword;
	private TextView newPassword;
	private TextView confirmPassword;
	/**
	 * Each entry field has a tip TextView under it that holds its latest validation message; the
	 * tip is cleared when that entry passes.
	 */
	private TextView oldPasswordTip;
	private TextView newPasswordTip;
	private TextView confirmPasswordTip;
	private Button reviseButton;

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		
		oldPassword = (TextView)findViewById(R.id.old_password);
		oldPassword.setTypeface(Typeface.DEFAULT);
		oldPassword.setTransformationMethod(new PasswordTransformationMethod());
		oldPasswordTip = (TextView)findViewById(R.id.old_password_tip);
		oldPasswordTip.setText("");
		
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
		
		reviseButton = (Button) findViewById(R.id.revise_button);
		reviseButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == reviseButton.getId()) {
				String oldPwd = oldPassword.getText().toString().trim();
				String newPwd = newPassword.getText().toString().trim();
				String confirmPwd = confirmPassword.getText().toString().trim();
				// All three checks run even after one fails, so every field's tip is refreshed on
				// each click.
				boolean verify = true;
				if(StringUtils.isEmpty(oldPwd)){
					verify = false;
					oldPasswordTip.setText(ResourceUtils.getString(R.string.msg_pwd_null));
                }else if(oldPwd.length()<6 || oldPwd.length() >20){
                	verify = false;
                	oldPasswordTip.setText(ResourceUtils.getString(R.string.msg_length_error));
                }else if(!StringUtils.isValidPassword(oldPwd)){
                	verify = false;
                	oldPasswordTip.setText(ResourceUtils.getString(R.string.msg_account_format_error));
                }else{
                	oldPasswordTip.setText("");
                }
				if(StringUtils.isEmpty(newPwd)){
					verify = false;
					newPasswordTip.setText(ResourceUtils.getString(R.string.msg_pwd_null));
                }else if(newPwd.length()<6 || newPwd.length() >20){
                	verify = false;
                    newPasswordTip.setText(ResourceUtils.getString(R.string.msg_length_error));
                }else{
                	// The new password follows the same order as the old one: empty, then length,
                	// then isValidPassword, written here as a nested check.
                	if(StringUtils.isValidPassword(newPwd)){
                		newPasswordTip.setText("");
                   }else{
                	   verify = false;
               		   newPasswordTip.setText(ResourceUtils.getString(R.string.msg_account_format_error));
                   }
                }
				if(StringUtils.isEmpty(confirmPwd)){
					verify = false;
					confirmPasswordTip.setText(ResourceUtils.getString(R.string.msg_pwd_confirm));
                }else{
                	// The match test runs before the length check, so a confirm entry that differs
                	// from the new password shows the mismatch tip even if its length is also out
                	// of range. If it matches, its length is the same as the new password's.
                	if(!newPwd.equals(confirmPwd)){
                		verify = false;
                		confirmPasswordTip.setText(ResourceUtils.getString(R.string.reset_pwd_not_match));
                	}else if(confirmPwd.length()<6 || confirmPwd.length() >20){
                		verify = false;
                		confirmPasswordTip.setText(ResourceUtils.getString(R.string.msg_length_error));
                	}else{
                		confirmPasswordTip.setText("");
                	}
                }
				if(verify){
					// 验证旧密码并重设置新密码
					new SdkTasks.RevisePasswordTask(RevisePasswordActivity.this).execute(oldPwd, newPwd);
				}
			} else if (id == backButton.getId()) {
			 // Back opens a fresh user center screen, then finishes this one so it is not left
			 // behind.
			 Intent intent = new Intent(RevisePasswordActivity.this, UserCenterActivity.class);
			 startActivity(intent);
			 overridePendingTransition(ResourceUtils.getSlideInAnim(), ResourceUtils.getSlideOutAnim());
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
		setContentView(R.layout.revise_password_activity);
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
