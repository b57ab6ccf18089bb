/*
 * Shows MediaModel items as a selectable grid, keeping the chosen items in a list shared with the
 * caller. Each bind sets the cell height, thumbnail, check state and duration, then attaches a
 * click handler that calls onItemClick. That method toggles the item in selectedList up to
 * maxSelect, notifies the SelectionListener and rebinds only that row, so convert redraws its
 * check.
 */
package com.landeza.emotionmake.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.landeza.emotionmake.R;
import com.landeza.emotionmake.entity.MediaModel;
import com.landeza.emotionmake.util.DensityUtil;
import com.landeza.emotionmake.util.MediaLoader;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.ArrayList;
import java.util.List;

public class SelectMediaAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {

    private int itemHeight = 0;

    /**
     * When the constructor is given a list, this field is that same object, so items already in it
     * start out selected and changes made here show up in the caller's list.
     */
    private final ArrayList<MediaModel> selectedList;
    private int maxSelect = 9;
    private SelectionListener listener;

    public SelectMediaAdapter(List<MediaModel> data, ArrayList<MediaModel> selections) {
        super(R.layout.item_picker_media, data);

        if (selections != null) {
            selectedList = selections;
        } else {
            selectedList = new ArrayList<>();
        }
    }
    private void onItemClick(MediaModel item, View view) {

        // Membership rests on contains and remove, so it depends on how MediaModel defines
        // equality.
        boolean isSelected = selectedList.contains(item);

        if (isSelected) {
            selectedList.remove(item);
        } else if (selectedList.size() >= maxSelect) {
            // 没有监听时仍刷新当前项
            if (listener != null) {
                listener.onMaxReached();
                return;
            }
        } else {
            selectedList.add(item);
        }

        if (listener != null) listener.onSelectionChanged(selectedList.size());
        notifyItemChanged(getItemPosition(item));
    }



    @Override
    protected void convert(BaseViewHolder helper, MediaModel item) {
        if (itemHeight == 0){
            itemHeight = (QMUIDisplayHelper.getScreenWidth(getContext()) - DensityUtil.dp2px(getContext(), 24.0F))/3;
        }

        ImageView img = helper.getView(R.id.iv_item1);
        img.getLayoutParams().height = itemHeight;
        Glide.with(getContext()).load(item.getPath()).placeholder(R.mipmap.iv_audio_large).into(img);


        ImageView check = helper.getView(R.id.iv_item2);
        // The check drawable gets level 2 for a selected cell and level 1 otherwise.
        if (selectedList.contains(item)) {//设置选中效果
            check.getDrawable().setLevel(2);
        } else {
            check.getDrawable().setLevel(1);
        }

        if (item.getDuration() == 0) {
            helper.setVisible(R.id.tv_item1, false);
        } else {
            helper.setVisible(R.id.tv_item1, true);
            helper.setText(R.id.tv_item1, MediaLoader.formatDuration(item.getDuration()));
        }

        // The listener is set again on every bind, so the captured item always matches the row's
        // current data after recycling.
        helper.itemView.setOnClickListener(v -> onItemClick(item, v));
    }


    // 获取选中列表
    public ArrayList<MediaModel> getSelectedList() {
        // Returns the live list rather than a copy, so callers see later toggles.
        return selectedList;
    }

    // 获取最大选择数（对外开放）
    public int getMaxSelect() {
        return maxSelect;
    }


    // 回调接口
    public interface SelectionListener {
        void onSelectionChanged(int currentCount);
        void onMaxReached();
    }

    // Setter
    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }
    public void setMaxSelect(int maxSelect) {
        // Lowering the limit keeps items already selected; it only blocks adding while the size is
        // at or above the new value.
        this.maxSelect = maxSelect;
    }
}
