// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer, not served): the player view. Playback is handed
// to android.media.MediaPlayer, drawn on a TextureView. It has a top bar (back button, title), a
// bottom bar (start / pause, time, full-window button) that a tap on the video shows and hides, and a
// full-window mode that moves the player over the activity's content (landscape when locked).
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;

import java.util.Locale;
import java.util.Map;

public class StandardGSYVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSE = 3;
    public static final int STATE_COMPLETE = 4;
    public static final int STATE_ERROR = 5;

    protected int state = STATE_IDLE;
    protected MediaPlayer mediaPlayer;
    protected final LinearLayout topContainer;
    protected final ImageView backButton;
    protected final TextView titleTextView;
    protected final LinearLayout bottomContainer;
    protected final TextView startButton;
    protected final TextView timeTextView;
    protected final TextView fullscreenButton;
    protected String url = "";
    protected Map<String, String> headers;
    protected boolean looping;
    protected float speed = 1f;
    protected long seekOnStart;
    protected boolean lockLand;
    protected GSYSampleCallBack callBack = new GSYSampleCallBack();
    protected Map<String, Object> options;
    private Surface surface;
    private ViewGroup normalParent;
    private int normalIndex;
    private ViewGroup.LayoutParams normalParams;
    private int normalOrientation;
    private boolean fullWindow;
    private boolean sharedManager = true;
    private final Runnable timeUpdater = new Runnable() {
        @Override
        public void run() {
            showTime();
            if (state == STATE_PLAYING) {
                postDelayed(this, 1000);
            }
        }
    };

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setOnClickListener(v -> onClickUiToggle(null));

        int bar = dp(40);
        topContainer = new LinearLayout(context);
        topContainer.setGravity(Gravity.CENTER_VERTICAL);
        topContainer.setBackgroundColor(0x66000000);
        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_media_previous);
        topContainer.addView(backButton, bar, bar);
        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        topContainer.addView(titleTextView);
        addView(topContainer, new LayoutParams(LayoutParams.MATCH_PARENT, bar, Gravity.TOP));

        bottomContainer = new LinearLayout(context);
        bottomContainer.setGravity(Gravity.CENTER_VERTICAL);
        bottomContainer.setBackgroundColor(0x66000000);
        startButton = button("播放");
        startButton.setOnClickListener(v -> clickStartIcon());
        timeTextView = button("00:00 / 00:00");
        timeTextView.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        fullscreenButton = button("全屏");
        fullscreenButton.setOnClickListener(v -> startWindowFullscreen(getContext(), true, true));
        bottomContainer.addView(startButton);
        bottomContainer.addView(timeTextView);
        bottomContainer.addView(fullscreenButton);
        addView(bottomContainer, new LayoutParams(LayoutParams.MATCH_PARENT, bar, Gravity.BOTTOM));
    }

    protected int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A control of the bottom bar: a word in white. */
    protected TextView button(String text) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        button.setPadding(dp(10), 0, dp(10), 0);
        return button;
    }

    /** The options of GSYVideoOptionBuilder.build. */
    public void setUp(String url, Map<String, String> headers, boolean looping, float speed, long seekOnStart,
                      boolean lockLand, GSYSampleCallBack callBack, Map<String, Object> options) {
        this.url = url;
        this.headers = headers;
        this.looping = looping;
        this.speed = speed;
        this.seekOnStart = seekOnStart;
        this.lockLand = lockLand;
        this.callBack = callBack != null ? callBack : new GSYSampleCallBack();
        this.options = options;
    }

    /** Whether GSYVideoManager follows this player; false for a player another manager keeps. */
    public void setSharedManager(boolean sharedManager) {
        this.sharedManager = sharedManager;
    }

    /** Plays the source from the start (or the start position), after preparing it. */
    public void startPlayLogic() {
        releaseMedia();
        if (sharedManager) {
            GSYVideoManager.instance().setCurrent(this);
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> onPrepared());
        mediaPlayer.setOnCompletionListener(mp -> {
            if (!looping) {
                setState(STATE_COMPLETE);
                callBack.onAutoComplete(url);
            }
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            setState(STATE_ERROR);
            callBack.onPlayError(url, what, extra);
            return true;
        });
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                onBufferingStart();
            }
            return false;
        });
        try {
            if (headers != null && !headers.isEmpty()) {
                mediaPlayer.setDataSource(getContext(), Uri.parse(url), headers);
            } else {
                mediaPlayer.setDataSource(url);
            }
            mediaPlayer.setLooping(looping);
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            setState(STATE_PREPARING);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            setState(STATE_ERROR);
            callBack.onPlayError(url, e);
        }
    }

    private void onPrepared() {
        if (seekOnStart > 0) {
            mediaPlayer.seekTo((int) seekOnStart);
        }
        applyMute();
        mediaPlayer.start();
        setState(STATE_PLAYING);
        applySpeed();
        // The callback gets only the URL here, while GSYVideoPlayer also passes the title and the
        // player itself.
        callBack.onPrepared(url);
    }

    /** MediaPlayer began buffering; nothing to do here. */
    protected void onBufferingStart() {
    }

    protected void setState(int state) {
        this.state = state;
        startButton.setText(state == STATE_PLAYING ? "暂停" : "播放");
        removeCallbacks(timeUpdater);
        timeUpdater.run();
    }

    private void showTime() {
        int duration = state == STATE_PLAYING || state == STATE_PAUSE ? mediaPlayer.getDuration() : 0;
        timeTextView.setText(time(getCurrentPosition()) + " / " + time(duration));
    }

    private static String time(int ms) {
        // The time is always minutes and seconds, with minutes going past 59: 3,725,000 ms gives
        // 62 and 5, so "62:05". GSYVideoPlayer adds an hour field, as in "1:02:05".
        return String.format(Locale.ROOT, "%02d:%02d", ms / 60000, ms / 1000 % 60);
    }

    /** The start button: start, pause or resume, with the matching callback. */
    public void clickStartIcon() {
        if (state == STATE_PLAYING) {
            onVideoPause();
            if (fullWindow) {
                callBack.onClickStopFullscreen(url);
            } else {
                callBack.onClickStop(url);
            }
        } else if (state == STATE_PAUSE) {
            onVideoResume(false);
            if (fullWindow) {
                callBack.onClickResumeFullscreen(url);
            } else {
                callBack.onClickResume(url);
            }
        } else if (state != STATE_PREPARING) {
            callBack.onClickStartIcon(url);
            startPlayLogic();
        }
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public void onVideoPause() {
        if (state == STATE_PLAYING) {
            mediaPlayer.pause();
            setState(STATE_PAUSE);
        }
    }

    /**
     * The seek argument is ignored here; GSYVideoPlayer seeks back to the saved position when it
     * is true.
     */
    public void onVideoResume(boolean seek) {
        if (state == STATE_PAUSE) {
            mediaPlayer.start();
            setState(STATE_PLAYING);
            applySpeed();
        }
    }

    public void seekTo(long position) {
        if (state == STATE_PLAYING || state == STATE_PAUSE || state == STATE_COMPLETE) {
            mediaPlayer.seekTo((int) position);
        } else {
            seekOnStart = position;
        }
    }

    public int getCurrentPosition() {
        return state == STATE_PLAYING || state == STATE_PAUSE ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getCurrentVideoWidth() {
        return mediaPlayer != null && state != STATE_ERROR ? mediaPlayer.getVideoWidth() : 0;
    }

    public int getCurrentVideoHeight() {
        return mediaPlayer != null && state != STATE_ERROR ? mediaPlayer.getVideoHeight() : 0;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        applySpeed();
    }

    /** Only while playing: a speed set on a paused player would start it. */
    private void applySpeed() {
        if (state == STATE_PLAYING) {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }

    /** The manager's mute, on this player's sound. */
    public void applyMute() {
        float volume = GSYVideoManager.instance().isNeedMute() ? 0f : 1f;
        if (mediaPlayer != null && state != STATE_ERROR) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public String getTitle() {
        return titleTextView.getText().toString();
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public LinearLayout getTopContainer() {
        return topContainer;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public TextView getFullscreenButton() {
        return fullscreenButton;
    }

    /** The player that shows now: this one, in its place or full-window. */
    public StandardGSYVideoPlayer getCurrentPlayer() {
        // This stub always returns itself. GSYVideoPlayer returns the full-window player when one
        // exists, because there that is a separate instance.
        return this;
    }

    public StandardGSYVideoPlayer getFullWindowPlayer() {
        return fullWindow ? this : null;
    }

    /** Shows or hides the top and bottom bars. */
    public void onClickUiToggle(MotionEvent e) {
        // The bars only change on a tap here; GSYVideoPlayer also hides them again after a delay.
        int visibility = bottomContainer.getVisibility() == VISIBLE ? INVISIBLE : VISIBLE;
        topContainer.setVisibility(visibility);
        bottomContainer.setVisibility(visibility);
    }

    /** Moves the player over the activity's content; a no-op when it already is. */
    public StandardGSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // This stub moves this same view over the content and returns it. GSYVideoPlayer builds a
        // new player for full window, adds it on top and returns that new one, leaving the
        // original in place.
        if (fullWindow || !(context instanceof Activity) || !(getParent() instanceof ViewGroup)) {
            return this;
        }
        Activity activity = (Activity) context;
        normalParent = (ViewGroup) getParent();
        normalIndex = normalParent.indexOfChild(this);
        normalParams = getLayoutParams();
        normalParent.removeView(this);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fullWindow = true;
        normalOrientation = activity.getRequestedOrientation();
        if (lockLand) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        callBack.onEnterFullscreen(url);
        return this;
    }

    /** Puts a full-window player back in its place. */
    public void backFromFull() {
        if (!fullWindow) {
            return;
        }
        ((ViewGroup) getParent()).removeView(this);
        normalParent.addView(this, normalIndex, normalParams);
        fullWindow = false;
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(normalOrientation);
        }
        callBack.onQuitFullscreen(url);
    }

    private void releaseMedia() {
        removeCallbacks(timeUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void release() {
        releaseMedia();
        setState(STATE_IDLE);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
