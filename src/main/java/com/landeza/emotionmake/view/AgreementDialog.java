package com.landeza.emotionmake.view;

import android.app.Activity;
import android.content.SharedPreferences;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

/**
 * The user agreement and privacy policy prompt of the first start; once agreed, it is not shown
 * again.
 */
public class AgreementDialog {

    private static final String PREFS = "agreement";
    private static final String KEY_AGREED = "agreed";

    public interface Callback {
        void onAgree();

        void onDisagree();
    }

    /**
     * Shows the prompt unless it was agreed to before; returns whether it was shown. Agreeing is
     * remembered before the callback runs.
     */
    public static boolean showIfNeeded(Activity activity, Callback callback) {
        // The flag is only ever set to true here, so agreement is never withdrawn.
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_AGREED, false)) {
            return false;
        }
        QMUIDialog dialog = new QMUIDialog.MessageDialogBuilder(activity)
                .setTitle("用户协议和隐私政策")
                .setMessage("请您仔细阅读《用户协议》和《隐私政策》，同意后即可开始使用。")
                .addAction("不同意", (d, index) -> {
                    d.dismiss();
                    // Disagreeing stores nothing, so the prompt comes back on the next start.
                    callback.onDisagree();
                })
                .addAction("同意", (d, index) -> {
                    // apply() writes in the background, but the in-memory value changes at once,
                    // so a check right after already reads true.
                    prefs.edit().putBoolean(KEY_AGREED, true).apply();
                    d.dismiss();
                    callback.onAgree();
                })
                .create();
        // Back and outside taps cannot close it, so the user must pick one of the two actions.
        dialog.setCancelable(false);
        dialog.show();
        return true;
    }
}
