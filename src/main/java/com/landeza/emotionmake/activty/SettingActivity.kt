package com.landeza.emotionmake.activty

import com.landeza.emotionmake.R
import com.landeza.emotionmake.base.BaseActivity
import kotlinx.android.synthetic.main.activity_setting.*
import org.jetbrains.anko.startActivity

/**
 * 设置
 */
class SettingActivity : BaseActivity() {

    /** 布局文件id */
    override fun getLayoutResId() : Int  { return R.layout.activity_setting }

    /**
     * Every entry opens a separate screen; this page holds no state of its own.
     */
    override fun initViews() {
        topBar.q("个人中心")
        topBar.m().setOnClickListener { finish() }
        productButton.setOnClickListener{ startActivity<ProductActivity>() }
        feedbackButton.setOnClickListener{ startActivity<FeedbackActivity>() }
        aboutButton.setOnClickListener{ startActivity<AboutActivity>() }
        // Both privacy and agreement buttons open PrivacyActivity; the second argument picks the
        // page, 1 here and 0 for the agreement button below.
        privacyButton.setOnClickListener { PrivacyActivity.launch(activity, 1) }
        agreementButton.setOnClickListener { PrivacyActivity.launch(activity, 0) }
    }
}
