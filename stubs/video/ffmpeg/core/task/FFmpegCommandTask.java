// Stand-in for the FFmpeg command wrapper (video.ffmpeg.core, not served here): runs the command with
// the system's ffmpeg on a worker thread and reports progress and the result on the main thread.
package video.ffmpeg.core.task;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpegCommandTask {

    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+)\\.(\\d+)");
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FFmpegCommandListener listener;

    public void setListener(FFmpegCommandListener listener) {
        this.listener = listener;
    }

    /**
     * Runs the command, "ffmpeg" and its arguments; ffmpeg's exit code decides success or failure,
     * the failure message being its last output line.
     */
    public void execute(String[] command) {
        new Thread(() -> {
            String last = "";
            try {
                Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                process.getOutputStream().close();
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    // ffmpeg rewrites its progress line with carriage returns.
                    for (String part : line.split("\r")) {
                        if (!part.trim().isEmpty()) {
                            last = part;
                        }
                        Matcher m = TIME.matcher(part);
                        if (m.find()) {
                            int ms = ((Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2))) * 60
                                    + Integer.parseInt(m.group(3))) * 1000 + Integer.parseInt(m.group(4)) * 10;
                            post(() -> listener.onProgress(ms));
                        }
                    }
                }
                if (process.waitFor() == 0) {
                    post(() -> listener.onSuccess(command[command.length - 1]));
                } else {
                    String message = last;
                    post(() -> listener.onFailure(message));
                }
            } catch (IOException e) {
                post(() -> listener.onFailure(e.getMessage()));
            } catch (InterruptedException e) {
                post(() -> listener.onCancel());
            }
        }, "ffmpeg-command").start();
    }

    private void post(Runnable callback) {
        if (listener != null) {
            handler.post(callback);
        }
    }
}
