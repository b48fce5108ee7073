/*
 * Fields have getters only, so values arrive when an instance is created or deserialized, never
 * through setters. Being Serializable lets lists of it travel as intent extras to
 * ChargeOrderActivity.
 */
package com.evvevia.sdk.bean;

import java.io.Serializable;

/**
 * One order of the charge records, as the server lists it.
 */
public class ChargeOrder implements Serializable {
	private int pay_channel;
	private String currency;
	private double amount;
	private String time;
	private String status;

	public int getPay_channel() {
		return pay_channel;
	}

	public String getCurrency() {
		return currency;
	}

	public double getAmount() {
		return amount;
	}

	public String getTime() {
		return time;
	}

	public String getStatus() {
		return status;
	}
}
