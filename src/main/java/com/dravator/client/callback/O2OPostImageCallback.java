package com.dravator.client.callback;

/**
 * 分享图片的回调
 */
public interface O2OPostImageCallback {
}
