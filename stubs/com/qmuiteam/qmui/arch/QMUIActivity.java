// Stand-in for QMUI's arch module (com.qmuiteam:arch, not served here): the base activity's back handling.
package com.qmuiteam.qmui.arch;

import androidx.appcompat.app.AppCompatActivity;

public class QMUIActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        doOnBackPressed();
    }

    /**
     * What a back press does; subclasses override it and call super to leave the screen.
     */
    protected void doOnBackPressed() {
        super.onBackPressed();
    }
}
