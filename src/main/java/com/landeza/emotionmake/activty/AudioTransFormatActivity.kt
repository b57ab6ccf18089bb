/*
 * Converts one selected media file to mp3, aac or wav with FFmpeg. initViews takes the first
 * MediaModel from the "selectData" extra and finishes at once if that list is missing or empty.
 * The radio group updates outputFormat, which starts as mp3. Tapping ok runs convertMedia, which
 * builds a timestamped output path under the app video directory and gets FFmpeg arguments from
 * VideoTranscoder. It runs them in an FFmpegCommandTask while a dialog shows the percentage. On
 * success the output is saved as a ProductVideoInfo and the screen hands over to ProductActivity;
 * on failure the dialog closes and a toast appears.
 */
package com.landeza.emotionmake.activty

import android.app.ProgressDialog
import android.util.Log
import android.widget.Toast
import com.landeza.emotionmake.App
import com.landeza.emotionmake.R
import com.landeza.emotionmake.base.BaseActivity
import com.landeza.emotionmake.entity.MediaModel
import com.landeza.emotionmake.entity.ProductVideoInfo
import com.landeza.emotionmake.util.FileUtils
import com.landeza.emotionmake.util.VideoInfoExtractor
import com.landeza.emotionmake.util.VideoTranscoder
import kotlinx.android.synthetic.main.activity_audio_change_format.*
import org.jetbrains.anko.startActivity
import video.ffmpeg.core.task.FFmpegCommandListener
import video.ffmpeg.core.task.FFmpegCommandTask
import java.io.File

/**
 * @desc :音频格式转换页
 */
class AudioTransFormatActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_audio_change_format
    }

    /**
     * convertMedia creates a new dialog on each call; the success or failure callback dismisses
     * it.
     */
    var progressDialog: ProgressDialog? = null
    /**
     * Set only once the extra holds at least one entry; convertMedia relies on that with !!.
     */
    private var selectedMedia: MediaModel? = null
    /**
     * Becomes the output file extension; transcode receives only the two paths, so the extension
     * of outputPath is the only way the chosen format reaches it.
     */
    private var outputFormat: String = "mp3"


    override fun initViews() {

        topBarLayout.setTitle("音频格式转换")
        topBarLayout.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        val data = intent.getParcelableArrayListExtra<MediaModel>("selectData")

        if (data == null || data.isEmpty()) {
            finish()
            return
        }
        // Only the first selected item is converted; any others are ignored.
        selectedMedia = data[0]
        ivOk.setOnClickListener {
            convertMedia()
        }


        // Any other checked id leaves outputFormat unchanged.
        rgSize.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbMp3 -> {
                    outputFormat = "mp3"
                }
                R.id.rbAac -> {

                    outputFormat = "aac"
                }
                R.id.rbwav -> {

                    outputFormat = "wav"
                }


            }
        }
    }

    private fun convertMedia() {
        progressDialog = ProgressDialog(activity)
        progressDialog?.setMessage("正在处理")
        progressDialog?.show()

        // Gives names such as trans_<millis>.wav, so conversions started in different milliseconds
        // never share a file.
        val fileName = "trans_" + System.currentTimeMillis() + "." + outputFormat
        val outputPath = App.getInstance().videoPath + "/" + fileName

        val arguments = VideoTranscoder.transcode(selectedMedia!!.path, outputPath)
        FFmpegCommandTask().run {
            // Read once here; onProgress divides by this value on every update.
            val mediaDuration = selectedMedia!!.duration
            setListener(object : FFmpegCommandListener {
                // Nothing is done on cancel, so the dialog is neither dismissed nor updated here.
                override fun onCancel() {

                }

                // The activity stays open, so the user can pick another format and tap ok again,
                // which creates a fresh dialog.
                override fun onFailure(message: String?) {

                    progressDialog?.dismiss()
                    Toast.makeText(activity, "转换失败，请切换视频资源或转换格式", Toast.LENGTH_SHORT).show()
                    Log.e("yyyy", "onFFmpegFailed   $message")
                }

                override fun onProgress(progress: Int?) {
                    // Assumes progress uses the same unit as duration; 1500 against 3000 gives
                    // 50%. A null progress shows 0%, and a zero duration makes the Float division
                    // infinite.
                    val percent = if (progress != null) ((progress.toFloat() / mediaDuration) * 100).toInt() else 0
                    progressDialog?.setMessage("正在处理  ${percent}%")

                }

                // Success callback: the output file must exist at outputPath here, since its duration and
                // size are read from it.
                override fun onSuccess(message: String?) {
                    val info = ProductVideoInfo().apply {
                        path = outputPath
                        dateStr = VideoInfoExtractor.getDateStr()
                        duration = VideoInfoExtractor.getDuration(outputPath)
                        title = fileName
                        size = FileUtils.getFileSize(File(outputPath))
                    }
                    // Saved before the dialog closes and ProductActivity starts.
                    info.save()

                    progressDialog?.dismiss()

                    startActivity<ProductActivity>()
                    // Finishing removes this screen from the back stack, so back from
                    // ProductActivity does not return to it.
                    finish()


                }
            })
            execute(arguments)
        }

    }
}
