/*
 * Lists every saved product record, newest first, in a single-column list, and opens each one in a
 * viewer chosen by its kind. Records come from LitePal ordered by id descending, so entries saved
 * last by PickerMediaActivity appear at the top. Video entries open in SimplePlayer with their
 * title and path, all others in PreviewActivity.
 */
package com.landeza.emotionmake.activty

import android.media.MediaPlayer
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.landeza.emotionmake.R
import com.landeza.emotionmake.adapter.ProductAdapter
import com.landeza.emotionmake.base.BaseActivity
import com.landeza.emotionmake.decoration.GridSpacingDecoration
import com.landeza.emotionmake.entity.ProductVideoInfo
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import org.litepal.LitePal

/**
 * 用户GIF和视频列表
 */
class ProductActivity : BaseActivity() {

    private lateinit var adapter: ProductAdapter

    override fun getLayoutId(): Int = R.layout.activity_product

    /**
     * A MediaPlayer created with the activity and released in onDestroy after the base class
     * teardown.
     */
    private val player: MediaPlayer = MediaPlayer()

    override fun initViews() {
        findViewById<QMUITopBarLayout>(R.id.topbar_product).addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<QMUITopBarLayout>(R.id.topbar_product).setTitle("我的作品")

        adapter = ProductAdapter()
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                baseAdapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // Positions follow the adapter's list, so getItem returns the record in the
                // query's newest-first order.
                val info = adapter.getItem(position)
                if (info.isVideo) {
                    SimplePlayer.launch(activity, info.title, info.path)
                } else {
                    PreviewActivity.launch(activity, info.path)
                }
            }

        })

        findViewById<RecyclerView>(R.id.list).layoutManager = GridLayoutManager(activity, 1)
        // One column with 12 dp spacing in both directions, converted to pixels for the current
        // display.
        findViewById<RecyclerView>(R.id.list).addItemDecoration(
            GridSpacingDecoration(1, QMUIDisplayHelper.dp2px(activity, 12), QMUIDisplayHelper.dp2px(activity, 12))
        )
        findViewById<RecyclerView>(R.id.list).adapter = adapter

        // "id desc" puts the newest saved record first; the query runs once, synchronously, during
        // initViews.
        adapter.setList(LitePal.order("id desc").find(ProductVideoInfo::class.java))

    }


    override fun onDestroy() {
        super.onDestroy()
        player.release()
    }
}
