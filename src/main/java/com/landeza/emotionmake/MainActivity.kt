/*
 * Home screen: initViews creates the image output directory on a background thread and wires the
 * settings button. It then fills a cover flow and a horizontal list from the emoticon paths, split
 * at index 40. Each of the three media buttons stores itself in pickMediaButton and then requests
 * the two storage permissions. onPermissionGranted later compares that stored view against the
 * buttons to pick the flag passed to PickerMediaActivity. The field must therefore be set before
 * requestPermission is called.
 */
package com.landeza.emotionmake

import android.Manifest
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.landeza.emotionmake.activty.PickerMediaActivity
import com.landeza.emotionmake.activty.SettingActivity
import com.landeza.emotionmake.adapter.HomeTopAdapter
import com.landeza.emotionmake.adapter.HorizontalTopAdapter
import com.landeza.emotionmake.base.BaseActivity
import com.landeza.emotionmake.util.MediaListProvider
import kotlinx.android.synthetic.main.activity_main.*
import org.jetbrains.anko.startActivity
import java.io.File

class MainActivity : BaseActivity() {

    /**
     * Holds the view whose click last started a permission request; while it is still null,
     * onPermissionGranted matches no branch and opens nothing.
     */
    private var pickMediaButton: View? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initViews() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        // create the image output directory in the background
        Thread {

            // The exists check makes this a no-op on later launches; because it runs on its own
            // thread, the directory may not exist yet when initViews returns.
            val toFile = File(App.getInstance().imagePath)
            if (!toFile.exists()) {
                toFile.mkdirs()
            }
        }.start()

        iv_setting.setOnClickListener {
            startActivity<SettingActivity>()
        }
        coverAdapter = HomeTopAdapter()
        recyclerCoverFlow.adapter = coverAdapter

        listAdapter = HorizontalTopAdapter()
        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        list.layoutManager = layoutManager
        list.adapter = listAdapter

        // first 40 entries go to the cover flow, the rest to the horizontal list
        val mediaList = MediaListProvider.loadEmoticonPaths()
        // Needs at least 40 paths: with 100 entries the cover flow gets indices 0–39 and the list
        // 40–99, while fewer than 40 makes subList throw IndexOutOfBoundsException.
        coverItems.addAll(mediaList.subList(0, 40))
        listItems.addAll(mediaList.subList(40, mediaList.size))
        coverAdapter.setList(coverItems)
        listAdapter.setList(listItems)

        iv_gif.setOnClickListener {
            // Stored before the request so the permission callback can tell which of the three
            // buttons asked.
            pickMediaButton = it
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        }

        iv_video.setOnClickListener {
            pickMediaButton = it
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        }


        iv_audio.setOnClickListener {
            pickMediaButton = it
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        }


    }

    private val coverItems = ArrayList<String>()
    private val listItems = ArrayList<String>()
    private lateinit var coverAdapter: HomeTopAdapter
    private lateinit var listAdapter: HorizontalTopAdapter
    override fun onPermissionGranted() {
        super.onPermissionGranted()

        // open the picker for the button that requested the permission
        when (pickMediaButton) {
            iv_gif -> {
                // The extra key is "flag"; the values 1, 2 and 3 belong to the gif, video and
                // audio buttons in that order.
                startActivity<PickerMediaActivity>("flag" to 1)
            }

            iv_video -> {
                startActivity<PickerMediaActivity>(  "flag" to 2)
            }

            iv_audio -> {
                startActivity<PickerMediaActivity>(   "flag" to 3)

            }
        }

    }
}
