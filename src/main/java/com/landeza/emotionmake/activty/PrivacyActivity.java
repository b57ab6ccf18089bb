/*
 * Shows one of three bundled HTML documents in a WebView, chosen by the integer type extra that
 * launch sets. After each page finishes loading, the client calls two page functions with the
 * company name and app name strings. initViews installs the client before loading the page, so the
 * first load also gets these calls.
 */
package com.landeza.emotionmake.activty;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.landeza.emotionmake.R;
import com.landeza.emotionmake.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class PrivacyActivity extends BaseActivity {
  @BindView(R.id.webView)
  WebView webView;
  @BindView(R.id.topbar)
  QMUITopBarLayout topBar;

  private void onBackClicked(View view) {
    finish();
  }

  public static void launch(Context context, int type) {
    Intent intent = new Intent(context, PrivacyActivity.class);
    intent.putExtra("type", type);
    context.startActivity(intent);
  }

  @Override
  protected void initViews() {
    // A missing extra defaults to 0, which selects the privacy policy.
    int type = getIntent().getIntExtra("type", 0);
    // JavaScript must be on for the evaluateJavascript calls in onPageFinished to run the page
    // functions.
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // 设置公司名
        webView.evaluateJavascript("setCompany('" + getString(R.string.companyname) + "')",
            new ValueCallback<String>() {
              // Return values from the page scripts are ignored.
              @Override
              public void onReceiveValue(String s) {
              }
            });
        // 设置软件名
        webView.evaluateJavascript("textModify('" + getString(R.string.app_name) + "')",
            new ValueCallback<String>() {
              @Override
              public void onReceiveValue(String s) {
              }
            });
      }
    });
    // Type 0 selects the privacy policy and 2 the purchase notice; any other value, such as 1,
    // falls through to the user agreement.
    if (type == 0) {
      topBar.setTitle("隐私政策");
      webView.loadUrl("file:///android_asset/privacy_policy.html");
    } else if (type == 2) {
      topBar.setTitle("购买须知");
      webView.loadUrl("file:///android_asset/vip.html");
    } else {
      topBar.setTitle("用户协议");
      webView.loadUrl("file:///android_asset/user_agreement.html");
    }

    topBar.addLeftBackImageButton().setOnClickListener(view -> onBackClicked(view));
  }

  @Override
  protected int getLayoutId() {
    return R.layout.privacy_ui;
  }
}
