/*
 * Getter-only holder. DiscountPurActivity fills one from the page's JSON with Gson, so each field
 * name is also its JSON key.
 */
package com.evvevia.sdk.message;

/**
 * The server's answer to the payment requests; code 101 is success.
 */
public class PaymentMessage {
	private int code;
	private String msg;
	/** Comma-separated pay channel codes, e.g. "10001,10004". */
	private String channels;
	private String plat_order_id;
	private String token;
	private String amount;
	private String currency;
	/**
	 * Amount, currency and price stay strings as received; nothing here parses them.
	 */
	private String price;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public String getChannels() {
		return channels;
	}

	public String getPlat_order_id() {
		return plat_order_id;
	}

	public String getToken() {
		return token;
	}

	public String getAmount() {
		return amount;
	}

	public String getCurrency() {
		return currency;
	}

	public String getPrice() {
		return price;
	}
}
