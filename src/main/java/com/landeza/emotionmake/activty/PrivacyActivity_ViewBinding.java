/*
 * Binds PrivacyActivity's WebView and top bar from the given view tree and clears both on unbind.
 * The lookups throw if either id is missing or has an unexpected view type.
 */
package com.landeza.emotionmake.activty;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.landeza.emotionmake.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class PrivacyActivity_ViewBinding implements Unbinder {
  private PrivacyActivity target;
  public PrivacyActivity_ViewBinding(PrivacyActivity privacyActivity, View view) {
    target = privacyActivity;
    privacyActivity.webView = Utils.findRequiredViewAsType(view, R.id.webView, "field 'webView'", WebView.class);
    privacyActivity.topBar = Utils.findRequiredViewAsType(view, R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);
  }

  @Override
  public void unbind() {
    target.webView = null;
    target.topBar = null;
    target = null;
  }
}
