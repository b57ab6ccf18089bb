/*
 * Base class for the app's screens. onCreate sets the status bar flags, the enter animation and
 * the content layout, binds views, then runs the subclass hooks afterViews and initViews in that
 * order. It also offers a permission flow on XXPermissions with retry and go-to-settings prompts.
 * One loading dialog and one auto-closing failure tip are each tracked in a field, so each can be
 * replaced and both are cancelled in onDestroy.
 */
package com.landeza.emotionmake.base;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.landeza.emotionmake.R;
import com.qmuiteam.qmui.arch.QMUIActivity;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

public abstract class BaseActivity extends QMUIActivity {


    /**
     * Both fields point at this instance once onCreate runs and are null before that, so the
     * dialogs and permission requests that use activity need the activity to be created first.
     */
    protected Activity activity;
    protected Context context;
    private QMUITipDialog loadingDialog;
    private QMUITipDialog tipDialog;

    /**
     * Layout resource passed to setContentView in onCreate, before ButterKnife binds the views.
     */
    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected void afterViews() {

    }

    /**
     * Read only on API 23 and above; returning true asks for dark status bar icons suited to a
     * light background.
     */
    protected boolean useLightStatusBar() {
        return false;
    }

    /**
     * Called only when a request comes back with every permission granted; a partial grant goes to
     * the retry prompt instead.
     */
    protected void onPermissionGranted() {

    }

    private void dismissTipDialog() {
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
    }



    /**
     * Confirming runs requestPermission again with the same permissions, so the user can repeat
     * the system prompt until everything is granted or they cancel.
     */
    private void showRetryPermissionDialog(String... perms) {
        new com.qmuiteam.qmui.widget.dialog.QMUIDialog.MessageDialogBuilder(activity)
                .setMessage("相关权限获取失败，是否重新获取权限?")
                .addAction("取消", new com.qmuiteam.qmui.widget.dialog.QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(com.qmuiteam.qmui.widget.dialog.QMUIDialog dialog, int i) {
                        dialog.dismiss();
                    }
                })
                .addAction("确认", new com.qmuiteam.qmui.widget.dialog.QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(com.qmuiteam.qmui.widget.dialog.QMUIDialog dialog, int i) {
                        dialog.dismiss();
                        requestPermission(perms);
                    }
                })
                .show();
    }

    private void showGoSettingsDialog(String... perms) {
        new com.qmuiteam.qmui.widget.dialog.QMUIDialog.MessageDialogBuilder(activity)
                .setMessage("相关权限被禁止，是否跳转设置界面开启权限?")
                .addAction("取消", new com.qmuiteam.qmui.widget.dialog.QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(com.qmuiteam.qmui.widget.dialog.QMUIDialog dialog, int i) {
                        dialog.dismiss();
                    }
                })
                .addAction("确认", new com.qmuiteam.qmui.widget.dialog.QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(com.qmuiteam.qmui.widget.dialog.QMUIDialog dialog, int i) {
                        dialog.dismiss();
                        // Opens the permission settings screen through XXPermissions for the given
                        // permissions.
                        XXPermissions.startPermissionActivity(activity, perms);
                    }
                })
                .show();
    }

    protected void requestPermission(String... perms) {
        if (perms.length < 0) {
            return;
        }

        // The first callback handles grants and the second handles denials. never in the denial
        // callback leads to the settings prompt, and any other outcome offers a retry.
        XXPermissions request = XXPermissions.with(activity);
        request.permission(perms);
        // Both callbacks pass the original perms rather than the returned list, so a retry asks
        // for the whole set again.
        request.request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean isAll) {

                        if (isAll) {
                            onPermissionGranted();
                        } else {
                            showRetryPermissionDialog(perms);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if (never) {
                            showGoSettingsDialog(perms);
                        } else {
                            showRetryPermissionDialog(perms);
                        }
                    }
                });
    }


    public void dismissLoadingDialog() {
        // The field is kept after dismissing, so onDestroy can still cancel this dialog and a
        // later showLoadingDialog replaces it.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void showTipDialog(View view, String desc) {
        QMUITipDialog.Builder tipBuilder = new QMUITipDialog.Builder(this);
        tipBuilder.setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL);
        tipBuilder.setTipWord(desc);
        // A tip still showing is closed before the new one replaces it, so none is left open.
        dismissTipDialog();
        tipDialog = tipBuilder.create();
        tipDialog.show();
        // The tip closes itself after 1000 ms through the given view's message queue; the runnable
        // closes whichever tip the field holds at that moment.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseActivity.this.dismissTipDialog();
            }
        }, 1000);
    }

    public void showLoadingDialog(String str) {
        // A loading dialog still showing is closed first; once replaced, nothing could close it.
        dismissLoadingDialog();
        loadingDialog = null;
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord(str);
        loadingDialog = builder.create();
        // Back presses cannot close this dialog, so it stays until dismissLoadingDialog or
        // onDestroy.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so that back_enter and back_exit replace the default closing
        // transition.
        overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        this.activity = this;

        // The flags are set only on API 23 and above, where the light status bar flag exists;
        // LAYOUT_FULLSCREEN in both branches lets content draw behind the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (useLightStatusBar()) {
                // 亮色栏
                getWindow().getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                // 暗色栏
                getWindow().getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }

        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        setContentView(getLayoutId());
        // Binding must come after setContentView so the annotated views exist; afterViews and
        // initViews then run with the bound fields.
        ButterKnife.bind(this);
        afterViews();
        this.initViews();
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are cancelled and their fields cleared, so a tip runnable that is still
        // pending finds null and does nothing.
        super.onDestroy();
        if (tipDialog != null) {
            tipDialog.cancel();
            tipDialog = null;
        }
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

}
