package com.dravator.client.auto;

import java.util.HashMap;

/**
 * 积分兑换核销参数
 */
public class ExchangeIntegralGoodsParam {
	private String appId;
	private String orderId;
	private String mobile;
	private String appKey;
	private String appSecret;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}

	/**
	 * 已设置（非 null）的参数，以字段名为键
	 */
	public HashMap<String, String> getMapNotNull() {
		// Follows the same rule as ExchangeEntryParam: unset fields are left out and empty strings
		// kept. orderId takes the place of entryId.
		HashMap<String, String> map = new HashMap<>();
		ExchangeEntryParam.putNotNull(map, "appId", appId);
		ExchangeEntryParam.putNotNull(map, "orderId", orderId);
		ExchangeEntryParam.putNotNull(map, "mobile", mobile);
		ExchangeEntryParam.putNotNull(map, "appKey", appKey);
		ExchangeEntryParam.putNotNull(map, "appSecret", appSecret);
		return map;
	}
}
