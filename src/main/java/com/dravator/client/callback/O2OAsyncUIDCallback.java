package com.dravator.client.callback;

/**
 * 异步获取用户 id 的回调
 */
public interface O2OAsyncUIDCallback {
    /**
     * AbsClientFragment puts this id into its reply to the page's getUserId.
     */
    void setUserId(String userId);
}
