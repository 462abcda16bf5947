// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer, not served): the chosen player kernel, kept for all
// players created later.
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {
    private static Class<?> playManager = IjkPlayerManager.class;

    public static void setPlayManager(Class<?> playManager) {
        PlayerFactory.playManager = playManager;
    }
}
