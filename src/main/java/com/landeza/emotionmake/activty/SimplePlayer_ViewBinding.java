/*
 * Binds SimplePlayer's top bar and video player view from the given view tree and clears both
 * fields and the target on unbind. Each required lookup throws if the id is missing or the view
 * has the wrong type.
 */
package com.landeza.emotionmake.activty;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.landeza.emotionmake.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.xiao.nicevideoplayer.NiceVideoPlayer;

public class SimplePlayer_ViewBinding implements Unbinder {
  private SimplePlayer target;
  public SimplePlayer_ViewBinding(SimplePlayer simplePlayer, View view) {
    target = simplePlayer;
    simplePlayer.topBar = Utils.findRequiredViewAsType(view, R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);
    simplePlayer.videoPlayer = Utils.findRequiredViewAsType(view, R.id.video_player, "field 'videoPlayer'", NiceVideoPlayer.class);
  }

  @Override
  public void unbind() {
    target.topBar = null;
    target.videoPlayer = null;
    target = null;
  }
}
