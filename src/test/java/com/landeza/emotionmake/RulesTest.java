/*
 * Tests the limits and error paths behind the jobs: the picker's selection rules and minimum
 * counts, the compress screen's checks, MediaLoader's duration text, order and type filters, the
 * grid decoration's spacing, the GIF decoder's result codes and its handling of short reads and a
 * full code table, the loading dialog, the GIF compressor's scaling and timing, Parcelable round
 * trips and the data binding mapper list. Some inputs are made on the fly: gif() runs the ffmpeg
 * command line, so ffmpeg must be installed on the test machine, and fullTableGif encodes a GIF by
 * hand down to its LZW codes. Tests that touch the gallery wait through RunApp.idleWhileWorking,
 * as MediaJobsTest does.
 */
package com.landeza.emotionmake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landeza.emotionmake.activty.CompressVideosActivity;
import com.landeza.emotionmake.activty.FeedbackActivity;
import com.landeza.emotionmake.activty.PickerMediaActivity;
import com.landeza.emotionmake.adapter.SelectMediaAdapter;
import com.landeza.emotionmake.decoration.GridSpacingDecoration;
import com.landeza.emotionmake.entity.MediaModel;
import com.landeza.emotionmake.entity.PictureModel;
import com.landeza.emotionmake.gif.GifCompressCallback;
import com.landeza.emotionmake.gif.GifCompressor;
import com.landeza.emotionmake.gif.GifDecoder;
import com.landeza.emotionmake.gif.GifFrame;
import com.landeza.emotionmake.util.MediaLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules, branches and error paths the app's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * The application the tests read activity starts from and use as the context for files and
     * views.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static String texts(View v) {
        // Every TextView's text is followed by "|", so contains checks on the result match a
        // message inside one view and never across the boundary between two.
        String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            // Recurses depth first, so the texts come out in the order of the view tree.
            s += texts(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    private static String dialogTexts() {
        // Uses only the most recently created dialog.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private PickerMediaActivity picker(int flag) throws Exception {
        Intent intent = new Intent(app, PickerMediaActivity.class).putExtra("flag", flag);
        PickerMediaActivity picker = Robolectric.buildActivity(PickerMediaActivity.class, intent).setup().get();
        // Waits for the gallery to load before any cell is clicked.
        RunApp.idleWhileWorking();
        return picker;
    }

    private static void pick(Activity a, int i) throws Exception {
        RecyclerView list = a.findViewById(R.id.recycler_picker_media);
        // The holder must be laid out, so only positions visible in the first screen can be
        // picked.
        list.findViewHolderForAdapterPosition(i).itemView.performClick();
        RunApp.idleWhileWorking();
    }

    /** Three 64x48 frames of 200 ms. */
    private File gif() throws Exception {
        File gif = new File(app.getCacheDir(), "in.gif");
        // testsrc at 5 frames a second for 0.6 seconds gives 0.6 × 5 = 3 frames, each lasting 1/5
        // s = 200 ms. inheritIO shows ffmpeg's own errors in the test log, and an exit code other
        // than 0 fails the test.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                "testsrc=size=64x48:rate=5", "-t", "0.6", gif.getPath()).inheritIO().start().waitFor());
        return gif;
    }

    @Test
    public void videoPickerTakesOneVideoAndASecondClickUnselects() throws Exception {
        TestMedia.clip("a.mp4");
        TestMedia.clip("b.mp4");
        PickerMediaActivity picker = picker(1);
        TextView sure = picker.findViewById(R.id.tv_picker_picture_sure);
        TextView count = picker.findViewById(R.id.tv_picker_picture_count);
        // After picking one video, the confirm button's text changes and the count label shows 1.
        pick(picker, 0);
        assertEquals("已完成", sure.getText().toString());
        assertTrue(sure.isEnabled());
        assertEquals("1", count.getText().toString());
        pick(picker, 1);
        // A second video is refused with a toast, and the adapter still holds only the first one.
        assertEquals("最多1个视频！", ShadowToast.getTextOfLatestToast());
        RecyclerView list = picker.findViewById(R.id.recycler_picker_media);
        assertEquals(1, ((SelectMediaAdapter) list.getAdapter()).getSelectedList().size());
        // Clicking the chosen video again deselects it: the confirm button goes back to its idle
        // text, becomes disabled and the count label is hidden.
        pick(picker, 0);
        assertEquals("请选择", sure.getText().toString());
        assertFalse(sure.isEnabled());
        assertEquals(View.GONE, count.getVisibility());
    }

    @Test
    public void pictureJobsNeedTwoPictures() throws Exception {
        TestMedia.image("a.jpg", "red");
        TestMedia.image("b.jpg", "blue");
        // The tips line up with flags 2 and 3, so flag - 2 gives the index of each one.
        String[] tips = {"最少需要2张图片才能转gif哦~", "最少需要2张图片才能转视频哦~"};
        for (int flag = 2; flag <= 3; flag++) {
            PickerMediaActivity picker = picker(flag);
            // Only one picture is chosen, one fewer than the two the picture jobs need.
            pick(picker, 0);
            picker.findViewById(R.id.tv_picker_picture_sure).performClick();
            assertEquals(tips[flag - 2], ShadowToast.getTextOfLatestToast());
            // The clock is advanced a second and background work is let finish, so any delayed
            // start or file write would show up in the checks below.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            RunApp.idleWhileWorking();
            assertNull(shadowOf(app).getNextStartedActivity());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // The check runs before any work starts: no frame is copied to the temp folder.
            assertFalse(new File(App.getInstance().getImageTempPath(), "img0.jpg").exists());
        }
    }

    private CompressVideosActivity compress(String path) {
        MediaModel m = new MediaModel();
        // Only the path is set, so the screen's checks can depend on the path alone.
        m.setPath(path);
        Intent intent = new Intent(app, CompressVideosActivity.class)
                .putParcelableArrayListExtra("selectData", new ArrayList<>(Arrays.asList(m)));
        return Robolectric.buildActivity(CompressVideosActivity.class, intent).setup().get();
    }

    @Test
    public void compressRefusesWithoutQualityAndOnACompressedSource() {
        CompressVideosActivity screen = compress("/sdcard/DCIM/compress_1.mp4");
        View start = screen.findViewById(R.id.ib_compress_videos_start);
        // With no quality chosen, pressing start shows a prompt and starts no job.
        start.performClick();
        assertTrue(dialogTexts().contains("请先选择压缩质量"));
        ((RadioButton) screen.findViewById(R.id.rb_compress_videos1)).setChecked(true);
        start.performClick();
        // Once a quality is chosen, a source whose path contains compress_ is refused as already
        // compressed.
        assertTrue(dialogTexts().contains("不能进行二次压缩哦~"));
        // The refusal dialog closes by itself within two seconds; no job starts and the screen
        // stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    @Test
    // The emulated storage's path holds the test's name, so the name avoids "compress".
    public void backIsRefusedWhileShrinkingAndNoDataCloses() throws Exception {
        // A real clip and medium quality make the job run for real.
        CompressVideosActivity screen = compress(TestMedia.clip("a.mp4"));
        screen.findViewById(R.id.rb_compress_videos2).performClick();
        screen.findViewById(R.id.ib_compress_videos_start).performClick();
        // The back press comes after the job has started and before it ends, so it is refused with
        // a toast and the screen stays.
        screen.onBackPressed();
        assertEquals("正在压缩，请稍后！", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        RunApp.idleWhileWorking();
        // When the job is done, the screen closes by itself.
        assertTrue(screen.isFinishing());
        // A screen built with no selectData extra closes at once.
        assertTrue(Robolectric.buildActivity(CompressVideosActivity.class).setup().get().isFinishing());
    }

    @Test
    public void mediaLoaderFormatsDurationsAndKeepsItsMimeTypes() throws Exception {
        // Durations are cut to whole seconds, so 999 ms gives 00:00.
        assertEquals("00:00", MediaLoader.formatDuration(0));
        assertEquals("00:00", MediaLoader.formatDuration(999));
        assertEquals("02:05", MediaLoader.formatDuration(125000));
        // Minutes never roll over into hours: 3723000 ms is 3723 s, which is 62 min 3 s, giving
        // 62:03.
        assertEquals("62:03", MediaLoader.formatDuration(3723000));
        assertEquals("00:59", MediaLoader.formatDuration(59000));

        String[] files = {TestMedia.image("a.jpg", "red"), TestMedia.image("b.png", "blue"),
                TestMedia.image("c.gif", "green"), TestMedia.clip("d.mp4"), TestMedia.clip("e.mov")};
        long now = System.currentTimeMillis();
        // On each pass one of the first two pictures is made 100 s newer than the other, so the
        // expected order swaps between passes.
        for (int newest = 0; newest < 2; newest++) {
            new File(files[newest]).setLastModified(now);
            new File(files[1 - newest]).setLastModified(now - 100_000);
            List<String> paths = new ArrayList<>();
            MediaLoader.loadImages(app, list -> list.forEach(m -> paths.add(m.getPath())));
            // Pictures are listed newest first, and the listed result holds only the jpg and the
            // png; the gif is left out.
            assertEquals(Arrays.asList(files[newest], files[1 - newest]), paths);
        }
        List<MediaModel> videos = new ArrayList<>();
        MediaLoader.loadVideos(app, videos::addAll);
        // Only the mp4 is listed as a video; the mov is left out.
        assertEquals(1, videos.size());
        assertEquals(files[3], videos.get(0).getPath());
        // The clip's duration is read from the file and allowed to be 100 ms either way of one
        // second.
        assertEquals(1000, videos.get(0).getDuration(), 100);
    }

    @Test
    public void gridSpacingSplitsColumnsAndSkipsTheFirstRowTop() {
        RecyclerView grid = new RecyclerView(app);
        grid.setLayoutManager(new GridLayoutManager(app, 3));
        // The results below show 12 as the gap between rows and 30 as the gap between columns,
        // across 3 columns.
        grid.addItemDecoration(new GridSpacingDecoration(3, 12, 30));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p, int t) {
                View v = new View(app);
                v.setLayoutParams(new RecyclerView.LayoutParams(-1, 50));
                return new RecyclerView.ViewHolder(v) {};
            }

            public void onBindViewHolder(RecyclerView.ViewHolder h, int i) {
            }

            public int getItemCount() {
                return 6;
            }
        });
        // 330 px across 3 columns gives each cell 110 px.
        grid.measure(View.MeasureSpec.makeMeasureSpec(330, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 330, 500);
        RecyclerView.LayoutManager lm = grid.getLayoutManager();
        // Each entry is left, right and top by adapter position. Every item gets 20 px of left
        // plus right, and the gap between neighbours adds up to 30: 20 + 10 and 10 + 20. The first
        // row has no top space; the second row gets 12.
        int[][] expected = {{0, 20, 0}, {10, 10, 0}, {20, 0, 0}, {0, 20, 12}, {10, 10, 12}, {20, 0, 12}};
        for (int i = 0; i < 6; i++) {
            View child = grid.getChildAt(i);
            int[] got = {lm.getLeftDecorationWidth(child), lm.getRightDecorationWidth(child), lm.getTopDecorationHeight(child)};
            // The expected values are looked up by adapter position because the order of the
            // grid's children may differ.
            assertArrayEquals(expected[grid.getChildAdapterPosition(child)], got);
            // 110 px per cell minus the 20 px of side spacing leaves 90 px for each item.
            assertEquals(90, child.getWidth());
        }
    }

    @Test
    public void gifDecoderReportsBadInput() throws Exception {
        GifDecoder decoder = new GifDecoder();
        // 1 marks data that is not a GIF.
        assertEquals(1, decoder.decode(new ByteArrayInputStream("not a gif at all".getBytes())));
        // 2 marks a missing stream.
        assertEquals(2, decoder.decode(null));
        byte[] bytes = Files.readAllBytes(gif().toPath());
        // Cutting the file to two thirds of its length also gives 1, and only the frames finished
        // before the cut are kept.
        assertEquals(1, decoder.decode(new ByteArrayInputStream(Arrays.copyOf(bytes, bytes.length * 2 / 3))));
        assertTrue(decoder.getFrames().length < 3);
    }

    /**
     * An 80x60 GIF of colour 1 (red) with one code a pixel and no clear code after the first, so
     * the decoder's code table fills before the last pixels.
     */
    private static byte[] fullTableGif() {
        // Codes are packed least significant bit first: held counts the bits waiting in bits, and
        // whole bytes are written out as they fill.
        ByteArrayOutputStream lzw = new ByteArrayOutputStream();
        // A code size of 2 gives clear code 4, end code 5, first free table entry 6 and a starting
        // code width of 3 bits.
        int bits = 0, held = 0, width = 3, next = 6;
        // 4800 pixels fill the 80x60 image.
        for (int i = -1; i <= 4800; i++) {
            // The clear code, 4800 pixels, then the end code.
            bits |= (i < 0 ? 4 : i < 4800 ? 1 : 5) << held;
            for (held += width; held >= 8; held -= 8, bits >>>= 8) {
                lzw.write(bits);
            }
            // Each code after the first adds a table entry, widening the codes as the decoder does.
            if (i > 0 && next < 4096 && (++next & (1 << width) - 1) == 0 && next < 4096) {
                width++;
            }
        }
        // Writes out the last bits that did not fill a whole byte.
        lzw.write(bits);
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        gif.writeBytes("GIF89a".getBytes());
        // Screen 80x60 with four colours: black, red, black, black. Then the image, code size 2.
        gif.writeBytes(new byte[]{80, 0, 60, 0, (byte) 0x81, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0});
        gif.writeBytes(new byte[]{0x2c, 0, 0, 0, 0, 80, 0, 60, 0, 0, 2});
        byte[] data = lzw.toByteArray();
        // The image data is split into blocks of at most 255 bytes, each preceded by its length.
        for (int at = 0; at < data.length; at += 255) {
            gif.write(Math.min(255, data.length - at));
            gif.write(data, at, Math.min(255, data.length - at));
        }
        // A zero-length block ends the image data, and the closing byte ends the file.
        gif.writeBytes(new byte[]{0, 0x3b});
        return gif.toByteArray();
    }

    @Test
    public void gifDecoderTakesShortReadsAndAFullCodeTable() {
        // At most 8 bytes a read, as buffered and network streams may give.
        InputStream chunked = new ByteArrayInputStream(fullTableGif()) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                // Returning at most 8 bytes per read makes the decoder keep reading until each
                // block is complete.
                return super.read(b, off, Math.min(len, 8));
            }
        };
        GifDecoder decoder = new GifDecoder();
        assertEquals(0, decoder.decode(chunked));
        // The bottom-right pixel is decoded last, with the code table already full, so red there
        // shows the last codes were read correctly.
        assertEquals(Color.RED, decoder.getFrames()[0].image.getPixel(79, 59));
    }

    @Test
    public void aNewLoadingDialogClosesTheOneShowing() {
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Shows a first loading dialog and keeps a reference to it before a second one replaces
        // it.
        screen.showLoadingDialog("a");
        Dialog first = ShadowDialog.getLatestDialog();
        screen.showLoadingDialog("b");
        screen.dismissLoadingDialog();
        // Showing the second dialog closed the first, and dismissLoadingDialog closed the second.
        assertFalse(first.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void gifCompressorHalvesEachFrameAndKeepsTheTiming() throws Exception {
        File in = gif(), out = new File(app.getCacheDir(), "out.gif");
        GifDecoder source = new GifDecoder();
        // The source frames are decoded so each output frame can be compared with a scaled copy of
        // its source.
        assertEquals(0, source.decode(new FileInputStream(in)));
        String[] result = new String[2];
        GifCompressCallback callback = new GifCompressCallback() {
            public void onSuccess(String output) {
                result[0] = output;
            }

            public void onFailed(String error) {
                result[1] = error;
            }
        };
        GifCompressor.compress(in.getPath(), out.getPath(), callback);
        // The callback has already run when compress returns, so the result is read without any
        // waiting.
        assertEquals(out.getPath(), result[0]);
        GifDecoder made = new GifDecoder();
        assertEquals(0, made.decode(new FileInputStream(out)));
        GifFrame[] before = source.getFrames(), after = made.getFrames();
        assertEquals(3, before.length);
        assertEquals(3, after.length);
        for (int f = 0; f < 3; f++) {
            // Each frame keeps its 200 ms delay.
            assertEquals(200, after[f].delay);
            // The 64x48 source frame, scaled smoothly to 32x24, is what the compressed frame is
            // compared against.
            Bitmap b = Bitmap.createScaledBitmap(before[f].image, 32, 24, true), a = after[f].image;
            assertEquals(32, a.getWidth());
            assertEquals(24, a.getHeight());
            long diff = 0;
            for (int x = 0; x < 32; x++) {
                for (int y = 0; y < 24; y++) {
                    int p = a.getPixel(x, y), q = b.getPixel(x, y);
                    // s = 0, 8 and 16 pick the blue, green and red bytes and leave alpha out.
                    for (int s = 0; s < 24; s += 8) {
                        diff += Math.abs((p >> s & 255) - (q >> s & 255));
                    }
                }
            }
            // The limit allows an average difference of just under 8 per colour channel per pixel.
            assertTrue(diff < 32 * 24 * 3 * 8);
        }
        File text = new File(app.getCacheDir(), "text.gif");
        Files.write(text.toPath(), "plain text".getBytes());
        // Plain text is not a GIF, so the compressor reports the failure through onFailed.
        GifCompressor.compress(text.getPath(), out.getPath(), callback);
        assertNotNull(result[1]);
    }

    private static <T extends Parcelable> T copy(T model, Parcelable.Creator<T> creator) {
        Parcel first = Parcel.obtain(), second = Parcel.obtain();
        // Writes the model, rewinds and reads it back, then writes the copy again. Equal bytes
        // show that every field written is also read back in the same order.
        model.writeToParcel(first, 0);
        first.setDataPosition(0);
        T back = creator.createFromParcel(first);
        back.writeToParcel(second, 0);
        assertArrayEquals(first.marshall(), second.marshall());
        return back;
    }

    @Test
    public void modelsSurviveAParcel() {
        PictureModel picture = new PictureModel();
        picture.setPath("/p.gif");
        picture.setDate("2024-01-02");
        assertEquals("2024-01-02", copy(picture, PictureModel.CREATOR).getDate());
        // A model with no values keeps its fields null through the parcel instead of turning them
        // into empty strings.
        PictureModel empty = copy(new PictureModel(), PictureModel.CREATOR);
        assertNull(empty.getPath());
        assertNull(empty.getDate());
        MediaModel media = new MediaModel();
        media.setPath("/v.mp4");
        media.setName("v.mp4");
        media.setSize("1.00KB");
        media.setWidth(160);
        media.setHeight(120);
        media.setType("mp4");
        media.setDuration(1500);
        // Every field is set so the byte comparison in copy covers all of them.
        MediaModel back = copy(media, MediaModel.CREATOR);
        assertEquals("/v.mp4", back.getPath());
        assertEquals(1500, back.getDuration());
    }

    @Test
    public void bindingMapperNamesItsTwoDependencies() {
        // The mapper generated by data binding lists the mappers of the libraries whose layouts
        // use binding.
        List<?> mappers = new DataBinderMapperImpl().collectDependencies();
        // Two mappers in this order: the AndroidX base adapters first, then the adapter library's
        // own.
        assertEquals(2, mappers.size());
        assertTrue(mappers.get(0) instanceof androidx.databinding.library.baseAdapters.DataBinderMapperImpl);
        assertTrue(mappers.get(1) instanceof com.chad.library.DataBinderMapperImpl);
    }

}
