// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer, not served): the shared manager. It follows the
// player that started last: pause() pauses it when it plays, start() restarts only what pause()
// paused. Mute applies to every player as it starts and at once to the current one. The full-window
// state is read from the activity's content.
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.ArrayList;
import java.util.List;

public class GSYVideoManager {
    private static final GSYVideoManager INSTANCE = new GSYVideoManager();
    private StandardGSYVideoPlayer current;
    private boolean needMute;
    private boolean pausedHere;
    private List<VideoOptionModel> optionModelList = new ArrayList<>();

    public static GSYVideoManager instance() {
        return INSTANCE;
    }

    /** The player that starts now (called by the players). */
    public void setCurrent(StandardGSYVideoPlayer player) {
        current = player;
        pausedHere = false;
    }

    public boolean isPlaying() {
        return current != null && current.isPlaying();
    }

    public void pause() {
        if (isPlaying()) {
            current.onVideoPause();
            pausedHere = true;
        }
    }

    public void start() {
        if (pausedHere && current != null) {
            current.onVideoResume(false);
        }
        pausedHere = false;
    }

    public void stop() {
        if (current != null) {
            current.release();
        }
    }

    public boolean isNeedMute() {
        return needMute;
    }

    public void setNeedMute(boolean needMute) {
        this.needMute = needMute;
        if (current != null) {
            current.applyMute();
        }
    }

    public List<VideoOptionModel> getOptionModelList() {
        return optionModelList;
    }

    public void setOptionModelList(List<VideoOptionModel> optionModelList) {
        // The list is only kept, and no player here reads it, while the library hands these
        // options to its IJK player.
        this.optionModelList = optionModelList;
    }

    private static StandardGSYVideoPlayer fullWindowPlayer(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; content != null && i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof StandardGSYVideoPlayer && ((StandardGSYVideoPlayer) child).getFullWindowPlayer() != null) {
                return (StandardGSYVideoPlayer) child;
            }
        }
        return null;
    }

    public static boolean isFullState(Activity activity) {
        return fullWindowPlayer(activity) != null;
    }

    /** Takes a full-window player back to its place; false when none is full-window. */
    public static boolean backFromWindowFull(Activity activity) {
        StandardGSYVideoPlayer player = fullWindowPlayer(activity);
        if (player == null) {
            return false;
        }
        player.backFromFull();
        return true;
    }
}
