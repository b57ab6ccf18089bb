/*
 * Fills a grid of media cells from the MediaModel list given at construction. Each cell gets a
 * thumbnail loaded from the item's path, its name, a formatted duration and an optional tip label.
 */
package com.landeza.emotionmake.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.landeza.emotionmake.R;
import com.landeza.emotionmake.entity.MediaModel;
import com.landeza.emotionmake.util.DensityUtil;
import com.landeza.emotionmake.util.MediaLoader;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.List;

public class MediaAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {

    /**
     * Zero means not yet computed, and convert fills it on the first bind. For example, a 1080 px
     * screen with 65dp converting to 195 px gives (1080 - 195) / 3 = 295 by integer division.
     */
    private int itemHeight = 0;

    public MediaAdapter(List<MediaModel> data) {
        super(R.layout.item_compress_videos, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaModel item) {
        if (itemHeight == 0){
            // Cached after the first bind, so all cells share one height: a third of the value
            // from getScreenWidth minus 65dp.
            itemHeight = (QMUIDisplayHelper.getScreenWidth(getContext()) - DensityUtil.dp2px(getContext(), 65.0F))/3;
        }
        ImageView img = helper.getView(R.id.iv_item1);
        // The height is written into the existing layout params before Glide loads, so every
        // thumbnail takes the shared height whatever the image's own size.
        img.getLayoutParams().height = itemHeight;
        Glide.with(getContext()).load(item.getPath()).placeholder(R.mipmap.img_default).into(img);

        helper.setText(R.id.tv_item1, item.getName());
        helper.setText(R.id.tv_item2, MediaLoader.formatDuration(item.getDuration()));
        // Visibility is set in both branches because a recycled row may still carry the tip state
        // of an earlier item.
        if (TextUtils.isEmpty(item.getTip())){
            helper.setVisible(R.id.tv_item3, false);
        }else {
            helper.setVisible(R.id.tv_item3, true);
            helper.setText(R.id.tv_item3, item.getTip());
        }
    }
}
