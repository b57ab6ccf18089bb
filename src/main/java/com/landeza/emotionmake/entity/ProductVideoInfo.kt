/*
 * LitePal-backed record describing one produced video or gif, stored as a row when save() is
 * called on it.
 */
package com.landeza.emotionmake.entity

import org.litepal.crud.LitePalSupport

class ProductVideoInfo : LitePalSupport() {
    /** 是不是视频文件 */
    var isVideo = false
    /** 视频或gif的时长 */
    var duration = 0
    /** 视频或gif的大小 */
    var size : Long = 0
    /** 视频或gif的名称 */
    var title = ""
    /** 视频或gif的路径 */
    var path = ""
    /** 视频或gif的制作日期 */
    var dateStr = ""
}
