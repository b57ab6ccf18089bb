/*
 * Butter Knife binder for AboutActivity. The constructor looks up the top bar and version text
 * view in the given view tree and stores them in the activity's fields; unbind clears those fields
 * and the target reference.
 */
package com.landeza.emotionmake.activty;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.landeza.emotionmake.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;
  public AboutActivity_ViewBinding(AboutActivity aboutActivity, View view) {
    target = aboutActivity;
    // findRequiredViewAsType throws if the id is missing or the view has another type, so the
    // layout must contain both views.
    aboutActivity.topBar = Utils.findRequiredViewAsType(view, R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);
    aboutActivity.tvVersion = Utils.findRequiredViewAsType(view, R.id.tvVersion, "field 'tvVersion'", TextView.class);
  }

  @Override
  public void unbind() {
    target.topBar = null;
    target.tvVersion = null;
    target = null;
  }
}
