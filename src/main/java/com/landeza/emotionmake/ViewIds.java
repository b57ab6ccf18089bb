package com.landeza.emotionmake;

/**
 * The view ids the Kotlin screens look up with findViewById.
 */
public final class ViewIds {
    public static final int topbar_picker = R.id.topbar_picker;
    public static final int recycler_picker_media = R.id.recycler_picker_media;
    public static final int tv_picker_picture_sure = R.id.tv_picker_picture_sure;
    public static final int tv_picker_picture_count = R.id.tv_picker_picture_count;
    public static final int iv_picker_media = R.id.iv_picker_media;
    public static final int topbar_product = R.id.topbar_product;
    public static final int list = R.id.list;
}
