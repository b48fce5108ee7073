/*
 * Validates account and password input on a login screen and runs SdkTasks.UserLoginTask. Saved
 * users from UserManager fill a drop-down AccountPopupWindow, and choosing one fills both fields.
 * A stored password longer than 20 characters is kept whole in savedPassword while only its first
 * 20 characters are shown. passwordCleared and hasSavedPassword decide at login whether a stored
 * value is sent unchanged or the typed text is validated and hashed. The sign-up, back and
 * forgot-password links each open another screen and finish this one.
 */
package com.evvevia.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvevia.sdk.R;
import com.evvevia.sdk.adapter.UserListAdapter;
import com.evvevia.sdk.bean.User;
import com.evvevia.sdk.core.AccountUtils;
import com.evvevia.sdk.core.SdkManager;
import com.evvevia.sdk.request.SdkTasks;
import com.evvevia.sdk.util.CryptoUtil;
import com.evvevia.sdk.util.ResourceUtils;
import com.evvevia.sdk.util.StringUtils;
import com.evvevia.sdk.util.UserManager;
import com.evvevia.sdk.widget.AccountPopupWindow;

public class LoginActivity extends Activity implements View.OnClickListener {
	private ImageView backButton;

	private TextView accountText;
	private TextView accountTipText;

	private TextView passwordText;
	private TextView pwdTipText;

	private TextView forgotPasswordText;
	private Button loginButton;

	private TextView signUpText;
	
	private ImageView arrowView;
	private RelativeLayout accountLayout;
	private UserListAdapter accountAdapter;	
	private AccountPopupWindow accountPopup;
	
	/**
	 * isPopupShown tracks the drop-down state that the account row and arrow toggle.
	 * passwordCleared is false only while the password field holds a value filled from a saved
	 * account. hasSavedPassword is true when that value was too long to show in full.
	 */
	private boolean isPopupShown = false;
	private boolean passwordCleared = true;
	private boolean hasSavedPassword = false;
	private String savedPassword = "";

	private UserListAdapter.OnPositionSelectListener accountSelectListener = new UserListAdapter.OnPositionSelectListener() {
		@Override
		public void onPositionSelected(int position) {
			setPopupShown(false);

			accountText.setText(accountAdapter.getUser(position).getUsername());
			String pwd = accountAdapter.getUser(position).getPassword();
			hasSavedPassword = false;
			if(pwd != null && pwd.length()>20){
				hasSavedPassword = true;
				savedPassword = pwd;
				pwd = pwd.substring(0, 20);
			}
			passwordText.setText(pwd);
			passwordCleared = false;
		}
	};
	
	private UserListAdapter.OnUserDeleteListener accountRemoveListener = new UserListAdapter.OnUserDeleteListener() {
		@Override
		public void onDelete(User user) {
			for (int i = 0; i < UserManager.getInstance().getUserList().size(); i++) {
				User savedUser = UserManager.getInstance().getUserList().get(i);
				if (user.getUserid().equals(savedUser.getUserid())) {

					UserManager.getInstance().getUserList().remove(user);
					UserManager.getInstance().saveAll();

					if (UserManager.getInstance().getUserList().size() == 0) {
						arrowView.setVisibility(View.GONE);
						accountLayout.setClickable(false);
						accountPopup.dismiss();
						passwordCleared = true;

						accountText.setText("");
						passwordText.setText("");
					} else {
						accountAdapter.setData(UserManager.getInstance().getUserList());
						accountAdapter.notifyDataSetChanged();

						if (i == 0 && accountAdapter.getCount() > 0 && accountAdapter.getUser(0).getUser_type() == User.USER_TYPE_SDK) {
							accountSelectListener.onPositionSelected(0);
						}
					}

				}
				if (user == UserManager.getInstance().getCurrentUser()) {
					UserManager.getInstance().setCurrentUser(null);
				}
			}
		}
	};


	/**
	 * 初始化控件
	 */
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(this);

		accountText = (TextView) findViewById(R.id.account);
		String email = getIntent().getStringExtra("email");
		if (email != ""){
			accountText.setText(email);
		}
		accountTipText = (TextView) findViewById(R.id.account_tip);
		accountTipText.setText("");

		passwordText = (TextView) findViewById(R.id.password_text);
		passwordText.setTypeface(Typeface.DEFAULT);
		passwordText.setTransformationMethod(new PasswordTransformationMethod());
		passwordText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The first delete-key press on a password filled from a saved account clears the
				// whole field instead of one character and sets passwordCleared. A later login
				// then treats the text as newly typed and hashes it. Returning true consumes the
				// key.
				if (keyCode == KeyEvent.KEYCODE_DEL && 
					event.getAction() == KeyEvent.ACTION_DOWN && 
					!passwordCleared) {					
					
					passwordCleared = true;
					passwordText.setText("");
					return true;
				}
				return false;
			}
		});
		
		pwdTipText = (TextView) findViewById(R.id.pwd_tip);
		pwdTipText.setText("");

		forgotPasswordText = (TextView) findViewById(R.id.forgotpassword);
		forgotPasswordText.setOnClickListener(this);

		loginButton = (Button) findViewById(R.id.loginbutton);
		loginButton.setOnClickListener(this);

		signUpText = (TextView) findViewById(R.id.signup);
		signUpText.setOnClickListener(this);
		
		
		accountAdapter = new UserListAdapter(this, UserManager.getInstance().getUserList());
		accountAdapter.setDeleteListener(accountRemoveListener);
		
		accountPopup = new AccountPopupWindow(this);
		accountPopup.setAdapter(accountAdapter);
		accountPopup.setOnPositionSelectListener(accountSelectListener);		
		accountPopup.setWidth(LayoutParams.WRAP_CONTENT);
		accountPopup.setHeight(LayoutParams.WRAP_CONTENT);	
		accountPopup.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.popupwindow_bg));
		accountPopup.update();
		
		accountLayout =  (RelativeLayout) findViewById(R.id.curAccountNameLayout);
		accountLayout.setClickable(true);
		accountLayout.setOnClickListener(this);
	
		arrowView = (ImageView) findViewById(R.id.cur_account_arrow_down);
		arrowView.setOnClickListener(this);		
		
		// With no saved users the arrow is hidden and the account row is not clickable, so the
		// popup cannot be opened.
		if (UserManager.getInstance().getUserList().size() < 1) {
			arrowView.setVisibility(View.GONE);
			accountLayout.setClickable(false);
		}
				
		// When the first saved user is an SDK account, it is filled in at start-up through the
		// same listener a tap uses; this replaces any email set from the intent.
		if(accountAdapter.getCount() > 0 &&
		   accountAdapter.getUser(0).getUser_type() == User.USER_TYPE_SDK) {
			accountSelectListener.onPositionSelected(0);
		}		
	}
	
	private void setPopupShown(boolean isShow) {
		isPopupShown = isShow;
		if(isPopupShown) {
			arrowView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.img_up));
			// The popup is anchored below the account row, shifted up by 2 pixels.
			accountPopup.showAsDropDown(accountLayout, 0, -2);
		} else {
			arrowView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.img_down));
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == signUpText.getId()) {
			Intent signUpIntent = new Intent(this, SignUpActivity.class);
			startActivity(signUpIntent);
			overridePendingTransition(ResourceUtils.getSlideInAnim(), ResourceUtils.getSlideOutAnim());
			finish();
		} else if (view.getId() == backButton.getId()) {
			Intent switchIntent = new Intent(this, SDKMainActivity.class);
			startActivity(switchIntent);
			overridePendingTransition(ResourceUtils.getSlideInAnim(), ResourceUtils.getSlideOutAnim());
			finish();
		} else if (view.getId() == forgotPasswordText.getId()) {
			Intent resetIntent = new Intent(this, ForgetPasswoedActivity.class);
			startActivity(resetIntent);
			overridePendingTransition(ResourceUtils.getSlideInAnim(), ResourceUtils.getSlideOutAnim());
			finish();
		} else if (view.getId() == loginButton.getId()) {
			// 登录验证
			boolean valid = true;
			String account = accountText.getText().toString().trim();
			
			String password;
			// The typed text is used unless the field still holds a saved value that was
			// shortened; then the full stored value is sent.
			if(passwordCleared || !hasSavedPassword) {
				password = passwordText.getText().toString().trim();
			}
			else {
				password = savedPassword;
			}
			
			if (StringUtils.isEmpty(account)) {
				accountTipText.setText(ResourceUtils.getString(R.string.msg_account_null));
				valid = false;
			} else if (account.length() < 6 || account.length() > 35) {
				accountTipText.setText(ResourceUtils.getString(R.string.msg_length_account__error));
				valid = false;
			} else {
				if (StringUtils.isValidAccount(account)) {
					accountTipText.setText("");
				} else {
					accountTipText.setText(ResourceUtils.getString(R.string.msg_account_format_error));
					valid = false;
				}
			}
			if (StringUtils.isEmpty(password)) {
				pwdTipText.setText(ResourceUtils.getString(R.string.msg_pwd_null));
				valid = false;
			} else if ((password.length() < 6 || password.length() > 20) && passwordCleared) {
				pwdTipText.setText(ResourceUtils.getString(R.string.msg_length_error));
				valid = false;
			} else {
				if (passwordCleared && !StringUtils.isValidPassword(password)) {
					pwdTipText.setText(ResourceUtils.getString(R.string.msg_account_format_error));
					valid = false;
				} else {
					pwdTipText.setText("");
				}
			}
			
			if (valid) {
				// 新输入的密码加密两次，第二次加上appkey
				String pwd = password;
				// A value filled from a saved account is sent exactly as stored, even when it is
				// 20 characters or fewer.
				if(passwordCleared) {
					pwd = CryptoUtil.md5(CryptoUtil.md5(pwd) + SdkManager.getInstance().getAppInfo().getAppKey());
				}
				// Nothing here waits for the result; the outcome goes to the internal callback
				// from AccountUtils.
				SdkTasks.UserLoginTask userLoginTask = new SdkTasks.UserLoginTask(this, false,
						AccountUtils.getInstance().getInternalCallback());
				userLoginTask.execute(account, pwd);
			}
		}
		else if (view.getId() == accountLayout.getId() ||
				 view.getId() == arrowView.getId()) {
			setPopupShown(!isPopupShown);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.log_in_activity);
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
