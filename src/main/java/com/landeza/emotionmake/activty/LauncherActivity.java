/*
 * Splash screen that opens the main screen after a one-second delay. onCreate makes the window
 * full screen with no title before the base class builds the layout. initViews then starts
 * analytics and posts the delayed switch on a handler owned by this activity. onDestroy removes
 * any pending post and clears the splash container, and finish suppresses the exit animation.
 */
package com.landeza.emotionmake.activty;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.landeza.emotionmake.MainActivity;
import com.landeza.emotionmake.R;
import com.landeza.emotionmake.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class LauncherActivity extends BaseActivity {

  @BindView(R.id.splash_container)
  FrameLayout mSplashContainer;

  private void startMainActivity() {
    startActivity(new Intent(context, MainActivity.class));
    finish();
  }

  private void initAnalytics() {
    UMConfigure.init(this, "YOUR_UMENG_APPKEY",
        getString(R.string.channel), UMConfigure.DEVICE_TYPE_PHONE, "");
    MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
  }

  private void onSplashTimeout() {
    startMainActivity();
  }

  /**
   * Created during construction on the main thread, so its posts run on the UI thread; onDestroy
   * empties its queue.
   */
  private final Handler splashHandler = new Handler();

  private void scheduleSplash() {
    splashHandler.postDelayed(() -> onSplashTimeout(), 1000);
  }

  @Override
  protected void initViews() {
    // When the launch only brings an existing task to the front, the splash closes at once so the
    // running screens stay visible and the splash does not run again.
    if ((getIntent().getFlags()
        & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
        != 0) {
      finish();
      return;
    }
    initAnalytics();
    // The delayed post is removed in onDestroy, so leaving within the second opens no main screen.
    scheduleSplash();
  }

  @Override
  public void finish() {
    super.finish();
    // Passing 0 for both animations removes the transition when the splash closes.
    overridePendingTransition(0, 0);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Window features must be requested before content is added, so this comes before
    // super.onCreate.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);

    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onDestroy() {
    splashHandler.removeCallbacksAndMessages(null);
    if (mSplashContainer != null) {
      mSplashContainer.removeAllViews();
    }
    super.onDestroy();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_launcher;
  }
}
