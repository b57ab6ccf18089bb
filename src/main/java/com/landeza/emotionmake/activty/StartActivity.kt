/*
 * Launch screen that forwards to LauncherActivity. Agreeing in AgreementDialog opens it and
 * disagreeing only closes this screen; when no dialog is shown it is opened at once.
 */
package com.landeza.emotionmake.activty

import com.landeza.emotionmake.R
import com.landeza.emotionmake.base.BaseActivity
import com.landeza.emotionmake.view.AgreementDialog
import org.jetbrains.anko.startActivity

/**
 * 启动页Activity
 */
class StartActivity  : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_start

    override fun initViews() {
        val shouldShow = AgreementDialog.showIfNeeded(this, object : AgreementDialog.Callback {
            override fun onAgree() {
                startActivity<LauncherActivity>()
                finish()
            }

            override fun onDisagree() {
                finish()
            }
        })
        // A false result from showIfNeeded means no dialog is waiting for an answer, so navigation
        // happens immediately.
        if (!shouldShow) {
            startActivity<LauncherActivity>()
            finish()
        }
    }
}
