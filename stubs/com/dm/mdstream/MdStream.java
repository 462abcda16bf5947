// Stand-in for the media-stream SDK com.dm.mdstream (not served): the SDK setup. It keeps what the
// builder was given; the detail page reaches the share callback through it.
package com.dm.mdstream;

import android.content.Context;

import com.dm.mdstream.bridge.callback.ShareCallBack;
import com.dm.mdstream.bridge.model.ShareChannel;

public class MdStream {
    private static MdStream instance;
    private final Builder builder;

    private MdStream(Builder builder) {
        this.builder = builder;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** The share callback of the last build, or null before any. */
    public static ShareCallBack getShareCallBack() {
        return instance == null ? null : instance.builder.shareCallBack;
    }

    public static class Builder {
        private Context context;
        private String userId;
        private boolean loggable;
        private String appKey;
        private Class<?> streamDetailsActivityClass;
        private ShareChannel[] shareChannels;
        private ShareCallBack shareCallBack;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder loggable(boolean loggable) {
            this.loggable = loggable;
            return this;
        }

        public Builder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder streamDetailsActivityClass(Class<?> streamDetailsActivityClass) {
            this.streamDetailsActivityClass = streamDetailsActivityClass;
            return this;
        }

        public Builder supportShareChannels(ShareChannel[] shareChannels) {
            this.shareChannels = shareChannels;
            return this;
        }

        public Builder shareCallBack(ShareCallBack shareCallBack) {
            this.shareCallBack = shareCallBack;
            return this;
        }

        public MdStream build() {
            instance = new MdStream(this);
            return instance;
        }
    }
}
