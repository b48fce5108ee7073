/*
 * Mutable holder with plain getters and setters; nothing is validated or copied.
 */
package com.evvevia.sdk.bean;

/**
 * The credentials the game passes to init, and the init params the server answered with.
 */
public class AppInfo {
	private String appId;
	private String appKey;
	private String paysecret;
	/**
	 * Null until setInitParams is called. ChannelConfig.init and DiscountPurActivity dereference
	 * it directly, so they need it set first.
	 */
	private InitBean initParams;

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getPaysecret() {
		return paysecret;
	}

	public InitBean getInitParams() {
		return initParams;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setPaysecret(String paysecret) {
		this.paysecret = paysecret;
	}

	public void setInitParams(InitBean initParams) {
		this.initParams = initParams;
	}
}
