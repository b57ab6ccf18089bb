/*
 * Binds FeedbackActivity's top bar field and attaches a click listener to the submit view that
 * forwards to the activity's onClick. The submit view is kept in a field so that unbind can detach
 * its listener before dropping references.
 */
package com.landeza.emotionmake.activty;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.landeza.emotionmake.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class FeedbackActivity_ViewBinding implements Unbinder {
  private FeedbackActivity target;
  private View submit;
  public FeedbackActivity_ViewBinding(FeedbackActivity feedbackActivity, View view) {
    target = feedbackActivity;
    feedbackActivity.topBar = Utils.findRequiredViewAsType(view, R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);
    View submit = Utils.findRequiredView(view, R.id.submit, "method 'onClick'");
    this.submit = submit;
    // DebouncingOnClickListener ignores clicks that come in quick succession, so a double tap
    // calls onClick only once.
    submit.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        feedbackActivity.onClick(view);
      }
    });
  }

  @Override
  public void unbind() {
    target.topBar = null;
    // Detaching the listener stops the anonymous class from holding on to the activity after
    // unbind.
    submit.setOnClickListener(null);
    submit = null;
    target = null;
  }
}
