/*
 * Maps enum constants for account channels, user results, payment results and order statuses to
 * the string codes they are exchanged as, and turns an incoming code back into a channel constant
 * or a localized message. Each lookup table is an EnumMap filled once by a static block when the
 * class loads. Each lookup method compares its input against the stored strings in a fixed if-else
 * order. The message methods read Android string resources named after the matched constant and
 * return an empty string when nothing matches, so callers need a Context but no setup call.
 */
package com.evvevia.sdk.constant;

import android.content.Context;
import android.content.res.Resources;

import com.evvevia.sdk.R;

import java.util.EnumMap;

public class SDKChannelEnum {

	/**
	 * 账号渠道
	 */
	public static enum AccountChannel {
		FACEBOOK,
		GOOGLE,
		TWITTER,
		
		ALIPAY,
		THIRD_PAYMENT,
		PAYPAL,
	}
	
	/**
	 * 账号渠道代码
	 */
	public static EnumMap<AccountChannel, String> channelCodes = new EnumMap<AccountChannel, String>(AccountChannel.class);
	static {
		// Codes are kept as decimal strings, not numbers, so matching uses String.equals and a
		// variant such as "010000" matches nothing.
		channelCodes.put(AccountChannel.FACEBOOK, "10000");
		channelCodes.put(AccountChannel.GOOGLE, "10001");
		channelCodes.put(AccountChannel.TWITTER, "10002");
		channelCodes.put(AccountChannel.PAYPAL, "10003");
		channelCodes.put(AccountChannel.THIRD_PAYMENT, "10004");
		channelCodes.put(AccountChannel.ALIPAY, "10005");
	}
	
	/**
	 * Tests the stored codes in the order FACEBOOK, GOOGLE, TWITTER, ALIPAY, THIRD_PAYMENT and
	 * returns the first channel whose code equals the argument; for example "10001" fails the
	 * FACEBOOK check and returns GOOGLE. Because the stored code is the receiver of equals, a null
	 * argument or a code outside these five makes every test false and the method returns null
	 * instead of throwing.
	 */
	public static AccountChannel accountChannelFromCode(String channelCode) {
		if(channelCodes != null) {
			if(channelCodes.get(AccountChannel.FACEBOOK).equals(channelCode)) {
				return AccountChannel.FACEBOOK;
			} else if(channelCodes.get(AccountChannel.GOOGLE).equals(channelCode)) {
				return AccountChannel.GOOGLE;
			} else if(channelCodes.get(AccountChannel.TWITTER).equals(channelCode)) {
				return AccountChannel.TWITTER;
			}  else if(channelCodes.get(AccountChannel.ALIPAY).equals(channelCode)) {
				return AccountChannel.ALIPAY;
			}  else if(channelCodes.get(AccountChannel.THIRD_PAYMENT).equals(channelCode)) {
				return AccountChannel.THIRD_PAYMENT;
			}
		}
		return null;
	}
	
	/**
	 * 用户
	 */
	public static enum UserCode {
		/**
		 * Constant names carry the magnitude of the code; userCodes stores each one as a negative
		 * string, with USER_CODE_0 as "0".
		 */
		USER_CODE_0,
		USER_CODE_1,
		USER_CODE_2,
		USER_CODE_3,
		USER_CODE_4,
		USER_CODE_5,
		USER_CODE_6,
		USER_CODE_7,
		USER_CODE_8,
		USER_CODE_9,
		USER_CODE_10,
		USER_CODE_11,
		USER_CODE_12,
		USER_CODE_13,
		USER_CODE_14,
		
		USER_CODE_22,
		USER_CODE_77,
		USER_CODE_55,
		USER_CODE_100,
	}
	
	/**
	 * Values here are exactly the texts getUserCodeMessage compares against, so editing one
	 * changes which incoming code selects which message; for example USER_CODE_7 holds "-7".
	 */
	public static EnumMap<UserCode, String> userCodes = new EnumMap<UserCode, String>(UserCode.class);
	static {
		userCodes.put(UserCode.USER_CODE_0, "0");
		userCodes.put(UserCode.USER_CODE_1, "-1");
		userCodes.put(UserCode.USER_CODE_2, "-2");
		userCodes.put(UserCode.USER_CODE_3, "-3");
		userCodes.put(UserCode.USER_CODE_4, "-4");
		userCodes.put(UserCode.USER_CODE_5, "-5");
		userCodes.put(UserCode.USER_CODE_6, "-6");
		userCodes.put(UserCode.USER_CODE_7, "-7");
		userCodes.put(UserCode.USER_CODE_8, "-8");
		userCodes.put(UserCode.USER_CODE_9, "-9");
		userCodes.put(UserCode.USER_CODE_10, "-10");
		userCodes.put(UserCode.USER_CODE_11, "-11");
		userCodes.put(UserCode.USER_CODE_12, "-12");
		userCodes.put(UserCode.USER_CODE_13, "-13");
		userCodes.put(UserCode.USER_CODE_14, "-14");
		
		userCodes.put(UserCode.USER_CODE_22, "-22");
		userCodes.put(UserCode.USER_CODE_77, "-77");
		userCodes.put(UserCode.USER_CODE_55, "-55");
		userCodes.put(UserCode.USER_CODE_100, "-100");
	}
	
	/**
	 * 支付码
	 */
	public static enum PayCode {
		/**
		 * The suffix of each name equals its stored code, from "101" through "110".
		 */
		PAY_CODE_101,
		PAY_CODE_102,
		PAY_CODE_103,
		PAY_CODE_104,
		PAY_CODE_105,
		PAY_CODE_106,
		PAY_CODE_107,
		PAY_CODE_108,
		PAY_CODE_109,
		PAY_CODE_110,
	}
	
	public static EnumMap<PayCode, String> payCodes = new EnumMap<PayCode, String>(PayCode.class);
	static {
		payCodes.put(PayCode.PAY_CODE_101, "101");
		payCodes.put(PayCode.PAY_CODE_102, "102");
		payCodes.put(PayCode.PAY_CODE_103, "103");
		payCodes.put(PayCode.PAY_CODE_104, "104");
		payCodes.put(PayCode.PAY_CODE_105, "105");
		payCodes.put(PayCode.PAY_CODE_106, "106");
		payCodes.put(PayCode.PAY_CODE_107, "107");
		payCodes.put(PayCode.PAY_CODE_108, "108");
		payCodes.put(PayCode.PAY_CODE_109, "109");
		payCodes.put(PayCode.PAY_CODE_110, "110");
	}
	
	/**
	 * Checks the ten pay codes in ascending order and returns the text of the resource named after
	 * the first match; "104" fails three checks and returns the R.string.PAY_CODE_104 text. A null
	 * payCode makes every check false and yields "", and the context is only used once a code has
	 * matched.
	 */
	public static String getPayCodeMessage(Context context, String payCode) {
		if(payCodes.get(PayCode.PAY_CODE_101).equals(payCode)) {
			return context.getResources().getString(R.string.PAY_CODE_101);
		} else if(payCodes.get(PayCode.PAY_CODE_102).equals(payCode)) {
			return context.getResources().getString(R.string.PAY_CODE_102);
		} else if(payCodes.get(PayCode.PAY_CODE_103).equals(payCode)) {
			return context.getResources().getString(R.string.PAY_CODE_103);
		} else if(payCodes.get(PayCode.PAY_CODE_104).equals(payCode)) {
			return context.getResources().getString(R.string.PAY_CODE_104);
		} else if(payCodes.get(PayCode.PAY_CODE_105).equals(payCode)) {
			return context.getResources().getString(R.string.PAY_CODE_105);
		} else if(payCodes.get(PayCode.PAY_CODE_106).equals(payCode)) {
			return context.getResources().getString(R.string.PAY_CODE_106);
		} else if(payCodes.get(PayCode.PAY_CODE_107).equals(payCode)) {
			return context.getResources().getString(R.string.PAY_CODE_107);
		} else if(payCodes.get(PayCode.PAY_CODE_108).equals(payCode)) {
			return context.getResources().getString(R.string.PAY_CODE_108);
		} else if(payCodes.get(PayCode.PAY_CODE_109).equals(payCode)) {
			return context.getResources().getString(R.string.PAY_CODE_109);
		} else if(payCodes.get(PayCode.PAY_CODE_110).equals(payCode)) {
			return context.getResources().getString(R.string.PAY_CODE_110);
		}
		
		// An empty string rather than null marks an unknown code, so the result can be displayed
		// without a null check.
		return "";
	}
	
	/**
	 * Follows the same first-match chain over the user codes. "-14" and "-22" both return the
	 * USER_CODE_14 text, because the USER_CODE_22 code shares that branch and has no resource of
	 * its own here. Null or unlisted input returns "".
	 */
	public static String getUserCodeMessage(Context context, String userCode) {
		if(userCodes.get(UserCode.USER_CODE_0).equals(userCode)) {
			return context.getResources().getString(R.string.USER_CODE_0);
		} else if(userCodes.get(UserCode.USER_CODE_1).equals(userCode)) { 
			return context.getResources().getString(R.string.USER_CODE_1);
		} else if(userCodes.get(UserCode.USER_CODE_2).equals(userCode)) { 
			return context.getResources().getString(R.string.USER_CODE_2);
		} else if(userCodes.get(UserCode.USER_CODE_3).equals(userCode)) { 
			return context.getResources().getString(R.string.USER_CODE_3);
		} else if(userCodes.get(UserCode.USER_CODE_4).equals(userCode)) { 
			return context.getResources().getString(R.string.USER_CODE_4);
		} else if(userCodes.get(UserCode.USER_CODE_5).equals(userCode)) { 
			return context.getResources().getString(R.string.USER_CODE_5);
		} else if(userCodes.get(UserCode.USER_CODE_6).equals(userCode)) { 
			return context.getResources().getString(R.string.USER_CODE_6);
		} else if(userCodes.get(UserCode.USER_CODE_7).equals(userCode)) { 
			return context.getResources().getString(R.string.USER_CODE_7);
		} else if(userCodes.get(UserCode.USER_CODE_8).equals(userCode)) { 
			return context.getResources().getString(R.string.USER_CODE_8);
		} else if(userCodes.get(UserCode.USER_CODE_9).equals(userCode)) { 
			return context.getResources().getString(R.string.USER_CODE_9);
		} else if(userCodes.get(UserCode.USER_CODE_10).equals(userCode)) { 
			return context.getResources().getString(R.string.USER_CODE_10);
		} else if(userCodes.get(UserCode.USER_CODE_11).equals(userCode)) { 
			return context.getResources().getString(R.string.USER_CODE_11);
		} else if(userCodes.get(UserCode.USER_CODE_12).equals(userCode)) { 
			return context.getResources().getString(R.string.USER_CODE_12);
		} else if(userCodes.get(UserCode.USER_CODE_13).equals(userCode)) { 
			return context.getResources().getString(R.string.USER_CODE_13);
		} else if(userCodes.get(UserCode.USER_CODE_14).equals(userCode)
				 || userCodes.get(UserCode.USER_CODE_22).equals(userCode)) { 
			return context.getResources().getString(R.string.USER_CODE_14);
		} else if(userCodes.get(UserCode.USER_CODE_77).equals(userCode)) { 
			return context.getResources().getString(R.string.USER_CODE_77);
		} else if(userCodes.get(UserCode.USER_CODE_55).equals(userCode)) { 
			return context.getResources().getString(R.string.USER_CODE_55);
		} else if(userCodes.get(UserCode.USER_CODE_100).equals(userCode)) {
			return context.getResources().getString(R.string.USER_CODE_100);
		}
		return "";
	}
	
	/**
	 * 订单状态码
	 */
	public static enum OrderStatusCode {
		/**
		 * There is no 1004 constant, so "1004" falls through to the empty-string result of
		 * getOrderStatusMessage.
		 */
		ORDER_STATUS_CODE_1000,
		ORDER_STATUS_CODE_1001,
		ORDER_STATUS_CODE_1002,
		ORDER_STATUS_CODE_1003,
		ORDER_STATUS_CODE_1005,
		ORDER_STATUS_CODE_1006,
	}
	
	public static EnumMap<OrderStatusCode, String> orderStatusCodes = new EnumMap<OrderStatusCode, String>(OrderStatusCode.class);
	static {
		orderStatusCodes.put(OrderStatusCode.ORDER_STATUS_CODE_1000, "1000");
		orderStatusCodes.put(OrderStatusCode.ORDER_STATUS_CODE_1001, "1001");
		orderStatusCodes.put(OrderStatusCode.ORDER_STATUS_CODE_1002, "1002");
		orderStatusCodes.put(OrderStatusCode.ORDER_STATUS_CODE_1003, "1003");
		orderStatusCodes.put(OrderStatusCode.ORDER_STATUS_CODE_1005, "1005");
		orderStatusCodes.put(OrderStatusCode.ORDER_STATUS_CODE_1006, "1006");
	}
	
	/**
	 * Compares code against "1000", "1001", "1002", "1003", "1005" and "1006" in that order and
	 * returns the matching ORDER_STATUS_CODE_ resource text. Null or any other value returns "".
	 */
	public static String getOrderStatusMessage(Context context, String code) {
		if(orderStatusCodes.get(OrderStatusCode.ORDER_STATUS_CODE_1000).equals(code)) {
			return context.getResources().getString(R.string.ORDER_STATUS_CODE_1000);
		} else if(orderStatusCodes.get(OrderStatusCode.ORDER_STATUS_CODE_1001).equals(code)) {
			return context.getResources().getString(R.string.ORDER_STATUS_CODE_1001);
		} else if(orderStatusCodes.get(OrderStatusCode.ORDER_STATUS_CODE_1002).equals(code)) {
			return context.getResources().getString(R.string.ORDER_STATUS_CODE_1002);
		} else if(orderStatusCodes.get(OrderStatusCode.ORDER_STATUS_CODE_1003).equals(code)) {
			return context.getResources().getString(R.string.ORDER_STATUS_CODE_1003);
		} else if(orderStatusCodes.get(OrderStatusCode.ORDER_STATUS_CODE_1005).equals(code)) {
			return context.getResources().getString(R.string.ORDER_STATUS_CODE_1005);
		} else if(orderStatusCodes.get(OrderStatusCode.ORDER_STATUS_CODE_1006).equals(code)) {
			return context.getResources().getString(R.string.ORDER_STATUS_CODE_1006);
		}
		return "";
	}

	/**
	 * Holds only a FACEBOOK entry, so get for any other channel returns null.
	 */
	public static EnumMap<AccountChannel, String> channelPrefixes = new EnumMap<AccountChannel, String>(AccountChannel.class);
	static {
		channelPrefixes.put(AccountChannel.FACEBOOK, "FB:");
	}

	/**
	 * Only GOOGLE has a label here; every other channel maps to null.
	 */
	public static EnumMap<AccountChannel, String> channelLabels = new EnumMap<AccountChannel, String>(AccountChannel.class);
	static {
		channelLabels.put(AccountChannel.GOOGLE, "Google");
	}
	
}
