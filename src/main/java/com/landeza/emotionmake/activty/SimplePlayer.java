/*
 * Plays a video from a URL in a NiceVideoPlayer and shows the title in both the top bar and the
 * player's controller. launch packs the title and url extras. initViews reads url into a field
 * before calling initPlayer, which passes it to setUp and then starts playback. Back first leaves
 * full screen, and onDestroy releases the player through its manager.
 */
package com.landeza.emotionmake.activty;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import butterknife.BindView;

import com.landeza.emotionmake.R;
import com.landeza.emotionmake.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;
import com.xiao.nicevideoplayer.TxVideoPlayerController;

public class SimplePlayer extends BaseActivity {
    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    @BindView(R.id.video_player)
    NiceVideoPlayer videoPlayer;

    /**
     * Must be set before initPlayer runs, since setUp reads it.
     */
    private String url;

    private void initPlayer() {
        String title = getIntent().getStringExtra("title");
        topBar.setTitle(title);
        videoPlayer.setPlayerType(NiceVideoPlayer.TYPE_NATIVE);
        // The null second argument sends no extra request headers.
        videoPlayer.setUp(url, null);
        TxVideoPlayerController controller = new TxVideoPlayerController(this);
        controller.setTitle(title);
        videoPlayer.setController(controller);
        videoPlayer.start();
    }

    private void onBackClicked(View view) {
        finish();
    }

    public static void launch(Context context, String title, String url) {
        Intent intent = new Intent(context, SimplePlayer.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void doOnBackPressed() {
        // In full screen the first back press only leaves full screen, and a second one goes to
        // the base back handling.
        if (videoPlayer != null && videoPlayer.isFullScreen()) {
            videoPlayer.exitFullScreen();
            return;
        }
        super.doOnBackPressed();
    }

    @Override
    protected void initViews() {
        url = getIntent().getStringExtra("url");
        topBar.addLeftBackImageButton().setOnClickListener(view -> onBackClicked(view));
        initPlayer();
    }

    @Override
    protected void onDestroy() {
        // Releases the player the manager tracks as current, so playback stops once this screen is
        // destroyed.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_simple_play;
    }
}
