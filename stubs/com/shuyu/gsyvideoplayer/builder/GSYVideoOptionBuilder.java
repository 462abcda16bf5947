// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer, not served): the options build() hands to a player.
// The source, headers, looping, speed, start position, landscape lock and callback take effect;
// the others are kept on the player.
package com.shuyu.gsyvideoplayer.builder;

import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.HashMap;
import java.util.Map;

public class GSYVideoOptionBuilder {
    private final Map<String, Object> options = new HashMap<>();
    private String url = "";
    private Map<String, String> headers;
    private boolean looping;
    private float speed = 1f;
    private long seekOnStart;
    private boolean lockLand;
    private GSYSampleCallBack callBack;

    private GSYVideoOptionBuilder option(String name, Object value) {
        options.put(name, value);
        return this;
    }

    public GSYVideoOptionBuilder setSeekOnStart(int seekOnStart) {
        this.seekOnStart = seekOnStart;
        return this;
    }

    public GSYVideoOptionBuilder setIsTouchWiget(boolean isTouchWiget) {
        return option("isTouchWiget", isTouchWiget);
    }

    public GSYVideoOptionBuilder setRotateViewAuto(boolean rotateViewAuto) {
        return option("rotateViewAuto", rotateViewAuto);
    }

    public GSYVideoOptionBuilder setLockLand(boolean lockLand) {
        this.lockLand = lockLand;
        return this;
    }

    public GSYVideoOptionBuilder setAutoFullWithSize(boolean autoFullWithSize) {
        return option("autoFullWithSize", autoFullWithSize);
    }

    public GSYVideoOptionBuilder setNeedLockFull(boolean needLockFull) {
        return option("needLockFull", needLockFull);
    }

    public GSYVideoOptionBuilder setShowFullAnimation(boolean showFullAnimation) {
        return option("showFullAnimation", showFullAnimation);
    }

    public GSYVideoOptionBuilder setReleaseWhenLossAudio(boolean releaseWhenLossAudio) {
        return option("releaseWhenLossAudio", releaseWhenLossAudio);
    }

    public GSYVideoOptionBuilder setCacheWithPlay(boolean cacheWithPlay) {
        return option("cacheWithPlay", cacheWithPlay);
    }

    public GSYVideoOptionBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public GSYVideoOptionBuilder setMapHeadData(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public GSYVideoOptionBuilder setSpeed(float speed) {
        this.speed = speed;
        return this;
    }

    public GSYVideoOptionBuilder setLooping(boolean looping) {
        this.looping = looping;
        return this;
    }

    public GSYVideoOptionBuilder setVideoAllCallBack(GSYSampleCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    public void build(StandardGSYVideoPlayer player) {
        player.setUp(url, headers, looping, speed, seekOnStart, lockLand, callBack, options);
    }
}
