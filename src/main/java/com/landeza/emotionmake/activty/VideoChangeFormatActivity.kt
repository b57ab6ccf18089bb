/*
 * Previews the first media item passed under "selectData" and converts it with FFmpeg into the
 * format picked in the radio group, which defaults to mp4. The convert button builds a command
 * with VideoTranscoder and runs it in an FFmpegCommandTask, with progress shown in a dialog. On
 * success the output is stored as a ProductVideoInfo row and the user is sent to ProductActivity.
 * The media field is set once in initViews and later read with !!, so the player and the
 * conversion depend on that step having run.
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
import com.xiao.nicevideoplayer.NiceVideoPlayer
import com.xiao.nicevideoplayer.TxVideoPlayerController
import com.xiao.nicevideoplayer.NiceVideoPlayerManager
import kotlinx.android.synthetic.main.activity_video_change_format.*
import org.jetbrains.anko.startActivity
import video.ffmpeg.core.task.FFmpegCommandListener
import video.ffmpeg.core.task.FFmpegCommandTask
import java.io.File

/**
 * 视频格式转换
 */
class VideoChangeFormatActivity : BaseActivity() {

    private var media: MediaModel? = null
    var progressDialog: ProgressDialog? = null

    private var format = "mp4"

    /** 布局文件id */
    override fun getLayoutId() : Int  { return R.layout.activity_video_change_format }

    override fun initViews() {
        topBar.setTitle("视频格式转换")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        val selectData = intent.getParcelableArrayListExtra<MediaModel>("selectData")
        // A missing or empty list closes the screen, and the player and listeners below are then
        // never set up.
        if(selectData.isNullOrEmpty()){
            finish()
        }else{
            media = selectData[0]
            initPlayer()
            convertButton.setOnClickListener { convertVideo() }
            formatGroup.setOnCheckedChangeListener { _, checkedId ->
                when(checkedId){
                    R.id.rbMp4 ->{ format = "mp4" }
                    R.id.rbMov ->{ format = "mov" }
                    R.id.rbM4a ->{ format = "m4a" }
                    R.id.rb3g2 ->{ format = "3g2" }
                }
            }
        }
    }

    private fun initPlayer(){
        val url = media!!.path
        videoPlayer.setPlayerType(NiceVideoPlayer.TYPE_NATIVE)
        videoPlayer.setUp(url, null)
        val controller = TxVideoPlayerController(this)
        controller.setTitle("")
        videoPlayer.setController(controller)
    }

    private fun convertVideo(){
        progressDialog = ProgressDialog(activity)
        progressDialog?.setMessage("正在处理")
        progressDialog?.show()
        // The timestamp keeps output names distinct per millisecond, and the chosen format reaches
        // the command only through this extension in the output path, e.g. "mov" gives
        // trans_<millis>.mov.
        val endFileName = "trans_${System.currentTimeMillis()}.$format"
        val path = App.getInstance().getVideoPath()+"/$endFileName"
        val cmd = VideoTranscoder.transcode(media!!.path, path)
        val task = FFmpegCommandTask()
        // The duration is captured once here so onProgress can scale each progress report against
        // it.
        val totalTime = media!!.duration
        task.setListener(object : FFmpegCommandListener {
            override fun onCancel() {

            }

            //失败
            override fun onFailure(s: String?) {
                progressDialog?.dismiss()
                Toast.makeText(activity,"转换失败，请切换视频资源或转换格式",Toast.LENGTH_SHORT).show()
                Log.e("yyyy","onFFmpegFailed   $s")
            }

            //成功
            override fun onSuccess(s: String?) {
                val info = ProductVideoInfo()
                info.path = path
                info.dateStr = VideoInfoExtractor.getDateStr()
                info.duration = VideoInfoExtractor.getDuration(path)
                info.title = endFileName
                info.size = FileUtils.getFileSize(File(path))
                info.isVideo = true
                // The record is persisted through LitePal before the dialog closes and
                // ProductActivity opens.
                info.save()
                progressDialog?.dismiss()
                startActivity<ProductActivity>()
                finish()
            }

            override fun onProgress(progress: Int?) {
                // Progress is shown as a share of the media duration, e.g. progress 1500 with
                // duration 6000 displays 25%, and a null report displays 0%.
                val percent = if(null == progress){0}else{
                    ((progress.toFloat()/totalTime.toFloat())*100).toInt()
                }
                progressDialog?.setMessage("正在处理  "+percent+"%")
            }
        })
        task.execute(cmd)
    }

    override fun doOnBackPressed() {
        // Back first leaves full-screen playback and closes the screen only when the player is not
        // in full screen.
        if (videoPlayer != null && videoPlayer.isFullScreen()) {
            videoPlayer.exitFullScreen()
        } else {
            super.doOnBackPressed()
        }
    }

    override fun onDestroy() {
        // Releases the player tracked by NiceVideoPlayerManager before the activity is torn down.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer()
        super.onDestroy()
    }
}
