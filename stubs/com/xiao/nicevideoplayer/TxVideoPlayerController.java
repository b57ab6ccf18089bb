// Stand-in for NiceVideoPlayer (com.xiao.nicevideoplayer, not served here): the title, the player's
// state and a full-screen button.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TxVideoPlayerController extends NiceVideoPlayerController {

    private final TextView mTitle;
    private final TextView mState;

    public TxVideoPlayerController(Context context) {
        super(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        mTitle = text(context, column);
        mState = text(context, column);
        TextView fullScreen = text(context, column);
        fullScreen.setText("全屏");
        fullScreen.setBackgroundColor(Color.DKGRAY);
        fullScreen.setPadding(24, 8, 24, 8);
        fullScreen.setOnClickListener(v -> mNiceVideoPlayer.enterFullScreen());
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private static TextView text(Context context, LinearLayout parent) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        parent.addView(view);
        return view;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    @Override
    protected void onStateChanged() {
        if (mNiceVideoPlayer == null || mState == null) {
            return;
        }
        String url = mNiceVideoPlayer.getUrl();
        String name = url == null ? "" : url.substring(url.lastIndexOf('/') + 1);
        mState.setText((mNiceVideoPlayer.isPlaying() ? "播放中 " : "已暂停 ") + name
                + (mNiceVideoPlayer.isFullScreen() ? " (全屏)" : ""));
    }
}
