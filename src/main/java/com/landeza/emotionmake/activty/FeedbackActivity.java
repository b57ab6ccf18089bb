/*
 * Feedback screen whose submit button only shows a thank-you toast and closes the activity;
 * nothing entered on the screen is read or sent. initViews sets the title and a back button.
 */
package com.landeza.emotionmake.activty;

import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.landeza.emotionmake.R;
import com.landeza.emotionmake.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class FeedbackActivity extends BaseActivity {
  @BindView(R.id.topbar)
  QMUITopBarLayout topBar;

  private void onBackClicked(View view) {
    finish();
  }

  @Override
  protected void initViews() {
    topBar.setTitle("问题反馈");
    topBar.addLeftBackImageButton().setOnClickListener(view -> onBackClicked(view));
  }

  /**
   * Wired by the generated binder, which wraps this method in a debouncing listener.
   */
  @OnClick({R.id.submit})
  public void onClick(View view) {
    Toast.makeText(this,"谢谢您的反馈",Toast.LENGTH_SHORT).show();
    finish();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_feedback;
  }
}
