/*
 * Compresses the first of the selected videos, passed as "selectData", at low or high quality with
 * VideoCompress. The selected items appear in a three-column grid. The start button reads the
 * checked radio option and calls compressVideo, which refuses paths containing "compress" and
 * writes to a timestamped mp4 under the app video directory. The start button's visibility serves
 * as the busy flag: onStart hides it, onFail shows it again, and doOnBackPressed refuses to leave
 * while it is GONE. On success the file is passed to MediaScanNotifier, stored as a
 * ProductVideoInfo marked as video, and the screen hands over to ProductActivity.
 */
package com.landeza.emotionmake.activty

import android.app.ProgressDialog
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.landeza.emotionmake.App
import com.landeza.emotionmake.R
import com.landeza.emotionmake.adapter.MediaAdapter
import com.landeza.emotionmake.base.BaseActivity
import com.landeza.emotionmake.entity.MediaModel
import com.landeza.emotionmake.entity.ProductVideoInfo
import com.landeza.emotionmake.util.FileUtils
import com.landeza.emotionmake.util.MediaScanNotifier
import com.landeza.emotionmake.util.VideoInfoExtractor
import com.vincent.videocompressor.VideoCompress
import kotlinx.android.synthetic.main.activity_compress_videos.*
import org.jetbrains.anko.startActivity
import java.io.File

class CompressVideosActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_compress_videos
    }

    /**
     * Back is refused only while the start button is hidden; the top-bar back button also routes
     * here, so both ways out share this check.
     */
    override fun doOnBackPressed() {
        if (ib_compress_videos_start.visibility == View.GONE) {
            Toast.makeText(this, "正在压缩，请稍后！", Toast.LENGTH_SHORT).show()
        } else {
            super.doOnBackPressed()
        }

    }

    /**
     * compressVideo creates a new dialog on each call, but only onStart shows it.
     */
    var progressDialog: ProgressDialog? = null

    override fun initViews() {
        topBar.setTitle("视频压缩")
        topBar.addLeftBackImageButton().setOnClickListener {
            doOnBackPressed()
        }
        val data = intent.getParcelableArrayListExtra<MediaModel>("selectData")
        if (data == null || data.isEmpty()) {
            finish()
            return
        }
        // The grid shows every selected item, although compressVideo uses only data[0].
        adapter = MediaAdapter(data)
        recycler_compress_videos.layoutManager = GridLayoutManager(this, 3)
        recycler_compress_videos.adapter = adapter
        (recycler_compress_videos.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false


        ib_compress_videos_start.setOnClickListener {
            // Option one maps to the low and option two to the high quality; with neither checked the user is
            // prompted and nothing starts.
            if (rb_compress_videos1.isChecked) {
                compressVideo(1)
            } else if (rb_compress_videos2.isChecked) {
                compressVideo(2)
            } else {
                showTipDialog(recycler_compress_videos, "请先选择压缩质量")
            }

        }

    }

    private lateinit var adapter: MediaAdapter
    private fun compressVideo(quality: Int) {

        // Only the first adapter item is compressed.
        val mediaModel = adapter.data[0]
        progressDialog = ProgressDialog(activity)
        // Neither back nor outside taps can close the dialog, so it stays until onFail or
        // onSuccess dismisses it.
        progressDialog?.setCancelable(false)
        progressDialog?.setCanceledOnTouchOutside(false)


        // an already compressed file is not compressed again
        val originFile = mediaModel.path
        // The test covers the whole path, not just the file name, so both /x/compress_123.mp4 and
        // a path whose directory name contains compress match.
        if (originFile.contains("compress")) {
            showTipDialog(ib_compress_videos_start, "不能进行二次压缩哦~")
            // Returns before the listener exists, so the dialog built above is never shown.
            return
        }
        // The output is always .mp4, whatever the source container.
        val fileName = "compress_" + System.currentTimeMillis() + ".mp4"

        val targetPath = App.getInstance().videoPath + "/" + fileName

        val listener = object : VideoCompress.CompressListener {
            // Showing the button again ends the busy state, so back works and the user can retry.
            override fun onFail() {

                progressDialog?.dismiss()
                ib_compress_videos_start.visibility = View.VISIBLE
                showTipDialog(ib_compress_videos_start, "压缩失败")
            }

            override fun onSuccess() {

                MediaScanNotifier.notifyScan(this@CompressVideosActivity, targetPath)

                ProductVideoInfo().apply {
                    path = targetPath
                    dateStr = VideoInfoExtractor.getDateStr()
                    duration = VideoInfoExtractor.getDuration(targetPath)
                    title = fileName
                    size = FileUtils.getFileSize(File(targetPath))
                    // Marks this record as video; AudioTransFormatActivity does not set this field
                    // on its records.
                    isVideo = true
                    save()
                }

                progressDialog?.dismiss()

                startActivity<ProductActivity>()
                finish()

            }

            // The percent is truncated, so 42.9 is shown as 42.
            override fun onProgress(percent: Float) {
                progressDialog?.setMessage("正在压缩${percent.toInt()}%")
            }

            override fun onStart() {
                progressDialog?.setMessage("准备压缩")
                progressDialog?.show()
                // Hidden while compressing, which is what back checks for.
                ib_compress_videos_start.visibility = View.GONE

            }
        }
        // Any value other than 1 selects high quality; the click handler only ever passes 1 or 2.
        if (quality == 1) {
            VideoCompress.compressVideoLow(mediaModel.path, targetPath, listener)
        } else {
            VideoCompress.compressVideoHigh(mediaModel.path, targetPath, listener)
        }
    }


}
