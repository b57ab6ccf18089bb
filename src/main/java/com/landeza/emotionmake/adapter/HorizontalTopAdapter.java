/*
 * Binds each string as an image source for a row inflated from item_horizontal_top, with Glide
 * loading it into the iv view; the constructor passes no data, so items are supplied afterwards.
 */
package com.landeza.emotionmake.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.landeza.emotionmake.R;

public class HorizontalTopAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public HorizontalTopAdapter() {
        super(R.layout.item_horizontal_top);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        ImageView img = helper.getView(R.id.iv);
        Glide.with(getContext()).load(item).into(img);
    }
}
