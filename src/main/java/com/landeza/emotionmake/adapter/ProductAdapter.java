/*
 * Shows ProductVideoInfo entries as rows with a title, a formatted file size and a Glide thumbnail
 * loaded from the item's path; the duration label is shown and filled only for video items.
 */
package com.landeza.emotionmake.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.landeza.emotionmake.R;
import com.landeza.emotionmake.entity.ProductVideoInfo;
import com.landeza.emotionmake.util.FileUtils;
import com.landeza.emotionmake.util.MediaLoader;

public class ProductAdapter extends BaseQuickAdapter<ProductVideoInfo, BaseViewHolder> {

    public ProductAdapter() {
        super(R.layout.item_product);
    }

    @Override
    protected void convert(BaseViewHolder helper, ProductVideoInfo item) {
        helper.setText(R.id.title, item.getTitle());

        // Visibility follows isVideo on every bind, so a row recycled from a video does not keep
        // its duration label for a non-video item.
        helper.setVisible(R.id.tv_duration, item.isVideo());
        if (item.isVideo()){
            helper.setText(R.id.tv_duration, MediaLoader.formatDuration(item.getDuration()));
        }

        helper.setText(R.id.tvSize, FileUtils.formatFileSize(item.getSize()));

        ImageView img = helper.getView(R.id.iv);
        Glide.with(getContext()).load(item.getPath()).into(img);
    }
}
