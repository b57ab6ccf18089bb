/*
 * Static about screen: initViews titles the bound top bar, adds a back button that closes the
 * activity, and writes a fixed version label.
 */
package com.landeza.emotionmake.activty;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.landeza.emotionmake.R;
import com.landeza.emotionmake.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class AboutActivity extends BaseActivity {
  @BindView(R.id.topbar)
  QMUITopBarLayout topBar;
  @BindView(R.id.tvVersion)
  TextView tvVersion;

  /**
   * Closing the activity returns to whichever screen started it.
   */
  private void onBackClicked(View view) {
    finish();
  }

  @Override
  protected void initViews() {
    topBar.setTitle("关于我们");
    topBar.addLeftBackImageButton().setOnClickListener(view -> onBackClicked(view));
    tvVersion.setText("V1.0");
  }

  @Override
  protected int getLayoutId() {
    return R.layout.about_ui;
  }
}
