/*
 * Drives the app's screens the way a user moves through them: the agreement prompt on
 * StartActivity, the timed splash into MainActivity, the home buttons, the permission-denied
 * dialogs and each settings page. Every test builds real activities on Robolectric's paused main
 * looper, acts on a view or dialog, and then reads the intents the shadow application recorded,
 * oldest first, through nextStarted. clickDialog finds a dialog button by its exact label and
 * idles the looper afterwards, so work posted by the button runs before the checks. Robolectric
 * gives each test a fresh application, so each test starts with no stored agreement.
 */
package com.landeza.emotionmake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landeza.emotionmake.activty.AboutActivity;
import com.landeza.emotionmake.activty.FeedbackActivity;
import com.landeza.emotionmake.activty.LauncherActivity;
import com.landeza.emotionmake.activty.PickerMediaActivity;
import com.landeza.emotionmake.activty.PrivacyActivity;
import com.landeza.emotionmake.activty.ProductActivity;
import com.landeza.emotionmake.activty.SettingActivity;
import com.landeza.emotionmake.activty.StartActivity;
import com.landeza.emotionmake.entity.ProductVideoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The start, the home screen and the settings screens, as a user goes through them.
 */
@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {

    /**
     * Every activity start from any screen is recorded against this application, which is why one
     * shadow serves all tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Takes the oldest recorded start not yet read and removes it, or returns null when none is
     * left. Calling it once after each action therefore checks exactly what that action started.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Searches the view tree depth first and clicks every TextView whose whole text equals text,
     * not only the first match. contentEquals compares against any CharSequence, so styled text
     * matches as well as plain text.
     */
    private static void click(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                click(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    /**
     * Works on whichever dialog was created most recently. The idle afterwards runs anything the
     * click posted to the main thread, such as a dismissal or an activity start.
     */
    private static void clickDialog(String text) {
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appStartsFromItsLauncherWithItsServicesReady() {
        // The launch intent comes from the manifest's launcher entry, so this checks that
        // StartActivity is what the home screen opens.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(StartActivity.class, launch).setup();
        // Compares by reference: the App singleton must be the very application object Robolectric
        // created, which shows App registers itself when the application is created.
        assertTrue(App.getInstance() == app);
        ProductVideoInfo info = new ProductVideoInfo();
        info.setTitle("a");
        assertTrue(info.save());
        // Saving one row and reading it back newest first by id shows the LitePal database is
        // usable as soon as the app starts.
        assertEquals("a", LitePal.order("id desc").find(ProductVideoInfo.class).get(0).getTitle());
    }

    @Test
    public void agreementIsAskedOnceThenTheSplashLeadsHome() {
        // The first StartActivity shows the prompt; the 同意 label belongs to the action that stores
        // the agreement before calling onAgree.
        Activity first = Robolectric.buildActivity(StartActivity.class).setup().get();
        clickDialog("同意");
        assertTrue(first.isFinishing());
        assertEquals(LauncherActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The agreement stored by the click above makes this StartActivity skip the prompt and go
        // on straight away.
        Activity second = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(second.isFinishing());
        assertEquals(LauncherActivity.class.getName(), nextStarted().getComponent().getClassName());

        Activity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Nothing has been started yet, so the splash only moves on after a delay, not during
        // onCreate.
        assertNull(nextStarted());
        // Advancing the emulated clock by one second runs the delayed step; a delay longer than
        // one second would leave nothing started here and fail the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void disagreeingClosesWithoutGoingOn() {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The 不同意 action only dismisses the dialog and calls onDisagree; it stores nothing.
        clickDialog("不同意");
        assertTrue(start.isFinishing());
        assertNull(nextStarted());
        // Because declining stored nothing, a second StartActivity has to show the prompt again.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void homeSplitsTheEmoticonsAndOpensThePickerForEachButton() {
        // Granting both storage permissions in advance lets the buttons open the picker directly
        // instead of asking for permission first.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView cover = main.findViewById(R.id.recyclerCoverFlow);
        RecyclerView rest = main.findViewById(R.id.list);
        // The home screen spreads its emoticons over two lists: 40 in the cover flow and 8 in the
        // grid below.
        assertEquals(40, cover.getAdapter().getItemCount());
        assertEquals(8, rest.getAdapter().getItemCount());

        main.findViewById(R.id.iv_setting).performClick();
        assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
        int[] buttons = {R.id.iv_gif, R.id.iv_video, R.id.iv_audio};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent picker = nextStarted();
            assertEquals(PickerMediaActivity.class.getName(), picker.getComponent().getClassName());
            // The buttons pass flags 1, 2 and 3 in button order, the picker modes MediaJobsTest
            // drives: video to GIF, pictures to GIF and pictures to video.
            assertEquals(i + 1, picker.getIntExtra("flag", 0));
        }
    }

    @Test
    public void refusedPermissionOffersSettingsOrARetry() {
        // No permissions are granted here, so tapping the GIF button has to request them rather
        // than open the picker.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_gif).performClick();
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        int code = shadowOf(main).getLastRequestedPermission().requestCode;
        // The result array needs one entry per requested permission; both entries are denied.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        main.onRequestPermissionsResult(code, asked, denied);
        // Idling lets any dialog work started by the result handler finish before the test looks
        // for the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        clickDialog("确认");
        // With no rationale to show, the denial counts as permanent, so confirming sends the user
        // to the app's details page in system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());

        // Denied but not for good: the user is offered to be asked again.
        for (String permission : asked) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        main.findViewById(R.id.iv_gif).performClick();
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, asked, denied);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getShownDialogs().isEmpty());
        clickDialog("确认");
        // After a denial that can still be asked again, confirming repeats the request;
        // Robolectric records a permission request as a started intent with this action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().getAction());
    }

    @Test
    public void settingsEntriesOpenTheirScreens() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The ids and the expected screens line up by index. The last two entries both open
        // PrivacyActivity, and only the type extra tells them apart.
        int[] ids = {R.id.productButton, R.id.feedbackButton, R.id.aboutButton, R.id.privacyButton, R.id.agreementButton};
        Class<?>[] screens = {ProductActivity.class, FeedbackActivity.class, AboutActivity.class, PrivacyActivity.class, PrivacyActivity.class};
        for (int i = 0; i < ids.length; i++) {
            settings.findViewById(ids[i]).performClick();
            Intent intent = nextStarted();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            if (i >= 3) {
                // The type extra is 0 for the privacy button and 1 for the agreement button; type
                // 2 is covered by the privacy page test below.
                assertEquals(i - 3, intent.getIntExtra("type", -1));
            }
        }
    }

    @Test
    public void feedbackThanksAndCloses() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Submitting works with empty fields: it shows the thanks toast and closes the screen
        // immediately.
        feedback.findViewById(R.id.submit).performClick();
        assertEquals("谢谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void aboutShowsTheVersion() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version label must show exactly this text.
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
    }

    @Test
    public void privacyPagesGetTheCompanyAndAppNames() {
        // pages and types line up by index: type n loads pages[n] from the app's assets.
        String[] pages = {"privacy_policy.html", "user_agreement.html", "vip.html"};
        int[] types = {0, 1, 2};
        for (int i = 0; i < types.length; i++) {
            Intent intent = new Intent(app, PrivacyActivity.class).putExtra("type", types[i]);
            PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
            WebView web = privacy.findViewById(R.id.webView);
            String url = shadowOf(web).getLastLoadedUrl();
            assertEquals("file:///android_asset/" + pages[i], url);
            // Once the page reports it has finished loading, the screen injects the app name into
            // it through the page's textModify function. Calling onPageFinished by hand triggers
            // that step.
            shadowOf(web).getWebViewClient().onPageFinished(web, url);
            assertEquals("textModify('" + app.getString(R.string.app_name) + "')", shadowOf(web).getLastEvaluatedJavascript());
        }
    }
}
