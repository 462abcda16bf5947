// Stand-in for the media-stream SDK com.dm.mdstream (not served): the share channels.
package com.dm.mdstream.bridge.model;

public enum ShareChannel {
    QQ, QZONE, SINA_WEIBO, WECHAT_FRIEND, WECHAT_MOMENTS, DINGDING
}
