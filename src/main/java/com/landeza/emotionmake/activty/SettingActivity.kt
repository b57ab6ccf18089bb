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
    override fun getLayoutId() : Int  { return R.layout.activity_setting }

    /**
     * Every entry opens a separate screen; this page holds no state of its own.
     */
    override fun initViews() {
        topBar.setTitle("个人中心")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        productButton.setOnClickListener{ startActivity<ProductActivity>() }
        feedbackButton.setOnClickListener{ startActivity<FeedbackActivity>() }
        aboutButton.setOnClickListener{ startActivity<AboutActivity>() }
        // Both privacy and agreement buttons open PrivacyActivity; the second argument picks the
        // page, 0 (privacy policy) here and 1 (user agreement) for the agreement button below.
        privacyButton.setOnClickListener { PrivacyActivity.launch(activity, 0) }
        agreementButton.setOnClickListener { PrivacyActivity.launch(activity, 1) }
    }
}
