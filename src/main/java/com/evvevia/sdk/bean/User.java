/*
 * Serializable holder for one account's login result: identity, password, third-party channel
 * identity, phone, token and login state, plus an error code and message for a failed attempt.
 * getShowName picks the display name from the account type, adding the Facebook channel prefix
 * from SDKChannelEnum for Facebook accounts.
 */
package com.evvevia.sdk.bean;

import com.evvevia.sdk.constant.SDKChannelEnum;

import java.io.Serializable;

public class User implements Serializable {
    /**
     * Values stored in user_type; these byte constants widen to int when compared with it.
     */
    public static final byte USER_TYPE_GUEST = 0;
    public static final byte USER_TYPE_SDK = 1;
    public static final byte USER_TYPE_FACEBOOK = 2;
    
	private String userid;
	private int errorCode;
	private String errorMessage;
	private String username;
	private String password;
	/**
	 * Identity on an external account channel; getShowName uses channel_username only for Facebook
	 * accounts.
	 */
	private String channel_uid;
	private String channel_username;
	private String phone_number;
	private int user_type;

	private String token;
	private boolean isLogin;

	/**
	 * The getter and setter say channel_name but read and write the channel_username field.
	 */
	public String getChannel_name() {
		return channel_username;
	}

	public String getChannel_uid() {
		return channel_uid;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getPassword() {
		return password;
	}

	public String getPhone_number() {
		return phone_number;
	}
	
	/**
	 * Any type other than USER_TYPE_FACEBOOK, including unknown values, returns username
	 * unchanged. For a Facebook account the prefix is prepended: prefix P and channel name Ann
	 * give PAnn. String concatenation turns a null part into the text null.
	 */
	public String getShowName(){
	    if(USER_TYPE_FACEBOOK != user_type){
	        return username;
	    }
	    return SDKChannelEnum.channelPrefixes.get(SDKChannelEnum.AccountChannel.FACEBOOK)+channel_username;
	}

	public String getToken() {
		return token;
	}

	public int getUser_type() {
		return user_type;
	}

	public String getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public boolean isLogin() {
		return isLogin;
	}
	
	public void setChannel_name(String channel_name) {
		this.channel_username = channel_name;
	}

	public void setChannel_uid(String channel_uid) {
		this.channel_uid = channel_uid;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * Only this setter changes isLogin; it is independent of token and userid.
	 */
	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPhone_number(String phone_number) {
		this.phone_number = phone_number;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUser_type(int user_type) {
		this.user_type = user_type;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
