/*
 * Holds the app's startup settings as plain fields with getters and setters. It also turns the raw
 * third array of JSON strings into AccountThirdBean objects when asked. SdkManager reads
 * check_version to choose the payment path, facebookappid and appName to set up the Facebook SDK,
 * and third, through getAccountThirdBeans, to find which account channels are enabled.
 */
package com.evvevia.sdk.bean;

import com.google.gson.Gson;

public class InitBean {
 
	/**
	 * SdkManager.pay treats 1 as "start payment with the Google channel only"; any other value
	 * makes it fetch the channel list first.
	 */
	private int check_version ;
	 
	private int majia_version;
	 
	private int sham_status ;
	private String appid  ;
	private String app_url ;
	private String facebookappid;
	/**
	 * Each entry is one JSON object as text, kept as given and parsed only when
	 * getAccountThirdBeans is called.
	 */
	private String[] third;
	private String supportMail;
	private String appName;
	private String googleKey;
	private String appsFlyerKey;
	private int ui_type;
 
	
	/**
	 * Returns null when third is null or empty; otherwise returns an array of the same length with
	 * element i parsed from third[i], so two strings give two beans. The beans are rebuilt on
	 * every call, so changes made to a returned bean are not kept.
	 */
	public AccountThirdBean[] getAccountThirdBeans(){
		if(third!= null && third.length>=1){
			
			AccountThirdBean[] thirds = new AccountThirdBean[third.length];
			
			for(int i = 0; i < third.length ; i ++ ){
				// A fresh Gson is made per element; a malformed string makes fromJson throw, so no
				// array is returned at all.
				Gson gson = new Gson();
				 
				thirds[i] = gson.fromJson(third[i], AccountThirdBean.class);
			}
			return thirds;
		}
		return null;
		
	}
	 

	public String getAppName() {
		return appName;
	}
	
	public String getApp_url() {
		return app_url;
	}

	public String getAppid() {
		return appid;
	}
	public String getAppsFlyerKey() {
		return appsFlyerKey;
	}
	public int getCheck_version() {
		return check_version;
	}
	public String getFacebookappid() {
		return facebookappid;
	}
	public String getGoogleKey() {
		return googleKey;
	}
	public int getMajia_version() {
		return majia_version;
	}
	public int getSham_status() {
		return sham_status;
	}
	public String getSupportMail() {
		return supportMail;
	}
	public String[] getThird() {
		return third;
	}
	public int getUi_type() {
		return ui_type;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setApp_url(String app_url) {
		this.app_url = app_url;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setAppsFlyerKey(String appsFlyerKey) {
		this.appsFlyerKey = appsFlyerKey;
	}

	public void setCheck_version(int check_version) {
		this.check_version = check_version;
	}

	public void setFacebookappid(String facebookappid) {
		this.facebookappid = facebookappid;
	}

	public void setGoogleKey(String googleKey) {
		this.googleKey = googleKey;
	}

	public void setMajia_version(int majia_version) {
		this.majia_version = majia_version;
	}

	public void setSham_status(int sham_status) {
		this.sham_status = sham_status;
	}

	public void setSupportMail(String supportMail) {
		this.supportMail = supportMail;
	}

	public void setThird(String[] third) {
		this.third = third;
	}

	public void setUi_type(int ui_type) {
		this.ui_type = ui_type;
	}

	 
}
