/*
 * Listener interfaces, one per SDK operation, each with a success and a failure method;
 * PayCallBack adds a cancel. GameSDK passes the game's callbacks on. GameSDK.loginOut calls
 * LogOutCallBack.fail("") when nobody is logged in, and DiscountPurActivity calls payCancle on
 * back.
 */
package com.evvevia.sdk.callback;

import com.evvevia.sdk.bean.User;
import com.evvevia.sdk.message.PaymentMessage;

/**
 * The callbacks through which the SDK answers the game and its own screens.
 */
public class CallBack {

	public interface InitSDKCallback {
		void initSucess();

		void initFail(String errorMsg);
	}

	public interface LoginCallBack {
		void success(User user);

		void fail(String msg);
	}

	public interface LogOutCallBack {
		void success();

		void fail(String msg);
	}

	public interface PayCallBack {
		/**
		 * Success carries the server's whole PaymentMessage; failure carries only text.
		 */
		void paySucess(PaymentMessage paymentMessage);

		void payFail(String error);

		void payCancle();
	}

	public interface UserCenterCallBack {
		void success(User user);

		void fail(String msg);
	}

	public interface ResetPasswordCallBack {
		void resetPasswordSuccess();

		void resetPasswordFail(String msg);
	}

	public interface SendCodeCallBack {
		void sendCodeSuccess();

		void sendCodeFail(String msg);
	}
}
