/*
 * Runs each media job end to end on real files and checks what the job saves. TestMedia puts clips
 * and pictures into the emulated gallery, and RunApp.idleWhileWorking is called after every action
 * that starts work, before anything is checked. For each job, the tests read back the newest
 * ProductVideoInfo row and compare it with the file on disk: size, dimensions, codec, and duration
 * or container brand as reported by probe. They then expect the job's screen to finish and
 * ProductActivity to open. The works list, preview and player tests instead start from rows or
 * files they set up themselves.
 */
package com.landeza.emotionmake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landeza.emotionmake.activty.AudioTransFormatActivity;
import com.landeza.emotionmake.activty.CompressVideosActivity;
import com.landeza.emotionmake.activty.PickerMediaActivity;
import com.landeza.emotionmake.activty.PreviewActivity;
import com.landeza.emotionmake.activty.ProductActivity;
import com.landeza.emotionmake.activty.SimplePlayer;
import com.landeza.emotionmake.activty.VideoChangeFormatActivity;
import com.landeza.emotionmake.entity.MediaModel;
import com.landeza.emotionmake.entity.ProductVideoInfo;
import com.landeza.emotionmake.gif.GifDecoder;
import com.landeza.emotionmake.gif.GifFrame;
import com.landeza.emotionmake.util.FileUtils;
import com.landeza.emotionmake.util.MediaLoader;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.xiao.nicevideoplayer.NiceVideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's media jobs as a user runs them: the picker's GIF and video making, the works list, the
 * preview, the player, and the audio, compress and format screens, each checked by what it saves.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

    /**
     * The application that records every activity start, read back by nextStarted.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the oldest recorded start not yet read, or null when there is none.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The explicit null check gives a readable failure message instead of a NullPointerException
     * on getComponent.
     */
    private void assertStarted(Class<?> screen) {
        Intent next = nextStarted();
        assertNotNull("nothing started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    /** The newest saved work. */
    private static ProductVideoInfo lastWork() {
        // Rows are ordered by descending id, so the row inserted last comes first.
        List<ProductVideoInfo> works = LitePal.order("id desc").find(ProductVideoInfo.class);
        assertFalse("no work saved", works.isEmpty());
        return works.get(0);
    }

    /** The GIF's frames as the app's decoder reads them, after checking it decodes cleanly. */
    private static GifFrame[] gifFrames(String path) throws Exception {
        GifDecoder decoder = new GifDecoder();
        // A result of 0 means the decode succeeded; RulesTest shows 1 for bad or cut-off data and
        // 2 for a null stream.
        assertEquals(0, decoder.decode(new FileInputStream(path)));
        return decoder.getFrames();
    }

    /** The picker for this flag, with the gallery listed, the first n items chosen and confirmed. */
    private Activity pick(int flag, int n) throws Exception {
        Intent intent = new Intent(app, PickerMediaActivity.class).putExtra("flag", flag);
        // The picker's mode comes from the flag extra; 1, 2 and 3 are the modes the home buttons
        // pass.
        Activity picker = Robolectric.buildActivity(PickerMediaActivity.class, intent).setup().get();
        // Waits for the gallery to load so the grid holds items before any are clicked.
        RunApp.idleWhileWorking();
        RecyclerView grid = picker.findViewById(R.id.recycler_picker_media);
        for (int i = 0; i < n; i++) {
            // The view holder exists only for positions the grid has laid out, so n has to stay
            // within the first screenful.
            grid.findViewHolderForAdapterPosition(i).itemView.performClick();
            RunApp.idleWhileWorking();
        }
        TextView sure = picker.findViewById(R.id.tv_picker_picture_sure);
        // The count label and the enabled confirm button show that every click registered as a
        // selection.
        assertEquals(String.valueOf(n), ((TextView) picker.findViewById(R.id.tv_picker_picture_count)).getText().toString());
        assertTrue(sure.isEnabled());
        sure.performClick();
        // Confirming starts the job; the wait lets it save its work and open the next screen
        // before the caller checks.
        RunApp.idleWhileWorking();
        return picker;
    }

    /** The gallery's videos, as the app lists them for the selectData screens. */
    private Intent withVideos(Class<?> screen) throws Exception {
        // Each test starts with an empty gallery, so this clip is the only video MediaLoader can
        // find.
        TestMedia.clip("clip.mp4");
        ArrayList<MediaModel> videos = new ArrayList<>();
        // Using the app's own loader gives MediaModels filled in the same way the picker fills
        // them.
        MediaLoader.loadVideos(app, videos::addAll);
        assertEquals(1, videos.size());
        return new Intent(app, screen).putParcelableArrayListExtra("selectData", videos);
    }

    /** How many gallery items the picker lists. */
    private static int listed(Activity picker) {
        // Counting the adapter's items shows which kinds of media the picker's mode lets through.
        return ((RecyclerView) picker.findViewById(R.id.recycler_picker_media)).getAdapter().getItemCount();
    }

    private static View row(RecyclerView list, int position) {
        // Returns null for rows that are not laid out, so this works only for rows on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void pickedVideoBecomesACompressedGifWork() throws Exception {
        TestMedia.clip("clip.mp4");
        TestMedia.image("still.jpg", "red");
        Activity picker = pick(1, 1);
        // Mode 1 lists only videos: the still picture in the gallery is left out, so one item is
        // listed.
        assertEquals(1, listed(picker));

        ProductVideoInfo work = lastWork();
        assertFalse(work.isVideo());
        assertTrue(work.getTitle().endsWith(".gif"));
        // Both sides go through File, which ignores a doubled or missing separator between the
        // folder path and the title.
        assertEquals(new File(App.getInstance().getImagePath(), work.getTitle()).getPath(), new File(work.getPath()).getPath());
        // The stored size must match the final file, so it has to be measured after compression,
        // not before.
        assertEquals(new File(work.getPath()).length(), work.getSize());
        GifFrame[] frames = gifFrames(work.getPath());
        assertTrue(frames.length > 0);
        // 160 px wide clip, halved by the GIF maker (scale 2), then by the compressor.
        assertEquals(40, frames[0].image.getWidth());
        assertTrue(picker.isFinishing());
        assertStarted(ProductActivity.class);
    }

    @Test
    public void twoPicturesBecomeATwoFrameGifWork() throws Exception {
        TestMedia.image("a.jpg", "red");
        TestMedia.image("b.jpg", "blue");
        TestMedia.clip("clip.mp4");
        Activity picker = pick(2, 2);
        // Mode 2 lists only pictures, so the clip is left out and two items are listed.
        assertEquals(2, listed(picker));

        ProductVideoInfo work = lastWork();
        assertFalse(work.isVideo());
        // Picture GIFs are saved in the image folder, the same place as video GIFs.
        assertTrue(work.getPath().startsWith(App.getInstance().getImagePath()));
        GifFrame[] frames = gifFrames(work.getPath());
        assertEquals(2, frames.length);
        assertEquals(16, frames[0].image.getWidth());
        // Exactly one row in the database shows the job saved its work once.
        assertEquals(1, LitePal.order("id desc").find(ProductVideoInfo.class).size());
        assertTrue(picker.isFinishing());
        assertStarted(ProductActivity.class);
    }

    @Test
    public void twoPicturesBecomeAVideoWorkAndTheTempFolderIsCleared() throws Exception {
        String a = TestMedia.image("a.jpg", "red");
        TestMedia.image("b.jpg", "blue");
        // Left in the temp folder by an earlier failed merge of three pictures.
        new File(App.getInstance().getImageTempPath()).mkdirs();
        // The builder reads img0.jpg, img1.jpg and so on for as long as the numbers follow in
        // order. If this leftover img2.jpg were still there when the video was built, it would
        // become a third picture and a third second of video.
        assertTrue(FileUtils.copyFile(a, App.getInstance().getImageTempPath() + "img2.jpg"));
        // Mode 3 turns pictures into a video.
        Activity picker = pick(3, 2);

        ProductVideoInfo work = lastWork();
        assertTrue(work.isVideo());
        assertTrue(work.getTitle().startsWith("trans_") && work.getTitle().endsWith(".mp4"));
        // The folder and title are joined through File here, so the stored path has to be in
        // File's normal form.
        assertEquals(new File(App.getInstance().getVideoPath(), work.getTitle()).getPath(), work.getPath());
        assertEquals(new File(work.getPath()).length(), work.getSize());
        // probe returns the requested fields separated by commas, in the order they were asked
        // for.
        String[] probed = TestMedia.probe(work.getPath(), "codec_name,width,height,duration").split(",");
        // 720x1280 is the frame that each picture is scaled and padded into.
        assertEquals("h264,720,1280", String.join(",", probed[0], probed[1], probed[2]));
        // One second a picture.
        assertEquals(2.0, Double.parseDouble(probed[3]), 0.05);
        // The temp folder is empty after the job, including the frames it wrote for this job.
        assertEquals(0, new File(App.getInstance().getImageTempPath()).list().length);
        assertTrue(picker.isFinishing());
        assertStarted(ProductActivity.class);
    }

    @Test
    public void worksListNewestFirstAndOpensPlayerOrPreview() throws Exception {
        String video = new File(App.getInstance().getVideoPath(), "trans_1.mp4").getPath();
        String gif = App.getInstance().getImagePath() + "2.gif";
        // Rows are saved older first, so the newer GIF gets the higher id. Neither file needs to
        // exist for the list.
        ProductVideoInfo older = new ProductVideoInfo();
        older.setVideo(true);
        older.setTitle("trans_1.mp4");
        older.setPath(video);
        assertTrue(older.save());
        ProductVideoInfo newer = new ProductVideoInfo();
        newer.setTitle("2.gif");
        newer.setPath(gif);
        assertTrue(newer.save());

        ProductActivity works = Robolectric.buildActivity(ProductActivity.class).setup().get();
        RunApp.idleWhileWorking();
        RecyclerView list = works.findViewById(R.id.list);
        // The list shows every saved row.
        assertEquals(2, list.getAdapter().getItemCount());
        // The row saved last is at the top, so the list is sorted newest first.
        assertEquals("2.gif", ((TextView) row(list, 0).findViewById(R.id.title)).getText().toString());
        assertEquals("trans_1.mp4", ((TextView) row(list, 1).findViewById(R.id.title)).getText().toString());
        // The duration label is shown only on video rows; GIF rows hide it.
        assertFalse(row(list, 0).findViewById(R.id.tv_duration).isShown());
        assertTrue(row(list, 1).findViewById(R.id.tv_duration).isShown());

        // A video row opens the player with the row's title and path as the url.
        row(list, 1).performClick();
        Intent player = nextStarted();
        assertEquals(SimplePlayer.class.getName(), player.getComponent().getClassName());
        assertEquals("trans_1.mp4", player.getStringExtra("title"));
        assertEquals(video, player.getStringExtra("url"));
        // A GIF row opens the preview with the row's path.
        row(list, 0).performClick();
        Intent preview = nextStarted();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(gif, preview.getStringExtra("path"));
    }

    @Test
    public void previewSharesTheGifThroughTheFileProvider() throws Exception {
        String gif = App.getInstance().getImagePath() + "work.gif";
        // A real GIF is copied into the image folder because the provider can share only files
        // inside the folders it maps.
        assertTrue(FileUtils.copyFile(TestMedia.image("work.gif", "green"), gif));
        Intent intent = new Intent(app, PreviewActivity.class).putExtra("path", gif);
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        RunApp.idleWhileWorking();

        // The right-hand top bar button shares the GIF through the system chooser.
        preview.findViewById(R.id.topbar_right_btn).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/gif", send.getType());
        // Without the read grant, the receiving app could not open the content uri.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(app.getPackageName() + ".fileprovider", stream.getAuthority());
        // The provider publishes the image folder under the img path segment, followed by the file
        // name.
        assertTrue(stream.getPath().endsWith("/img/work.gif"));
        // The provider resolves the uri to the GIF itself.
        try (Cursor shared = app.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(shared.moveToFirst());
            assertEquals("work.gif", shared.getString(shared.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(new File(gif).length(), shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void playerPlaysTheUrlAndBackLeavesFullScreenFirst() throws Exception {
        String url = new File(App.getInstance().getVideoPath(), "trans_1.mp4").getPath();
        Activity works = Robolectric.buildActivity(ProductActivity.class).setup().get();
        // The intent built by launch is taken from the recorded starts, so its extras are exactly
        // what real callers send.
        SimplePlayer.launch(works, "my video", url);
        SimplePlayer player = Robolectric.buildActivity(SimplePlayer.class, nextStarted()).setup().get();

        QMUITopBarLayout topBar = player.findViewById(R.id.topbar);
        assertEquals("my video", topBar.getTopBar().getTitle().toString());
        NiceVideoPlayer video = player.findViewById(R.id.video_player);
        assertEquals(url, video.getUrl());
        // Playback starts as soon as the screen is set up, with no tap needed.
        assertTrue(video.isPlaying());

        video.enterFullScreen();
        // The first back press only leaves full screen and keeps the screen open; the second one
        // finishes it.
        player.onBackPressed();
        assertFalse(video.isFullScreen());
        assertFalse(player.isFinishing());
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void audioConvertsToWavWorkAndNeedsData() throws Exception {
        // With no selectData extra there is nothing to convert, so the screen closes at once.
        Activity empty = Robolectric.buildActivity(AudioTransFormatActivity.class).setup().get();
        assertTrue(empty.isFinishing());

        Activity audio = Robolectric.buildActivity(AudioTransFormatActivity.class, withVideos(AudioTransFormatActivity.class)).setup().get();
        // The wav choice makes the transcoder drop the picture, so the output holds audio only.
        audio.findViewById(R.id.rbwav).performClick();
        audio.findViewById(R.id.ivOk).performClick();
        RunApp.idleWhileWorking();

        ProductVideoInfo work = lastWork();
        assertTrue(work.getTitle().endsWith(".wav"));
        assertEquals(new File(work.getPath()).length(), work.getSize());
        // pcm_s16le is the codec of the wav audio that ffmpeg writes.
        assertEquals("pcm_s16le", TestMedia.probe(work.getPath(), "codec_name"));
        assertTrue(audio.isFinishing());
        assertStarted(ProductActivity.class);
    }

    @Test
    public void lowQualityCompressionHalvesTheVideo() throws Exception {
        Intent intent = withVideos(CompressVideosActivity.class);
        // The source's path is read from the same intent so its width can be compared with the
        // output's.
        String source = intent.<MediaModel>getParcelableArrayListExtra("selectData").get(0).getPath();
        Activity compress = Robolectric.buildActivity(CompressVideosActivity.class, intent).setup().get();
        // rb_compress_videos1 is the lowest quality choice.
        compress.findViewById(R.id.rb_compress_videos1).performClick();
        compress.findViewById(R.id.ib_compress_videos_start).performClick();
        RunApp.idleWhileWorking();

        ProductVideoInfo work = lastWork();
        assertTrue(work.getTitle().startsWith("compress_") && work.getTitle().endsWith(".mp4"));
        assertTrue(work.isVideo());
        // Here the path is built with an explicit "/", so the video folder path is stored without
        // a trailing separator.
        assertEquals(App.getInstance().getVideoPath() + "/" + work.getTitle(), work.getPath());
        int width = Integer.parseInt(TestMedia.probe(source, "width"));
        // Low quality halves the width with integer division: the 160 px clip becomes 80 px.
        assertEquals(width / 2, Integer.parseInt(TestMedia.probe(work.getPath(), "width")));
        // The output is reported to the media scanner, which is how it reaches the gallery; the
        // shadow records every scanned path.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(work.getPath()));
        assertTrue(compress.isFinishing());
        assertStarted(ProductActivity.class);
    }

    @Test
    public void formatScreenMakes3g2WorkAndBackLeavesFullScreenFirst() throws Exception {
        // This screen plays the chosen video on its own player, so its back press must leave full
        // screen first, as the player screen does.
        Activity convert = Robolectric.buildActivity(VideoChangeFormatActivity.class, withVideos(VideoChangeFormatActivity.class)).setup().get();
        NiceVideoPlayer video = convert.findViewById(R.id.videoPlayer);
        video.enterFullScreen();
        convert.onBackPressed();
        assertFalse(video.isFullScreen());
        assertFalse(convert.isFinishing());

        convert.findViewById(R.id.rb3g2).performClick();
        // Choosing 3g2 gives H.264 video and AAC audio, which the 3g2 container accepts.
        convert.findViewById(R.id.convertButton).performClick();
        RunApp.idleWhileWorking();

        ProductVideoInfo work = lastWork();
        assertTrue(work.getTitle().startsWith("trans_") && work.getTitle().endsWith(".3g2"));
        assertTrue(work.isVideo());
        // The stream's codec, then the container's brand.
        String[] probed = TestMedia.probe(work.getPath(), "codec_name:format_tags=major_brand").split("\n");
        assertEquals("h264", probed[0]);
        // The brand is passed as the failure message, so a failing run shows which brand was
        // actually written.
        assertTrue(probed[1], probed[1].startsWith("3g2"));
        assertTrue(convert.isFinishing());
        assertStarted(ProductActivity.class);
    }
}
