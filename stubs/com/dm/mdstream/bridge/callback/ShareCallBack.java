// Stand-in for the media-stream SDK com.dm.mdstream (not served): a share the user asked for.
package com.dm.mdstream.bridge.callback;

import com.dm.mdstream.bridge.model.ShareChannel;

public interface ShareCallBack {
    void onShare(ShareChannel channel, String title, String url);
}
