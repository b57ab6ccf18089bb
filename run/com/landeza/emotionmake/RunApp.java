package com.landeza.emotionmake;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.landeza.emotionmake.entity.MediaModel;
import com.landeza.emotionmake.util.FileUtils;
import com.landeza.emotionmake.util.MediaLoader;
import com.qmuiteam.qmui.qqface.QMUIQQFaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/**
 * The host of the app here: starts it the way a phone does (its launcher activity, through App),
 * follows each activity it starts, runs the main looper on virtual time, and after each step prints
 * the screen's texts, any dialog, the latest toast, and saves a screenshot.
 * Options (system properties): start (activity class), extras (k=v,…), media (a folder of pictures
 * and videos put in the gallery; the screens that read selectData get them as that list),
 * permissions (grant or refuse), clicks (view id names or dialog button texts, comma-separated;
 * "back" presses back), out (screenshot folder).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class RunApp {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File out = new File(System.getProperty("out", "target/run"));
    /**
     * Activities not yet destroyed, foreground on top; after start it always holds current on top.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private ActivityController<? extends Activity> current;
    private int step;
    private CharSequence lastToast;
    /**
     * The last permission request answered with a denial, so the same request is never answered
     * twice.
     */
    private ShadowActivity.PermissionsRequest refused;

    @Test
    public void run() throws Exception {
        File gallery = TestMedia.gallery();
        // Any value other than "refuse" grants.
        boolean grant = !"refuse".equals(System.getProperty("permissions", "grant"));
        if (grant) {
            // Granted before the first activity starts, so its first checks already see them held.
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (System.getProperty("start") != null) {
            // The start value is appended to the package name, so it names the class relative to
            // the package.
            intent = new Intent().setClassName(app, app.getPackageName() + "." + System.getProperty("start"));
        }
        // The empty default gives one empty entry without "=", which is skipped. Only the first
        // "=" splits, so values may contain "="; whole numbers go in as int extras, all else as
        // strings.
        for (String pair : System.getProperty("extras", "").split(",")) {
            if (pair.contains("=")) {
                String[] kv = pair.split("=", 2);
                if (kv[1].matches("-?\\d+")) {
                    intent.putExtra(kv[0], Integer.parseInt(kv[1]));
                } else {
                    intent.putExtra(kv[0], kv[1]);
                }
            }
        }
        if (System.getProperty("media") != null) {
            intent.putParcelableArrayListExtra("selectData", addMedia(new File(System.getProperty("media")), gallery));
        }
        out.mkdirs();
        start(intent);
        // By default one tap goes to the view or dialog button with that text; empty entries such
        // as from ",," are skipped.
        for (String click : System.getProperty("clicks", "同意").split(",")) {
            if (click.isEmpty()) {
                continue;
            }
            System.out.println("> " + click);
            Activity activity = current.get();
            if (click.equals("back")) {
                activity.onBackPressed();
            } else {
                View view = find(click, activity);
                if (view == null) {
                    throw new AssertionError("nothing to click: " + click);
                }
                view.performClick();
            }
            // The same request object comes back on later steps, so comparing it to refused
            // answers each request only once.
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (!grant && request != null && request != refused) {
                // The user refuses what the system asks.
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                refused = request;
            }
            settle();
        }
    }

    /**
     * Copies the folder's files into the gallery (external storage) and returns them as the app's
     * media loader lists them, videos first.
     */
    private ArrayList<MediaModel> addMedia(File folder, File gallery) {
        for (File file : folder.listFiles()) {
            FileUtils.copyFile(file.getPath(), new File(gallery, file.getName()).getPath());
        }
        ArrayList<MediaModel> media = new ArrayList<>();
        MediaLoader.loadVideos(app, media::addAll);
        MediaLoader.loadImages(app, media::addAll);
        return media;
    }

    private void start(Intent intent) throws Exception {
        // An activity that started the next one and finished is destroyed and dropped; any other
        // stays below, paused and stopped, to come back to.
        if (current != null && current.get().isFinishing()) {
            current.pause().stop().destroy();
            stack.pop();
        } else if (current != null) {
            current.pause().stop();
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the new activity through create, start and resume.
        current = Robolectric.buildActivity(type, intent).setup();
        stack.push(current);
        settle();
    }

    /**
     * Runs what is due, waits for the app's worker threads, shows the screen, then lets virtual time
     * pass while timers are pending, following each activity that starts.
     */
    private void settle() throws Exception {
        // At most 20 rounds, so a timer that keeps rescheduling itself cannot hold the run
        // forever.
        for (int round = 0; round < 20; round++) {
            idleWhileWorking();
            Intent next = shadowOf(app).getNextStartedActivity();
            // Only explicit intents into this app's package are followed; others, such as share
            // choosers, are printed.
            boolean ours = next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(app.getPackageName());
            if (next != null && !ours) {
                // A chooser carries the shared intent in EXTRA_INTENT and the shared file in that
                // intent's EXTRA_STREAM.
                Intent shared = next.getParcelableExtra(Intent.EXTRA_INTENT);
                System.out.println("  started outside the app: " + next
                        + (shared != null ? " of " + shared + " " + shared.getParcelableExtra(Intent.EXTRA_STREAM) : ""));
            }
            if (ours) {
                // start settles the new activity itself, so this round ends here.
                start(next);
                return;
            }
            // The bottom activity is never popped, even when it finishes.
            boolean back = current.get().isFinishing() && stack.size() > 1;
            // Each settle prints the screen once, in the first round; later rounds print only on
            // going back.
            if (round == 0 && !back) {
                show();
            }
            if (back) {
                // Back to the activity below, as the system does when one finishes.
                stack.pop().pause().stop().destroy();
                current = stack.peek().restart().resume();
                show();
            }
            Duration due = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
            // Stop when nothing is scheduled or the next task lies beyond 5000 ms, so long delays
            // are left unrun.
            if (due.isZero() || due.toMillis() > 5000) {
                return;
            }
            // At least 1 ms, so every round moves virtual time forward.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, due.toMillis())));
        }
    }

    /**
     * Runs what is due on the main looper and waits for the app's worker threads (media loading,
     * GIF making, ffmpeg), running what they post back, until none is left; the tests use it too.
     */
    public static void idleWhileWorking() throws InterruptedException {
        // A worker that ends by posting the next step (as VideoCompress posts its FFmpeg task)
        // starts new work from the last idle, so the wait goes on until none is left.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            // Poll every 50 ms, running what the workers post back in between.
            while (working()) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Image loads finish on their own pool.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        } while (working());
    }

    /**
     * Unnamed threads get the JVM's default name "Thread-n", so every live one counts as work, as
     * do threads with the named prefixes.
     */
    private static boolean working() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            if (thread.isAlive() && (name.startsWith("Thread-") || name.startsWith("ffmpeg") || name.startsWith("video-compress")
                    || name.startsWith("gif-encoder"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Prints the foreground activity, its texts, the dialogs', the latest toast, and saves a PNG.
     */
    private void show() throws Exception {
        Activity activity = current.get();
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        // Pre-increment: the first screen is [1] and its file starts with 01.
        System.out.println("[" + ++step + "] " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        System.out.println("  texts: " + String.join(" | ", texts));
        // At least 1 pixel each way, since Bitmap.createBitmap rejects a zero width or height.
        Bitmap shot = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        root.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs keeps dialogs of earlier activities too; only the foreground
            // activity's are drawn.
            if (dialog.isShowing() && owner(dialog) == activity) {
                View decor = dialog.getWindow().getDecorView();
                List<String> dialogTexts = new ArrayList<>();
                collect(decor, dialogTexts);
                System.out.println("  dialog: " + String.join(" | ", dialogTexts));
                // A dialog not laid out yet is given at most four fifths of the screen width, e.g.
                // a 720 px wide root (360 dp at xhdpi) gives up to 576 px.
                if (decor.getWidth() == 0) {
                    decor.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth() * 4 / 5, View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.AT_MOST));
                    decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
                }
                canvas.save();
                // Centres the dialog by shifting it half the spare width and height.
                canvas.translate((root.getWidth() - decor.getWidth()) / 2f, (root.getHeight() - decor.getHeight()) / 2f);
                decor.draw(canvas);
                canvas.restore();
            }
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        // The latest toast stays the latest until another shows, so it is printed only when its
        // text changes.
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("  toast: " + toast);
            lastToast = toast;
        }
        // E.g. step 3 writes "03-" plus the activity's simple name and ".png"; a later run
        // overwrites files with the same names.
        File png = new File(out, String.format("%02d-%s.png", step, activity.getClass().getSimpleName()));
        try (FileOutputStream stream = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("  screenshot: " + png.getPath());
    }

    private static Context owner(Dialog dialog) {
        Context context = dialog.getContext();
        // Dialog contexts may wrap the activity; unwrap until an Activity, or the innermost base
        // context when there is none.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    private void collect(View view, List<String> texts) {
        // Hidden views and everything under them are left out.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof QMUIQQFaceView && ((QMUIQQFaceView) view).getText() != null) {
            texts.add(((QMUIQQFaceView) view).getText().toString());
        } else if (view instanceof WebView) {
            WebView web = (WebView) view;
            // The shadow WebView does not call its client; calling onPageFinished once lets the
            // page's finish code run its script, and once any script has been evaluated it is not
            // called again.
            if (shadowOf(web).getLastEvaluatedJavascript() == null && shadowOf(web).getLastLoadedUrl() != null) {
                shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
            }
            texts.add("web page " + shadowOf(web).getLastLoadedUrl() + " then " + shadowOf(web).getLastEvaluatedJavascript());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * A showing dialog's view with this text, else the foreground's n-th view ("name#n", from 1)
     * with this id name, else one with this text; a tap goes to the nearest clickable parent.
     */
    private View find(String click, Activity activity) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View view = dialog.isShowing() ? byText(dialog.getWindow().getDecorView(), click) : null;
            if (view != null) {
                return view;
            }
        }
        // "name#n" picks the n-th match counted from 1 in depth-first order; a non-number after
        // "#" throws NumberFormatException.
        String[] name = click.split("#");
        // 0 for an unknown id name, which sends the search to the view texts.
        int id = activity.getResources().getIdentifier(name[0], "id", activity.getPackageName());
        List<View> matches = new ArrayList<>();
        byId(activity.getWindow().getDecorView(), id, matches);
        int n = name.length > 1 ? Integer.parseInt(name[1]) : 1;
        // With fewer than n matches the text is searched instead.
        View view = id != 0 && matches.size() >= n ? matches.get(n - 1) : byText(activity.getWindow().getDecorView(), click);
        // Climbs to the nearest clickable ancestor; stops at the top view, whose parent is not a
        // View.
        while (view != null && !view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }

    private void byId(View view, int id, List<View> matches) {
        if (view.getId() == id) {
            matches.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                byId(((ViewGroup) view).getChildAt(i), id, matches);
            }
        }
    }

    private View byText(View view, String text) {
        // Matches only the whole text exactly; the first match in depth-first order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
