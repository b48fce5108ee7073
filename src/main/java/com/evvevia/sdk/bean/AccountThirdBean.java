/*
 * Holds one channel code; ChannelConfig maps it to an account channel and skips codes it does not
 * know.
 */
package com.evvevia.sdk.bean;

/**
 * One entry of the init params' third list, e.g. {"channel":"10000"} for Facebook.
 */
public class AccountThirdBean {
	private String channel;

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}
}
