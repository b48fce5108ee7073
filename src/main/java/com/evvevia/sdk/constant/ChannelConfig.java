/*
 * Lazily created singleton holding the account channels that the init params' third list enables;
 * init rebuilds that list from scratch each time.
 */
package com.evvevia.sdk.constant;

import android.content.Context;

import com.evvevia.sdk.bean.AccountThirdBean;
import com.evvevia.sdk.core.SdkManager;

import java.util.ArrayList;

/**
 * The account channels that the init params enable, read once init has succeeded.
 */
public class ChannelConfig {
	private static ChannelConfig instance;
	private ArrayList<SDKChannelEnum.AccountChannel> accountChannels = new ArrayList<SDKChannelEnum.AccountChannel>();

	public static ChannelConfig getInstance() {
		if (instance == null) {
			instance = new ChannelConfig();
		}
		return instance;
	}

	public void init(Context context) {
		// Clearing first means a second init gives the same list, not duplicates.
		accountChannels.clear();
		AccountThirdBean[] thirds = SdkManager.getInstance().getAppInfo().getInitParams().getAccountThirdBeans();
		// A missing third list simply leaves no channels.
		if (thirds != null) {
			for (AccountThirdBean third : thirds) {
				SDKChannelEnum.AccountChannel channel = SDKChannelEnum.accountChannelFromCode(third.getChannel());
				// Codes that accountChannelFromCode does not recognise are skipped, e.g.
				// [{"channel":"10000"},{"channel":"x"}] keeps at most one channel.
				if (channel != null) {
					accountChannels.add(channel);
				}
			}
		}
	}
}
