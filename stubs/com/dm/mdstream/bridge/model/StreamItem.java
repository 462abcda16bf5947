// Stand-in for the media-stream SDK com.dm.mdstream (not served): one item of a stream list.
package com.dm.mdstream.bridge.model;

public class StreamItem {
    public final String id;
    public final String title;
    public final String detailsH5Url;

    public StreamItem(String id, String title, String detailsH5Url) {
        this.id = id;
        this.title = title;
        this.detailsH5Url = detailsH5Url;
    }
}
