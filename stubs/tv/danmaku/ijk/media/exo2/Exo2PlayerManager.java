// Stand-in for GSYVideoPlayer's exo2 module (not served): names the ExoPlayer kernel. Every kernel
// plays through android.media.MediaPlayer here.
package tv.danmaku.ijk.media.exo2;

public class Exo2PlayerManager {
}
