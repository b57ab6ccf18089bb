/*
 * Shows a GIF from a file path passed through launch and lets the user share that file. initViews
 * reads the path extra into a field and loads it with Glide as an animated GIF into the bound
 * image view. The share button later passes the same field to FileUtils.shareFile.
 */
package com.landeza.emotionmake.activty;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.landeza.emotionmake.R;
import com.landeza.emotionmake.base.BaseActivity;
import com.landeza.emotionmake.util.FileUtils;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class PreviewActivity extends BaseActivity {
    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    @BindView(R.id.image_gif)
    ImageView image_gif;

    /**
     * Set in initViews; null if the activity was started without the path extra.
     */
    private String path;

    private void onBackClicked(View view) {
        finish();
    }

    private void onShareClicked(View view) {
        FileUtils.shareFile(this, path);
    }

    /**
     * The extra key here must match the one initViews reads.
     */
    public static void launch(Context context, String path) {
        Intent intent = new Intent(context, PreviewActivity.class);
        intent.putExtra("path", path);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        topBar.setTitle("Gif预览");
        topBar.addLeftBackImageButton().setOnClickListener(view -> onBackClicked(view));
        topBar.addRightTextButton("分享", R.id.topbar_right_btn).
                setOnClickListener(view -> onShareClicked(view));
        path = getIntent().getStringExtra("path");
        // asGif makes Glide decode the source as an animated GIF, so a file that is not a GIF
        // fails to load instead of showing as a still image.
        RequestBuilder<GifDrawable> requestBuilder = Glide.with(this).asGif();
        requestBuilder.load(path);
        requestBuilder.into(image_gif);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_preview_ui;
    }
}
