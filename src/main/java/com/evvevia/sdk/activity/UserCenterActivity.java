/*
 * Shows the account screen for the stored current user and sends its buttons to the upgrade,
 * phone-binding, password-change and account-switch screens. onCreate sets up a full-screen window
 * with no title bar, inflates the layout and calls initViews. initViews looks up every view,
 * registers this activity as the click listener and then calls refreshAccountView, which shows or
 * hides sections by the user's type. onClick starts the chosen screen with a slide animation and
 * finishes this one. The hardware back key is kept from closing the screen.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvevia.sdk.R;
import com.evvevia.sdk.bean.User;
import com.evvevia.sdk.util.ResourceUtils;
import com.evvevia.sdk.util.UserManager;

public class UserCenterActivity extends Activity implements View.OnClickListener {

	private ImageView backButton;
	private TextView curAccountText;
	private Button upgradeButton;
    private TextView upgradeTip;

	private RelativeLayout bindPhoneLayout;
	private Button bindPhoneButton;
	private TextView bindPhoneTip;
	private TextView curPhoneText;
	private ImageView bindPhoneImg;
	
	private LinearLayout thirdLayout;
	private Button revisePasswordButton;
	private Button changeAccountButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView; Android throws if content has
		// already been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.user_center_activity);

        initViews();
	}
	
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        curAccountText = (TextView) findViewById(R.id.cur_account_text);
        
        upgradeButton = (Button) findViewById(R.id.upgrade_button);
        upgradeButton.setOnClickListener(this);
        upgradeTip = (TextView) findViewById(R.id.upgrade_tip);
        
        bindPhoneLayout = (RelativeLayout) findViewById(R.id.bind_phone_layout_main);
        bindPhoneButton = (Button) findViewById(R.id.bind_phone_button);
        bindPhoneButton.setOnClickListener(this);
        bindPhoneTip = (TextView) findViewById(R.id.bind_phone_tip);
        curPhoneText = (TextView) findViewById(R.id.cur_phone_text);
        // Starts empty; only the SDK-user branch with a bound phone fills it in, so other cases
        // show no number.
        curPhoneText.setText("");
        bindPhoneImg = (ImageView) findViewById(R.id.bind_phone_layout_img);
        
        thirdLayout = (LinearLayout) findViewById(R.id.third_layout);
        
        revisePasswordButton = (Button) findViewById(R.id.revise_password_button);
        revisePasswordButton.setOnClickListener(this);
        changeAccountButton = (Button) findViewById(R.id.change_account_button);
        changeAccountButton.setOnClickListener(this);
	
        // Must run after every lookup above, because refreshAccountView writes to these fields.
        refreshAccountView();
	}
	
	private void refreshAccountView() {
		// With no current user nothing is changed, so every section keeps its visibility from the
		// layout XML.
		if (UserManager.getInstance().getCurrentUser() != null) {
			// The display name is the default; the guest branch below replaces it.
			curAccountText.setText(UserManager.getInstance().getCurrentUser().getShowName());
			
			String phone = UserManager.getInstance().getCurrentUser().getPhone_number();
			switch (UserManager.getInstance().getCurrentUser().getUser_type()) {
			case User.USER_TYPE_GUEST:
				bindPhoneLayout.setVisibility(View.GONE);
				// Guests are shown by id, e.g. user id "42" gives "Guest-42".
				curAccountText.setText("Guest-" + UserManager.getInstance().getCurrentUser().getUserid());
                thirdLayout.setVisibility(View.GONE);
				revisePasswordButton.setVisibility(View.GONE);
				upgradeTip.setText(ResourceUtils.getString(R.string.upgrade_remind_tip));
                upgradeButton.setVisibility(View.VISIBLE);
                break;
			case User.USER_TYPE_SDK:
				upgradeTip.setText("");
				upgradeButton.setVisibility(View.GONE);
				thirdLayout.setVisibility(View.GONE);
				
				bindPhoneLayout.setVisibility(View.VISIBLE);
				// A missing number, a blank one or the literal text "null" (after trimming) all
				// count as unbound and get the bind prompt with the grey icon.
				if (phone == null || "".equals(phone.trim()) || "null".equals(phone.trim())) {
					bindPhoneTip.setText(ResourceUtils.getString(R.string.user_type_sdk_bind_phone_remind_tip));
					bindPhoneButton.setVisibility(View.VISIBLE);
					bindPhoneImg.setImageResource(R.drawable.img_phone_grey);
					curPhoneText.setText("");
				} else {
					bindPhoneTip.setText("");
					bindPhoneButton.setVisibility(View.GONE);
					bindPhoneImg.setImageResource(R.drawable.img_phone_blue);
					// A bound number is trimmed and prefixed, e.g. " 1234 " is shown as "+1234".
					curPhoneText.setText("+" + phone.trim());					
				}
				revisePasswordButton.setVisibility(View.VISIBLE);
				break;
			case User.USER_TYPE_FACEBOOK:
				thirdLayout.setVisibility(View.VISIBLE);
				
				upgradeTip.setText("");
				upgradeButton.setVisibility(View.GONE);
				bindPhoneLayout.setVisibility(View.GONE);
				revisePasswordButton.setVisibility(View.GONE);
				break;
			// Any other user type only gets the name set above; all other views keep their layout
			// defaults.
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Views are matched by comparing ids with the fields set in initViews.
		if (v.getId() == upgradeButton.getId()) {
			intent = new Intent(UserCenterActivity.this, UpgradeAccountActivity.class);
			// The upgrade screen receives this origin tag as its "fromActivity" extra.
			intent.putExtra("fromActivity", "LoginUserActivity");
			startActivity(intent);
			this.overridePendingTransition(ResourceUtils.getSlideInAnim(), ResourceUtils.getSlideOutAnim());
		} else if (v.getId() == bindPhoneButton.getId()) {
			intent = new Intent(UserCenterActivity.this, BindPhoneActivity.class);
			startActivity(intent);
			this.overridePendingTransition(ResourceUtils.getSlideInAnim(), ResourceUtils.getSlideOutAnim());
		} else if (v.getId() == changeAccountButton.getId()) {
			intent = new Intent(UserCenterActivity.this, SDKMainActivity.class);
			// Opens the account-switch screen without its back button.
			intent.putExtra("showBackBtn", false);
			startActivity(intent);
			this.overridePendingTransition(ResourceUtils.getSlideInAnim(), ResourceUtils.getSlideOutAnim());
		} else if (v.getId() == revisePasswordButton.getId()) {
			intent = new Intent(UserCenterActivity.this, RevisePasswordActivity.class);
			startActivity(intent);
			this.overridePendingTransition(ResourceUtils.getSlideInAnim(), ResourceUtils.getSlideOutAnim());
		} else if (v.getId() != backButton.getId()) {
			// clicks on other views keep the screen open
			return;
		}
		// Reached by the four actions above and by the back view, so each of them closes this
		// screen after starting the next one.
		finish();
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super skips Activity's default back handling, which is
		// what would close the screen; only the on-screen back view or an action leaves it.
		if (keyCode  == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		// The view state is computed only in onCreate; since every action here finishes the
		// screen, reopening it builds a new instance that reads the current user again.
		super.onResume();
	}
	
	
}
