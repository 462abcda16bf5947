/*
 * Holds the redirect field of a page's login message; AbsClientFragment fills it with Gson.
 */
package com.dravator.client.auto;

/**
 * 页面 login 的参数：登录后要打开的地址
 */
public class AutoLoginParams {
	private String ryredirect;

	public String getRyredirect() {
		return ryredirect;
	}
}
