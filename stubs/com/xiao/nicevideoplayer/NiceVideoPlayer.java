// Stand-in for NiceVideoPlayer (com.xiao.nicevideoplayer, a video player; not served here): keeps the
// source and the playing and full-screen states, and shows its controller; it decodes and draws no video.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Map;

public class NiceVideoPlayer extends FrameLayout {

    public static final int TYPE_IJK = 111;
    public static final int TYPE_NATIVE = 222;

    private int mPlayerType = TYPE_IJK;
    private String mUrl;
    private Map<String, String> mHeaders;
    private NiceVideoPlayerController mController;
    private boolean mPlaying;
    private boolean mFullScreen;

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setPlayerType(int playerType) {
        // The type is only stored here, where the library uses it to choose between IjkPlayer and
        // the platform's MediaPlayer when playback starts.
        mPlayerType = playerType;
    }

    public void setUp(String url, Map<String, String> headers) {
        mUrl = url;
        mHeaders = headers;
    }

    public void setController(NiceVideoPlayerController controller) {
        removeView(mController);
        mController = controller;
        mController.setNiceVideoPlayer(this);
        addView(mController, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void start() {
        NiceVideoPlayerManager.instance().setCurrentNiceVideoPlayer(this);
        mPlaying = true;
        updateController();
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public String getUrl() {
        return mUrl;
    }

    public void enterFullScreen() {
        // Only the flag changes here, where the library also turns the activity to landscape and
        // moves the player into the activity's content view.
        mFullScreen = true;
        updateController();
    }

    public boolean isFullScreen() {
        return mFullScreen;
    }

    /**
     * Leaves full screen; returns whether it was in full screen.
     */
    public boolean exitFullScreen() {
        boolean was = mFullScreen;
        mFullScreen = false;
        updateController();
        return was;
    }

    public void release() {
        mPlaying = false;
        mFullScreen = false;
        updateController();
    }

    private void updateController() {
        if (mController != null) {
            mController.onStateChanged();
        }
    }
}
