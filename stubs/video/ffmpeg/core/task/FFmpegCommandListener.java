// Stand-in for the FFmpeg command wrapper (video.ffmpeg.core, not served here): the task's callbacks,
// all on the main thread.
package video.ffmpeg.core.task;

public interface FFmpegCommandListener {
    void onCancel();

    void onFailure(String message);

    /**
     * The output time reached so far, in milliseconds.
     */
    void onProgress(Integer progress);

    void onSuccess(String message);
}
