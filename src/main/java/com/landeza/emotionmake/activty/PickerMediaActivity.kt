/*
 * Lets the user pick media from the device and turns the pick into a saved product, in the mode
 * passed as the "flag" extra. Mode 1 loads videos and converts one to a GIF. Mode 2 loads images
 * and encodes them into a GIF. Mode 3 copies images into a temp folder and has FFmpeg build an MP4
 * from them. Loading and GIF encoding run on new threads and post back with runOnUiThread. Each
 * successful path saves a ProductVideoInfo record, opens ProductActivity and finishes; the adapter
 * is assigned in initViews, so everything after it relies on initViews having run.
 */
package com.landeza.emotionmake.activty

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.landeza.emotionmake.App
import com.landeza.emotionmake.R
import com.landeza.emotionmake.adapter.SelectMediaAdapter
import com.landeza.emotionmake.base.BaseActivity
import com.landeza.emotionmake.entity.MediaModel
import com.landeza.emotionmake.entity.ProductVideoInfo
import com.landeza.emotionmake.util.FileUtils
import com.landeza.emotionmake.util.MediaLoader
import com.landeza.emotionmake.util.VideoInfoExtractor
import com.landeza.emotionmake.util.VideoTranscoder
import com.landeza.emotionmake.gif.GifCompressCallback
import com.landeza.emotionmake.gif.GifCompressor
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.wdl.gifmaker.GifTransform
import org.jetbrains.anko.startActivity
import video.ffmpeg.core.task.FFmpegCommandListener
import video.ffmpeg.core.task.FFmpegCommandTask
import java.io.File
import java.io.IOException

/**
 * 从系统中选取图片或者视频，然后转成GIF，或者合成视频
 */
class PickerMediaActivity : BaseActivity(), SelectMediaAdapter.SelectionListener {

    /**
     * Selection mode read from the "flag" extra; 0 is the default and means no mode was given,
     * which makes initViews finish the screen.
     */
    private var mode: Int = 0

    /**
     * Holds the loaded media list and the current selection; assigned only by setupAdapter inside
     * initViews.
     */
    private lateinit var adapter: SelectMediaAdapter

    /**
     * GIF encoder for the current run; createGif and createGifFromVideo each replace it with one
     * writing to its own timestamped file.
     */
    private lateinit var transform: GifTransform

    override fun getLayoutId(): Int = R.layout.activity_picker_media

    override fun useLightStatusBar(): Boolean = true

    override fun initViews() {
        findViewById<QMUITopBarLayout>(R.id.topbar_picker).setTitle("相册")
        findViewById<QMUITopBarLayout>(R.id.topbar_picker).addLeftBackImageButton().setOnClickListener { finish() }
        // Passing mode (still 0) as the default means a missing extra ends up in the early finish
        // below.
        mode = intent.getIntExtra("flag", mode)
        if (mode == 0) {
            finish()
            // The return matters: no when branch below matches 0, so adapter would stay unassigned
            // and the loading callback's adapter.setList would throw.
            return
        }

        // Three-column grid; the next statement turns off change animations, so a selection change
        // redraws an item without the default change animation.
        findViewById<RecyclerView>(R.id.recycler_picker_media).layoutManager = GridLayoutManager(this, 3)
        (findViewById<RecyclerView>(R.id.recycler_picker_media).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        // Every mode gets a fresh adapter with no preselection; only mode 1 caps the pick at one
        // item, matching startCreate, which converts just selectedList[0].
        when (mode) {
            1-> {
                setupAdapter(null)
                adapter.maxSelect = 1
            }
            2 -> {
                setupAdapter(null)
            }
            3 -> {
                setupAdapter(null)
            }
        }

        // The confirm button dispatches by mode through startCreate; its enabled state is set by
        // onSelectionChanged.
        findViewById<TextView>(R.id.tv_picker_picture_sure).setOnClickListener {
            startCreate()
        }

        loadMediaList()
    }

    /**
     * Adapter callback on every change of the selection count: above 0 shows the badge with the
     * number and enables confirm, 0 hides the badge and disables it.
     */
    override fun onSelectionChanged(count: Int) {
        if (count > 0) {
            findViewById<TextView>(R.id.tv_picker_picture_count).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_picker_picture_count).text = count.toString()
            findViewById<TextView>(R.id.tv_picker_picture_sure).isEnabled = true
            findViewById<TextView>(R.id.tv_picker_picture_sure).text = "已完成"
        } else {
            findViewById<TextView>(R.id.tv_picker_picture_count).visibility = View.GONE
            findViewById<TextView>(R.id.tv_picker_picture_sure).isEnabled = false
            findViewById<TextView>(R.id.tv_picker_picture_sure).text = "请选择"
        }
    }

    /**
     * Adapter callback when a pick would exceed maxSelect; the toast repeats the current limit,
     * e.g. 1 in mode 1.
     */
    override fun onMaxReached() {
        val tip: String
        if (mode == 1 || mode == 2 || mode == 3) {
            tip = "最多${adapter.maxSelect}个视频！"
        } else {
            tip = "最多${adapter.maxSelect}个音频！"
        }
        Toast.makeText(this, tip, Toast.LENGTH_LONG).show()
    }


    /**
     * Builds an adapter with an empty list and the given preselection (null in every call here),
     * registers this activity as its listener and attaches it to the grid.
     */
    private fun setupAdapter(selections: ArrayList<MediaModel>?) {
        adapter = SelectMediaAdapter(ArrayList(), selections)
        adapter.setListener(this)
        findViewById<RecyclerView>(R.id.recycler_picker_media).adapter = adapter
    }

    /**
     * Shows the placeholder image only when the adapter holds no items, e.g. after the loader
     * returns an empty list.
     */
    private fun updateEmptyView() {
        val hasData = adapter.itemCount > 0
        findViewById<ImageView>(R.id.iv_picker_media).visibility = if (hasData) View.GONE else View.VISIBLE
    }


    /**
     * Runs the loader on a new thread; its callback hops back to the UI thread because the dialog
     * and adapter must be touched there. Mode 1 loads videos, every other mode loads images.
     */
    private fun loadMediaList() {
        showLoadingDialog("")
        Thread {
            if (mode == 1) {
                MediaLoader.loadVideos(this, object : MediaLoader.MediaLoadCallback {
                    override fun onMediaLoaded(mediaList: ArrayList<MediaModel>?) {
                        runOnUiThread {
                            dismissLoadingDialog()
                            adapter.setList(mediaList)
                            updateEmptyView()
                        }
                    }
                })
            } else {
                MediaLoader.loadImages(this, object : MediaLoader.MediaLoadCallback {
                    override fun onMediaLoaded(mediaList: ArrayList<MediaModel>?) {
                        runOnUiThread {
                            dismissLoadingDialog()
                            adapter.setList(mediaList)
                            updateEmptyView()
                        }
                    }
                })
            }
        }.start()
    }

    /**
     * 开始创建GIF或视频
     * 1：视频转GIF
     * 2：创建GIF
     * 3：创建视频
     */
    private fun startCreate() {
        // Values other than 1, 2 or 3 fall through without effect.
        when (mode) {
            1->{
                // Mode 1 allows one selection, so the first entry is the video; its duration
                // becomes the Long end bound for the conversion.
                val videoEntity = adapter.selectedList[0]
                createGifFromVideo(videoEntity.path, videoEntity.duration.toLong())
            }
            2->{
                createGif()
            }
            3 -> {
                saveImagesAsJpgs()
            }
        }
    }

    //复制并重命名图片，以便后续处理
    private fun saveImagesAsJpgs() {
        // The two-picture minimum is checked here, because the confirm button is already enabled
        // after a single pick.
        if (adapter.selectedList.size < 2) {
            Toast.makeText(this, "最少需要2张图片才能转视频哦~", Toast.LENGTH_LONG).show()
            return
        }
        // The temp directory is created before copying, because each copy writes straight into it.
        // Pictures left by an earlier failed run are cleared, so only this pick makes the video.
        FileUtils.clearDirectory(App.getInstance().getImageTempPath())
        File(App.getInstance().getImageTempPath()).mkdirs()

        var index = 0
        for (selected in adapter.selectedList) {
            // Names run img0.jpg, img1.jpg and so on in selection order; getImagePath's temp
            // folder string must end with a separator, since "img" is appended directly. Copies
            // run synchronously, so all files exist before transcoding starts.
            val output = "${App.getInstance().getImageTempPath()}img$index.jpg"
            FileUtils.copyFile(selected.path, output)
            index++
        }

        //把图片合成视频
        transcodeVideo()
    }

    //创建GIF使用GIF库，创建视频使用FFMPEG
    private fun createGif() {
        if (adapter.selectedList.size < 2) {
            Toast.makeText(this, "最少需要2张图片才能转gif哦~", Toast.LENGTH_LONG).show()
            return
        }

        findViewById<QMUITopBarLayout>(R.id.topbar_picker).postDelayed({
            showLoadingDialog("正在创建Gif...")
        }, 100)

        // Intermediate, uncompressed GIF in internal filesDir, named by the current millisecond;
        // compressGif writes the final file elsewhere.
        val path = "${App.getInstance().filesDir.path}/${System.currentTimeMillis()}.gif"
        transform = GifTransform(path)
        // Quality 80 and a scale of 2 on each axis are handed to GifTransform as is; progress is
        // only logged.
        transform.setQuality(80)
        transform.setScaleX(2)
        transform.setScaleY(2)
        transform.setOnTransformProgressListener { current, _ -> Log.e("MainActivity", "current : $current") }

        // Paths are gathered in selection order, so frames follow the pick order. Encoding blocks
        // this worker thread; its boolean goes back to the UI thread, where success moves on to
        // compression and failure only shows a toast.
        Thread {
            val paths = ArrayList<String>()
            for (selected in adapter.selectedList) {
                paths.add(selected.path)
            }
            val ok = transform.transformFromPath(paths)
            activity.runOnUiThread {
                dismissLoadingDialog()
                if (ok) {
                    compressGif(path)
                } else {
                    Toast.makeText(activity, "gif创建失败，请重试！", Toast.LENGTH_SHORT).show()
                }
            }
        }.start()
    }

    /**
     * 从视频中指定某个范围的内容，然后创建GIF
     */
    private fun createGifFromVideo(path: String, duration: Long) {
        findViewById<QMUITopBarLayout>(R.id.topbar_picker).postDelayed({
            showLoadingDialog("正在创建Gif...")
        }, 100)

        val gifPath = "${App.getInstance().filesDir.path}/${System.currentTimeMillis()}.gif"
        transform = GifTransform(gifPath)
        transform.setQuality(80)
        transform.setScaleX(2)
        transform.setScaleY(2)
        transform.setOnTransformProgressListener { current, _ -> Log.e("MainActivity", "current : $current") }

        Thread {
            // Start 0 and the entry's duration as end bound take the whole clip; the result is
            // handled exactly as in createGif.
            val ok = transform.transformFromVideo(path, 0, duration, 200)
            activity.runOnUiThread {
                dismissLoadingDialog()
                if (ok) {
                    compressGif(gifPath)
                } else {
                    Toast.makeText(activity, "gif创建失败，请重试！", Toast.LENGTH_SHORT).show()
                }
            }
        }.start()
    }

    /**
     * 压缩GIF并保存到作品列表
     */
    private fun compressGif(path: String) {
        // The final GIF goes to getImagePath under a fresh timestamp name; the intermediate file
        // in filesDir is not removed here.
        val fileName = "${System.currentTimeMillis()}.gif"
        val outPath = "${App.getInstance().getImagePath()}/${fileName}"

        showLoadingDialog("正在压缩，请稍后...")
        try {
            // These callbacks touch the dialog, toasts and activities directly, with no
            // runOnUiThread, so they need to be invoked on the main thread.
            GifCompressor.compress(path, outPath, object : GifCompressCallback {
                override fun onFailed(error: String?) {
                    dismissLoadingDialog()
                    Toast.makeText(activity, "压缩失败，请重试", Toast.LENGTH_SHORT).show()
                }

                // The record stores outPath rather than the output argument; duration and size are
                // read back from that file. Finishing after the launch keeps Back from returning
                // to the picker.
                override fun onSuccess(output: String?) {
                    dismissLoadingDialog()
                    Toast.makeText(activity, "gif创建成功", Toast.LENGTH_SHORT).show()

                    val info = ProductVideoInfo()
                    info.path = outPath
                    info.dateStr = VideoInfoExtractor.getDateStr()
                    info.duration = VideoInfoExtractor.getDuration(outPath)
                    info.title = fileName
                    info.size = FileUtils.getFileSize(File(outPath))
                    info.save()

                    startActivity<ProductActivity>()
                    finish()
                }

            })
        } catch (e: IOException) {
            // Only an IOException thrown while starting compress lands here; failures reported
            // later arrive through onFailed.
            dismissLoadingDialog()
            Toast.makeText(activity, "压缩失败，请重试", Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }
    }

    /**
     * 把临时目录中的图片合成视频
     */
    private fun transcodeVideo() {
        findViewById<QMUITopBarLayout>(R.id.topbar_picker).postDelayed({
            showLoadingDialog("正在创建Gif...")
        }, 100)

        // The "trans_" prefix plus the timestamp keeps each output name unique in the video
        // folder.
        val fileName = "trans_${System.currentTimeMillis()}.mp4"
        val path = "${App.getInstance().getVideoPath()}/${fileName}"
        // The command reads the img files that saveImagesAsJpgs has just copied into the temp
        // folder, so it must run after that copy.
        val command = VideoTranscoder.buildCommand(App.getInstance().getImageTempPath(), path)

        val ffmpeg = FFmpegCommandTask()
        // Cancel and progress are ignored; failure only dismisses, toasts and logs, leaving the
        // temp images as noted below.
        ffmpeg.setListener(object : FFmpegCommandListener {
            override fun onCancel() {
            }

            override fun onFailure(s: String?) {
                dismissLoadingDialog()
                Toast.makeText(activity, "转换失败，请切换视频资源或转换格式", Toast.LENGTH_SHORT).show()
                Log.e("yyyy", "onFFmpegFailed   " + s)
            }

            override fun onProgress(integer: Int?) {

            }

            // The temp images are cleared here on success. On failure they remain until the next
            // run clears the folder before copying.
            override fun onSuccess(s: String?) {
                //清理本地文件
                FileUtils.clearDirectory(App.getInstance().getImageTempPath())
                //创建用户视频列表数据库
                val info = ProductVideoInfo()
                // Same fields as the GIF record, plus isVideo = true, which ProductActivity uses
                // to choose the video player over the image preview.
                info.path = path
                info.dateStr = VideoInfoExtractor.getDateStr()
                info.duration = VideoInfoExtractor.getDuration(path)
                info.title = fileName
                info.size = FileUtils.getFileSize(File(path))
                info.isVideo = true
                info.save()

                startActivity<ProductActivity>()
                finish()
            }
        })

        // The listener is set before execute so every callback of this run reaches it.
        ffmpeg.execute(command)
    }
}
