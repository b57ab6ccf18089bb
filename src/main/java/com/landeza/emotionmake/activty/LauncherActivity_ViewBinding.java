/*
 * Binds LauncherActivity's splash container and clears it on unbind; the lookup throws if the
 * layout lacks that id or the view is not a FrameLayout.
 */
package com.landeza.emotionmake.activty;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.landeza.emotionmake.R;

public class LauncherActivity_ViewBinding implements Unbinder {
  private LauncherActivity target;
  public LauncherActivity_ViewBinding(LauncherActivity launcherActivity, View view) {
    target = launcherActivity;
    launcherActivity.mSplashContainer = Utils.findRequiredViewAsType(view, R.id.splash_container, "field 'mSplashContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    target.mSplashContainer = null;
    target = null;
  }
}
