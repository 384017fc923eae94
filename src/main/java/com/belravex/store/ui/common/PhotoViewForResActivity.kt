/*
 * Shows a single drawable resource, whose id comes from the "data" int extra, in the same pager
 * layout the URL gallery uses. Tapping the photo closes the activity, and a long press can save
 * the image. onCreate wraps resId in a one-element list, so the adapter always has exactly one
 * page. Saving decodes the resource to a bitmap and writes it as a PNG named after the resource id
 * under the public DCIM directory. When that file already exists, it is reused.
 */
package com.belravex.store.ui.common

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.widget.TextView
import com.belravex.store.Constant
import com.luck.picture.lib.photoview.PhotoView
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.zhusx.core.adapter._BasePagerAdapter
import com.zhusx.core.utils._Files
import java.io.File
import kotlinx.android.synthetic.main.activity_photo.*
import org.jetbrains.anko.alert

class PhotoViewForResActivity : BaseActivity() {

    var isDownload = false
    /**
     * 0 when the extra is missing; ids of zero or below are never shown or saved.
     */
    private var resId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo)


        isDownload = intent?.getBooleanExtra(Constant.EXTRA_MODE, false) ?: false
        resId = intent?.getIntExtra("data", 0) ?: 0
        findViewById<TextView>(R.id.tv_titleBar_title).apply {
            text = intent?.getStringExtra(Intent.EXTRA_TITLE)
        }

        viewPager.adapter = object : _BasePagerAdapter<Int>(R.layout.item_page_zoom_image, arrayListOf(resId)) {
            override fun bindViewHolder(holder: _ViewsHolder, position: Int, item: Int) {
                // 0 is not a valid resource id, so the default leaves the page blank.
                if (item > 0) {
                    holder.getView<PhotoView>(R.id.iv_image).setImageResource(item)
                }

                if (isDownload) {
                    holder.getView<PhotoView>(R.id.iv_image).apply {
                        setOnLongClickListener {
                            if (item <= 0) {
                                return@setOnLongClickListener true
                            }
                            alert {
                                items(listOf("下载")) { dialog, index ->
                                    // save the drawable resource as a png in DCIM and notify the media scanner
                                    val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "$item.png")
                                    // The file name depends only on the id, so saving the same
                                    // resource again only reports the existing folder.
                                    if (!file.exists()) {
                                        // saveToFile returns false on failure, which shows the
                                        // failure toast and skips the media scan.
                                        val result = _Files.saveToFile(BitmapFactory.decodeResource(this@PhotoViewForResActivity.resources, item), file.path)
                                        if (result) {
                                            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
                                            showToast("已下载到:" + file.parentFile.path)
                                        } else {
                                            showToast("下载失败")
                                        }
                                    } else {
                                        showToast("已下载到:" + file.parentFile.path)
                                    }
                                }
                            }.show()
                            true
                        }
                    }
                }

                holder.getView<PhotoView>(R.id.iv_image).apply {
                    setOnPhotoTapListener { view, x, y -> finish() }
                }
            }
        }
        // The adapter always holds one item, so index 0 is the only page.
        viewPager.setCurrentItem(0)
    }
}
