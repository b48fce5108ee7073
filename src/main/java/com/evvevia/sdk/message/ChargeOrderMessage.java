/*
 * Getter-only holder filled when the response is parsed. Either list stays null if the answer
 * leaves it out, so readers must allow for that.
 */
package com.evvevia.sdk.message;

import com.evvevia.sdk.bean.ChargeOrder;

import java.util.ArrayList;

/**
 * The server's charge records: code 101 with the user's successful and failed orders.
 */
public class ChargeOrderMessage {
	private int code;
	private String msg;
	private ArrayList<ChargeOrder> successList;
	private ArrayList<ChargeOrder> failureList;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public ArrayList<ChargeOrder> getSuccessList() {
		return successList;
	}

	public ArrayList<ChargeOrder> getFailureList() {
		return failureList;
	}
}
