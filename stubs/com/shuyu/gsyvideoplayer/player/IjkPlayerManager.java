// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer, not served): names the ijk player kernel. Every kernel
// plays through android.media.MediaPlayer here.
package com.shuyu.gsyvideoplayer.player;

public class IjkPlayerManager {
}
