/*
 * Shows a full-screen form for picking a phone country, entering a phone number and entering a
 * verification code. onCreate inflates the layout and calls initViews, which calls
 * initCountrySelector once the country label is bound. initCountrySelector loads the country list
 * from a string resource, builds the popup and seeds countryCode. sendCode later passes
 * countryCode to SdkTasks.SendCodeTask together with the trimmed phone. Clicks on the send and
 * confirm buttons first check the phone field, the arrow and the country label open the popup, and
 * the back key is swallowed.
 */
package com.evvevia.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvevia.sdk.R;
import com.evvevia.sdk.adapter.PhoneCountryModel;
import com.evvevia.sdk.callback.CallBack;
import com.evvevia.sdk.request.SdkTasks;
import com.evvevia.sdk.util.PhoneCountryComparator;
import com.evvevia.sdk.util.PinyinUtils;
import com.evvevia.sdk.util.ResourceUtils;
import com.evvevia.sdk.util.StringUtils;
import com.evvevia.sdk.view.CountryPopupWindow;

import java.util.ArrayList;
import java.util.Collections;

public class GetVerifyCodeActivity extends Activity implements View.OnClickListener {
	private ImageView backButton; // 返回
	private TextView titleView; // 标题栏
	private Button sendButton; // 发送按钮
	private Button confirmButton; // 确认
	private TextView phoneView; // 电话号码
	private TextView phoneTipView; // 电话号码提示
	private TextView codeView; // 验证码
	private TextView countrySpinnerText;
	private String[][] countryData;
	private ArrayList<PhoneCountryModel> countryList;
	private CountryPopupWindow countryPopup;
	private String countryCode = ""; // 国际手机区号

	/**
	 * The default country is read from index 0 before the list is sorted, so it is the first entry
	 * in resource order, not the first alphabetically.
	 */
	private void initCountrySelector(Context context) {
		// 加载国家数据，初始化Spinner
		this.loadCountryData(context);

		PhoneCountryModel defaultSelectedItem = countryList.get(0);
		Collections.sort(countryList, new PhoneCountryComparator());
		countryPopup = new CountryPopupWindow(context, countryList);
		countryCode = defaultSelectedItem.getCountryCode();
		countrySpinnerText.setText(defaultSelectedItem.getCountryName());

		countryPopup.setOnCountrySelectedListener(new CountryPopupWindow.OnCountrySelectedListener() {
					@Override
					public void onCountrySelected(PhoneCountryModel selectedCountry, int position) {
						// The popup callback replaces both the stored dialing code and the label,
						// so the next sendCode uses the chosen country.
						countryCode = selectedCountry.getCountryCode();
						countrySpinnerText.setText(selectedCountry.getCountryName());
					}
				});
	}

	/**
	 * 初始化控件
	 */
	protected void initViews() {
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title);
		phoneView = (TextView) findViewById(R.id.phone);

		phoneTipView = (TextView) findViewById(R.id.phone_tip);
		phoneTipView.setText("");
		codeView = (TextView) findViewById(R.id.code);
		// Making the code field focusable in touch mode lets the sendCode success callback and the
		// confirm check move the cursor to it with requestFocus.
		codeView.setFocusable(true);
		codeView.setFocusableInTouchMode(true);
		countrySpinnerText = (TextView) findViewById(R.id.bind_spinner_text);
		countrySpinnerText.setOnClickListener(this);

		initCountrySelector(this);

		sendButton = (Button) findViewById(R.id.sendbutton);
		sendButton.setOnClickListener(this);

		confirmButton = (Button) findViewById(R.id.confirmbutton);
		confirmButton.setOnClickListener(this);
		View ivDropDown = this.findViewById(R.id.iv_drop_down);
		ivDropDown.setOnClickListener(this);

	}

	/**
	 * Parses the phone_json resource by hand instead of with a JSON parser. It keeps only the text
	 * between the first "{" and the first "}", splits that on commas into entries, and splits each
	 * entry on colons into a name (first part) and a dialing code (second part). For example, an
	 * inner text of a:1,b:44 gives names {a, b} and codes {1, 44}. An entry without a colon makes
	 * split(":")[1] throw, and quotes or spaces inside entries are kept as they are.
	 */
	public void loadCountryData(Context context) {
		countryData = new String[2][];
		String jsonString = ResourceUtils.getString(R.string.phone_json);
		jsonString = jsonString.trim();
		int start = jsonString.indexOf("{");
		int end = jsonString.indexOf("}");
		jsonString = jsonString.substring(start + 1, end);
		String[] phoneCountrys = jsonString.split(",");
		countryData[0] = new String[phoneCountrys.length];
		countryData[1] = new String[phoneCountrys.length];
		for (int i = 0; i < phoneCountrys.length; i++) {
			String countryCodeName = phoneCountrys[i].split(":")[0];
			String phoneCode = phoneCountrys[i].split(":")[1];
			countryData[0][i] = countryCodeName;
			countryData[1][i] = phoneCode;
		}

		// 创建国籍数据
		countryList = new ArrayList<PhoneCountryModel>();
		ArrayList<String> sortLetters = new ArrayList<String>();
		for (int i = 0; i < countryData[0].length; i++) {
			String localeName = countryData[0][i]; // 国家名称
			String countryCode = countryData[1][i]; // 国家编码
			PhoneCountryModel model = new PhoneCountryModel();
			// The sort letter is the upper-cased first character of the name's pinyin. It is set
			// only when that character is a single A–Z letter, so names starting with anything
			// else get no sort letter from this code.
			String letters = PinyinUtils.toPinyin(localeName).substring(0, 1).toUpperCase();

			model.setCountryCode(countryCode);
			model.setCountryName(localeName);
			if (letters.matches("[A-Z]")) {
				model.setSortLetters(letters.toUpperCase());
				if (!sortLetters.contains(letters))
					sortLetters.add(letters);
			}
			countryList.add(model);
		}
	}

	/**
	 * 手机号验证
	 * 
	 * @return
	 */
	public boolean checkPhone() {
		// Only emptiness after trimming is checked; on success the tip is cleared so an earlier
		// error message does not linger.
		String phoneStr = phoneView.getText().toString().trim();

		if (StringUtils.isEmpty(phoneStr)) {
			phoneTipView.setText(ResourceUtils.getString(R.string.msg_phone_null));
			return false;
		}
		phoneTipView.setText("");
		return true;
	}

	public String getPhone() {
		return phoneView.getText().toString().trim();
	}

	public String getCode() {
		return codeView.getText().toString().trim();
	}

	/**
	 * 获取返回按钮
	 * 
	 * @return
	 */
	public ImageView getBackButton() {
		return backButton;
	}

	/**
	 * 返回标题
	 * 
	 * @return
	 */
	public TextView getTitleView() {
		return titleView;
	}

	/**
	 * 获取发送按钮
	 * 
	 * @return
	 */
	public Button getSendButton() {
		return sendButton;
	}

	public Button getConfirmButton() {
		return confirmButton;
	}

	public TextView getPhoneView() {
		return phoneView;
	}

	public String getCountryCode() {
		return countryCode;
	}

	/**
	 * Sends a verification code of the given type to the phone in the field.
	 */
	protected void sendCode(String codeType) {
		// The task receives the phone, the code type and the currently selected dialing code, in
		// that order. On success focus moves to the code field; on failure the returned message
		// appears in the phone tip line.
		new SdkTasks.SendCodeTask(this, new CallBack.SendCodeCallBack() {
			@Override
			public void sendCodeSuccess() {
				codeView.requestFocus();
			}

			@Override
			public void sendCodeFail(String msg) {
				phoneTipView.setText(msg);
			}
		}).execute(getPhone(), codeType, countryCode);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == sendButton.getId()) {
			// 校验手机号
			if (!checkPhone())
				return;

		} else if (view.getId() == confirmButton.getId()) {
			// 验证
			if (!checkPhone())
				return;
			// When the phone passes but the code is empty, no tip message is shown; the hint is
			// cleared and focus is pulled to the code field instead.
			if (StringUtils.isEmpty(codeView.getText().toString().trim())) {
				codeView.setHint("");
				codeView.requestFocus();
				codeView.requestFocusFromTouch();
				return;
			}
		} else if (view.getId() == R.id.iv_drop_down || view.getId() == R.id.bind_spinner_text) {
			// The arrow image and the country label open the same popup, anchored to whichever
			// view was tapped.
			this.showAlertCountry(view);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.get_verify_code_activity);
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 屏蔽返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The key is not passed to super, so the default back handling that would finish the
			// activity is skipped.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 选择国家
	 * 
	 * @param v
	 */
	public void showAlertCountry(View v) {
		countryPopup.showUp(v);
	}
}
