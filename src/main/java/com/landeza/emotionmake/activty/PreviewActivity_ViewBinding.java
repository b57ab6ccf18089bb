/*
 * Binds PreviewActivity's top bar and GIF image view from the given view tree and sets them to
 * null on unbind. Each required lookup throws if the id is missing or the view has the wrong type,
 * so the layout must define both views.
 */
package com.landeza.emotionmake.activty;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.landeza.emotionmake.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class PreviewActivity_ViewBinding implements Unbinder {
    private PreviewActivity target;

    public PreviewActivity_ViewBinding(PreviewActivity activity, View view) {
        target = activity;
        activity.topBar = Utils.findRequiredViewAsType(view, R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);
        activity.image_gif = Utils.findRequiredViewAsType(view, R.id.image_gif, "field 'image_gif'", ImageView.class);
    }

    @Override
    public void unbind() {
        target.topBar = null;
        target.image_gif = null;
        target = null;
    }
}
