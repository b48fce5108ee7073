/*
 * Checks the account, new password and confirmation fields when the sign-up button is tapped and
 * records the outcome in isInputValid, which isValid returns. Getters expose the title, the button
 * and the trimmed inputs. The policy link shows the policy through ToastUtil, and the back key is
 * swallowed.
 */
package com.evvevia.sdk.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvevia.sdk.R;
import com.evvevia.sdk.util.ResourceUtils;
import com.evvevia.sdk.util.StringUtils;
import com.evvevia.sdk.util.ToastUtil;

/**
 * 绑定、注册共用类
 * 
 */
public class NewUserActivity extends Activity implements View.OnClickListener {
	public ImageView backButton;
	private TextView titleText;
	private EditText accountEdit;
	private TextView accountTip;
	private EditText newPasswordEdit;
	private TextView newPasswordTip;
	private EditText confirmPasswordEdit;
	private TextView confirmPasswordTip;
	private Button signUpButton;
	private CheckBox agreeCheckBox;	
	private TextView policyText;
	/**
	 * Reset to true at the start of each sign-up tap and set false by any failed check, so it
	 * reflects only the latest tap.
	 */
	boolean isInputValid = true;
	
	public boolean isValid() {
		return isInputValid;
	}

	/**
	 * 初始化控件
	 */
	protected void initViews() {
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.signup_bind_title);
		accountEdit = (EditText) findViewById(R.id.account);
		accountTip = (TextView) findViewById(R.id.account_tip);
		accountTip.setText("");
		newPasswordEdit = (EditText) findViewById(R.id.new_password);
		newPasswordEdit.setTypeface(Typeface.DEFAULT);
		newPasswordEdit.setTransformationMethod(new PasswordTransformationMethod());
		newPasswordTip = (TextView) findViewById(R.id.new_password_tip);
		newPasswordTip.setText("");
		confirmPasswordEdit = (EditText) findViewById(R.id.confirm_password);
		confirmPasswordEdit.setTypeface(Typeface.DEFAULT);
		confirmPasswordEdit.setTransformationMethod(new PasswordTransformationMethod());
		confirmPasswordTip = (TextView) findViewById(R.id.confirm_password_tip);
		confirmPasswordTip.setText("");
		signUpButton = (Button) findViewById(R.id.signup_bind_button);
		signUpButton.setOnClickListener(this);
		agreeCheckBox = (CheckBox) findViewById(R.id.checkBoxagree);

		
		policyText = (TextView)findViewById(R.id.policy);
		policyText.setOnClickListener(this);
	}

	/**
	 * 标题
	 * 
	 * @return
	 */
	public TextView getTitleText() {
		return titleText;
	}

	/**
	 * 获取注册等按钮
	 * 
	 * @return
	 */
	public Button getSignUpButton() {
		return signUpButton;
	}

	/**
	 * 获取填写的帐号信息
	 * 
	 * @return
	 */
	public String getAccount() {
		return accountEdit.getText().toString().trim();
	}

	/**
	 * 获取填写的新密码
	 * 
	 * @return
	 */
	public String getNewPassword() {
		return newPasswordEdit.getText().toString().trim();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == signUpButton.getId()) {

			// Each field is checked independently, so all three tips are updated in one pass
			// rather than stopping at the first error.
			isInputValid = true;
			String account = getAccount();
			String pwd = getNewPassword();
			String pwdConfirm = confirmPasswordEdit.getText().toString().trim();
			if (StringUtils.isEmpty(account)) {
				accountTip.setText(ResourceUtils.getString(R.string.msg_account_null));
				isInputValid = false;
			} else if (account.length() < 6 || account.length() > 35) {
				accountTip.setText(ResourceUtils.getString(R.string.msg_length_account__error));
				isInputValid = false;
			} else {
				if (StringUtils.isValidAccount(account)) {
					accountTip.setText("");
				} else {
					accountTip.setText(ResourceUtils.getString(R.string.msg_account_format_error));
					isInputValid = false;
				}
			}
			if (StringUtils.isEmpty(pwd)) {
				newPasswordTip.setText(ResourceUtils.getString(R.string.msg_pwd_null));
				isInputValid = false;
			} else if (pwd.length() < 6 || pwd.length() > 20) {
				newPasswordTip.setText(ResourceUtils.getString(R.string.msg_length_error));
				isInputValid = false;
			} else {
				if (StringUtils.isValidPassword(pwd)) {
					newPasswordTip.setText("");
				} else {
					newPasswordTip.setText(ResourceUtils.getString(R.string.msg_account_format_error));
					isInputValid = false;
				}
			}
			if (StringUtils.isEmpty(pwdConfirm)) {
				confirmPasswordTip.setText(ResourceUtils.getString(R.string.msg_pwd_confirm));
				isInputValid = false;
			} else if (pwdConfirm.length() < 6 || pwdConfirm.length() > 20) {
				confirmPasswordTip.setText(ResourceUtils.getString(R.string.msg_length_error));
				isInputValid = false;
			} else {
				// The confirmation gets the same length and format checks before the equality
				// check, so a mismatch is reported only when the confirmation itself is well
				// formed. If both pass those checks, "abc123" against "abc124" shows the not-match
				// tip.
				if (StringUtils.isValidPassword(pwdConfirm)) {
					if (!pwd.equals(pwdConfirm)) {
						confirmPasswordTip
								.setText(ResourceUtils.getString(R.string.msg_pwd_not_match));
						isInputValid = false;
					} else {
						confirmPasswordTip.setText("");
					}
				} else {
					confirmPasswordTip
							.setText(ResourceUtils.getString(R.string.msg_account_format_error));
					isInputValid = false;
				}
			}
			if (!isInputValid)
				return;
			
			// The agreement check runs only after all field checks pass, and it writes its message
			// into the confirmation tip line.
			if(!agreeCheckBox.isChecked()){
				//接受隐私政策
				confirmPasswordTip.setText(ResourceUtils.getString(R.string.msg_please_agree));
				isInputValid = false;
			}else if(isInputValid){
				confirmPasswordTip.setText("");
			}

			if (!isInputValid)
				return;

		}else if(view.getId() == policyText.getId()){
			// Tapping the policy text only shows the policy; it does not tick agreeCheckBox.
			ToastUtil.showPolicy(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.new_user_activity);
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 屏蔽返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
