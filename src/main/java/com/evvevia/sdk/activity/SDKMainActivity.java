/*
 * Shows the sign-in choices: account login, guest quick start and Facebook, plus whatever
 * third-party channels the app's init parameters list. onCreate creates the Facebook
 * CallbackManager and reads the showBackBtn extra before building the views. initViews then
 * registers the Facebook callback, hides quick start once any saved user is not a guest, and sets
 * up the Facebook button. onActivityResult forwards results to the CallbackManager. onClick routes
 * each button and finishes the screen, except for Facebook and unrecognised views.
 */
package com.evvevia.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.evvevia.sdk.R;
import com.evvevia.sdk.bean.AccountThirdBean;
import com.evvevia.sdk.bean.User;
import com.evvevia.sdk.constant.SDKChannelEnum;
import com.evvevia.sdk.core.AccountUtils;
import com.evvevia.sdk.core.SdkManager;
import com.evvevia.sdk.request.SdkTasks;
import com.evvevia.sdk.util.ResourceUtils;
import com.evvevia.sdk.util.StringUtils;
import com.evvevia.sdk.util.UserManager;

/**
 * 功能：显示登录方式的界面
 *
 */
public class SDKMainActivity extends Activity implements View.OnClickListener{
	private Button loginButton;
	private Button quickStartButton;
	private ImageButton facebookLoginButton;
	private ImageView backButton;
	/**
	 * Created in onCreate before initViews, because initViews registers it with the Facebook
	 * LoginManager and onActivityResult forwards results to it.
	 */
	private CallbackManager callbackManager;
	private LoginButton facebookLoginView;
	/**
	 * Not set anywhere in this class, so createFacebookCallback always receives false.
	 */
	private boolean fromFacebookFlag;
	/** 第三方登录View**/
	private LinearLayout thirdLoginLayout;
	/** 是否显示backButton**/
	private boolean showBackButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SdkManager.trace("LoginNewUserActivity.onCreate");
		/** 初始化Fackbook callback接管函数**/
		callbackManager = CallbackManager.Factory.create();
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.sdk_main_activity);
		// Defaults to false, which leaves the back image hidden and without a listener.
		showBackButton = getIntent().getBooleanExtra("showBackBtn", false);
		initViews();
	}
	
	private void initViews(){
		// The callback is registered only when the Facebook SDK is initialised and SdkManager also
		// reports Facebook as ready.
		if (FacebookSdk.isInitialized() && SdkManager.getInstance().isFacebookReady()) {
			LoginManager.getInstance().registerCallback(callbackManager, AccountUtils.getInstance().createFacebookCallback(this, fromFacebookFlag));
		}
		
		backButton = (ImageView) findViewById(R.id.back);
		if(showBackButton){
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(this);
		}else{
			backButton.setVisibility(View.GONE);
		}
		loginButton = (Button) findViewById(R.id.login);
		loginButton.setOnClickListener(this);
		quickStartButton = (Button) findViewById(R.id.quickstart);
		// isBound becomes true if at least one saved user has a type other than guest; a null or
		// empty list leaves it false, so quick start stays visible and clickable.
		boolean isBound = false;
		if(UserManager.getInstance().getUserList()!=null&&UserManager.getInstance().getUserList().size()>0){
			for (int i = 0; i < UserManager.getInstance().getUserList().size(); i++) {
				if(UserManager.getInstance().getUserList().get(i).getUser_type()!=User.USER_TYPE_GUEST){
					isBound = true;
				}
			}
		} 
		if(isBound){
			quickStartButton.setVisibility(View.GONE);
		}else{
			quickStartButton.setOnClickListener(this);
		}
		// When Facebook is ready, a LoginButton that is never added to the layout is created to
		// drive the login flow, and the visible image button calls loginWithFacebook. Otherwise
		// the image button is found, hidden and the field set back to null, so later null checks
		// treat Facebook as unavailable.
		if(FacebookSdk.isInitialized() && SdkManager.getInstance().isFacebookReady()){
			facebookLoginView = new LoginButton(this);
			if (facebookLoginView != null) {
				facebookLoginView.setReadPermissions("public_profile", "email");
				facebookLoginButton = (ImageButton) findViewById(R.id.login_fb);
				facebookLoginButton.setOnClickListener(this);
			}
		}else if(facebookLoginButton==null){
			facebookLoginButton = (ImageButton) findViewById(R.id.login_fb);
			facebookLoginButton.setVisibility(View.GONE);
			facebookLoginButton = null;
		}else{
			facebookLoginButton.setVisibility(View.GONE);
		}
		
		/* 第三方登录 */
		thirdLoginLayout = (LinearLayout)findViewById(R.id.thirrdloginbutton);
		initThirdLoginButtons();
	}
	
	/**
	 * 初始化第三方登录布局
	 */
	private void initThirdLoginButtons(){
		AccountThirdBean[] thirdBeans = SdkManager.getInstance().getAppInfo().getInitParams().getAccountThirdBeans();
		// With no configured channels the whole third-party row is hidden, and the Facebook button
		// keeps the visibility set in initViews.
		if (thirdBeans == null||thirdBeans.length == 0){
			thirdLoginLayout.setVisibility(View.GONE);
			return;
		} else {
			thirdLoginLayout.setVisibility(View.VISIBLE);
			// Facebook starts hidden here and is shown again only if a configured channel maps to
			// FACEBOOK; other channels change nothing.
			if(facebookLoginButton!=null){
				facebookLoginButton.setVisibility(View.GONE);
			}
			// 显示改渠道图标
			for (AccountThirdBean accountThirdBean : thirdBeans) {
				SDKChannelEnum.AccountChannel channel = SDKChannelEnum.accountChannelFromCode(accountThirdBean.getChannel());
				switch (channel) {
				case FACEBOOK:
					if(facebookLoginButton!=null){
						facebookLoginButton.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 功能：调用facebook登录界面
	 */
	public void loginWithFacebook() {
		// An existing token that already grants the email permission is reused directly, and the
		// user is marked as not new. Otherwise newThirdPartyUser is set to true and the off-screen
		// LoginButton is clicked to start a fresh Facebook login.
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null && accessToken.getPermissions().contains("email")) {
			SdkManager.getInstance().newThirdPartyUser = false;
			AccountUtils.getInstance().handleFacebookToken(this, accessToken);
		} else {
			SdkManager.getInstance().newThirdPartyUser = true;
			facebookLoginView.performClick();
		}
	}
	
	// 处理facebook登录回调信息
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		SdkManager.logError("onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		int id = v.getId();
		if (id == backButton.getId()) {
			intent = new Intent(SDKMainActivity.this, UserCenterActivity.class);
			startActivity(intent);
			overridePendingTransition(ResourceUtils.getSlideInAnim(), ResourceUtils.getSlideOutAnim());
		}else if (v.getId() == loginButton.getId()) {
			intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(ResourceUtils.getSlideInAnim(), ResourceUtils.getSlideOutAnim());
		} else if (facebookLoginButton != null && v.getId() == facebookLoginButton.getId()) {
			loginWithFacebook();
			return;
		}else if(v.getId() == quickStartButton.getId()){
			User u = UserManager.getInstance().getCurrentUser();
			// A stored guest with both a user id and a username starts GuestLoginTask with "1";
			// any other current user, or none, starts it with "0".
			if(u!=null&&u.getUser_type()==User.USER_TYPE_GUEST&&!StringUtils.isEmpty(u.getUserid())
					&&!StringUtils.isEmpty(u.getUsername())){
				new SdkTasks.GuestLoginTask(SDKMainActivity.this, AccountUtils.getInstance().getInternalCallback()).execute("1");
			}else{
				// 游客登陆
				new SdkTasks.GuestLoginTask(SDKMainActivity.this, AccountUtils.getInstance().getInternalCallback()).execute("0");
			}
		}else{
			// Clicks on any other view return without closing the screen.
			return;
		}
		// Back, login and quick start all close this screen after starting their next step.
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is not handed to the superclass, so pressing it does not close this screen.
		if(keyCode == KeyEvent.KEYCODE_BACK){  
			return false; 
		}else{
			return super.onKeyDown(keyCode, event);  
		}  
	}

}
