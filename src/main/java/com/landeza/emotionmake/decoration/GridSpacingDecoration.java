/*
 * Spaces out the cells of a grid RecyclerView by computing offsets from each item's adapter
 * position. The horizontal gap is split evenly across columns, and every row except the first gets
 * a top gap.
 */
package com.landeza.emotionmake.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;    // 列数
    private int horizontalSpacing;      // 水平间隔
    private int verticalSpacing; // 垂直间隔

    /**
     * The arguments come in the order vertical spacing, then horizontal spacing, unlike the order
     * of the fields.
     */
    public GridSpacingDecoration(int spanCount, int verticalSpacing, int horizontalSpacing) {
        this.spanCount = spanCount;
        this.verticalSpacing = verticalSpacing;
        this.horizontalSpacing = horizontalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;

        // 水平方向间隔
        outRect.left = column * horizontalSpacing / spanCount;
        // With 3 columns and 30 px, columns 0, 1 and 2 get left/right offsets of 0/20, 10/10 and
        // 20/0. Every cell then gives up 20 px, and each gap between neighbours is 30 px.
        outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount;

        // 垂直方向间隔（仅非第一行设置）
        if (position >= spanCount) {
            outRect.top = verticalSpacing;
        }
    }
}
