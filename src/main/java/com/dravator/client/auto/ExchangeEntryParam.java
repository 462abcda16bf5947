/*
 * Collects the fields of an entry-ticket exchange request through setters and turns them into a
 * string map. Fields never set stay null and are left out of the map.
 */
package com.dravator.client.auto;

import java.util.HashMap;

/**
 * 话题入场券核销参数
 */
public class ExchangeEntryParam {
	private String appId;
	private String entryId;
	private String appKey;
	private String appSecret;
	private String mobile;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setEntryId(String entryId) {
		this.entryId = entryId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * 已设置（非 null）的参数，以字段名为键
	 */
	public HashMap<String, String> getMapNotNull() {
		HashMap<String, String> map = new HashMap<>();
		putNotNull(map, "appId", appId);
		putNotNull(map, "entryId", entryId);
		putNotNull(map, "appKey", appKey);
		putNotNull(map, "appSecret", appSecret);
		putNotNull(map, "mobile", mobile);
		return map;
	}

	/**
	 * Only null is skipped; any non-null value, even a blank one, is put under its key.
	 */
	static void putNotNull(HashMap<String, String> map, String key, String value) {
		if (value != null) {
			map.put(key, value);
		}
	}
}
