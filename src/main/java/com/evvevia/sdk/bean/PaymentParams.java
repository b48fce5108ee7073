/*
 * Mutable record of one purchase; GameSDK.pay hands it to SdkManager.pay, and later steps fill it
 * in. gameGoodsId and cpOrderId are set only by the constructor and have no setters. Every other
 * field starts null, or 0 for goodsPrice, until its setter runs. Being Serializable with only
 * String and float fields, it can travel whole in an intent or bundle.
 */
package com.evvevia.sdk.bean;

import java.io.Serializable;

/**
 * One purchase: what the game asks for, the order the server registered for it and, once paid, the
 * store's purchase data and signature.
 */
public class PaymentParams implements Serializable {
	private String gameGoodsId;
	/**
	 * The game's own order number, kept apart from orderId, which is set later.
	 */
	private String cpOrderId;
	private String uid;
	private String appId;
	private String serverId;
	private String serverName;
	private String roleId;
	private String roleName;
	private String userName;
	private String extData;
	private String priceInfo;
	private String commodityInfo;
	private String channelId;
	private String orderId;
	private String token;
	private String amount;
	private String currency;
	/**
	 * Stored as a float, so a price is approximate: 0.99f holds about 0.9900000095.
	 */
	private float goodsPrice;
	private String goodsPriceUnit;
	private String purchaseData;
	private String purchaseCode;

	/**
	 * Only the two ids the game fixes are taken here; a new object has null uid, appId, orderId
	 * and so on until they are set.
	 */
	public PaymentParams(String gameGoodsId, String cpOrderId) {
		this.gameGoodsId = gameGoodsId;
		this.cpOrderId = cpOrderId;
	}

	public String getGameGoodsId() {
		return gameGoodsId;
	}

	public String getCpOrderId() {
		return cpOrderId;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getExtData() {
		return extData;
	}

	public void setExtData(String extData) {
		this.extData = extData;
	}

	public String getPriceInfo() {
		return priceInfo;
	}

	public void setPriceInfo(String priceInfo) {
		this.priceInfo = priceInfo;
	}

	public String getCommodityInfo() {
		return commodityInfo;
	}

	public void setCommodityInfo(String commodityInfo) {
		this.commodityInfo = commodityInfo;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public float getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(float goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public String getGoodsPriceUnit() {
		return goodsPriceUnit;
	}

	public void setGoodsPriceUnit(String goodsPriceUnit) {
		this.goodsPriceUnit = goodsPriceUnit;
	}

	public String getPurchaseData() {
		return purchaseData;
	}

	public void setPurchaseData(String purchaseData) {
		this.purchaseData = purchaseData;
	}

	public String getPurchaseCode() {
		return purchaseCode;
	}

	public void setPurchaseCode(String purchaseCode) {
		this.purchaseCode = purchaseCode;
	}
}
