// Stand-in for the media-stream SDK com.dm.mdstream (not served): receives a page of a stream list.
package com.dm.mdstream.bridge.callback;

import com.dm.mdstream.bridge.model.StreamItem;

import java.util.List;

public interface StreamListCallback {
    void onSuccess(List<StreamItem> items);
}
