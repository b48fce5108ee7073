/*
 * Getter-only holder for the parsed init answer, with no logic of its own.
 */
package com.evvevia.sdk.message;

import com.evvevia.sdk.bean.InitBean;

/**
 * The server's answer to init: errorCode 0 and the app's init params.
 */
public class InitMessgae {
	private int errorCode;
	private String errorMessage;
	private InitBean initBean;

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public InitBean getInitBean() {
		return initBean;
	}
}
