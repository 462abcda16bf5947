// Stand-in for the media-stream SDK com.dm.mdstream (not served): the stream lists. It serves only the
// items put into it by a test's own putItems call (none: an empty page), sliced by
// offset and limit; the page reaches the callback on the main thread.
package com.dm.mdstream.internal;

import android.os.Handler;
import android.os.Looper;

import com.dm.mdstream.bridge.callback.StreamListCallback;
import com.dm.mdstream.bridge.model.StreamItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediumReporter {
    private static final MediumReporter INSTANCE = new MediumReporter();
    private final ServiceProvider serviceProvider = new ServiceProvider();

    public static MediumReporter getInstance() {
        return INSTANCE;
    }

    public ServiceProvider getServiceProvider() {
        return serviceProvider;
    }

    public static class ServiceProvider {
        private final Map<String, List<StreamItem>> lists = new HashMap<>();
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        /** The items of a stream list (not an SDK member: a test's own call puts them in). */
        public void putItems(String key, List<StreamItem> items) {
            lists.put(key, new ArrayList<>(items));
        }

        /**
         * @param flag 0 for a pull-down refresh, 1 for the next page
         */
        public void streamingListData(String key, int flag, int limit, int offset, StreamListCallback callback) {
            List<StreamItem> items = lists.containsKey(key) ? lists.get(key) : Collections.emptyList();
            List<StreamItem> page = new ArrayList<>(items.subList(Math.min(offset, items.size()), Math.min(offset + limit, items.size())));
            mainHandler.post(() -> callback.onSuccess(page));
        }
    }
}
