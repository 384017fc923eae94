/*
 * Shows a swipeable, full-screen gallery of the image strings passed in the "data" string-list
 * extra. It opens at the page given by Constant.EXTRA_INDEX and takes its title from
 * Intent.EXTRA_TITLE. onCreate reads all extras once. The anonymous pager adapter's bindViewHolder
 * then loads each page with Glide, adds a long-press download menu when enabled, and closes the
 * activity when the photo is tapped. isDownload is set before the adapter is attached, so every
 * page that is bound sees its final value.
 */
package com.belravex.store.ui.common

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.belravex.store.Constant
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.luck.picture.lib.photoview.PhotoView
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.utils.DownloadUtils
import com.belravex.store.utils.refererUrl
import com.zhusx.core.adapter._BasePagerAdapter
import kotlinx.android.synthetic.main.activity_photo.*
import org.jetbrains.anko.alert

class PhotoViewActivity : BaseActivity() {

    /**
     * Set from Constant.EXTRA_MODE in onCreate; when true, bindViewHolder gives each page a
     * long-press download menu.
     */
    var isDownload = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo)

        // The Constant.EXTRA_TYPE extra picks the loading path: true loads the item directly as a bitmap and
        // uses refererUrl only if that fails, false always loads through refererUrl.
        val isUrl = intent?.getBooleanExtra(Constant.EXTRA_TYPE, false) ?: false
        // Null when the extra is missing; it is handed to the adapter unchanged.
        val imgs = intent?.getStringArrayListExtra("data")
        // Start page index, 0 when the Constant.EXTRA_INDEX extra is absent.
        val position = intent?.getIntExtra(Constant.EXTRA_INDEX, 0) ?: 0
        isDownload = intent?.getBooleanExtra(Constant.EXTRA_MODE, false) ?: false

        findViewById<TextView>(R.id.tv_titleBar_title).apply {
            text = intent?.getStringExtra(Intent.EXTRA_TITLE)
        }

        // Each page inflates item_page_zoom_image, and its iv_image is fetched both as a PhotoView
        // and as an ImageView.
        viewPager.adapter = object : _BasePagerAdapter<String>(R.layout.item_page_zoom_image, imgs) {
            override fun bindViewHolder(holder: _ViewsHolder, position: Int, item: String) {

                if (isUrl) {
                    // The bitmap goes into a SimpleTarget rather than straight into the view, so
                    // that onLoadFailed can start the fallback load.
                    Glide.with(this@PhotoViewActivity)
                        .asBitmap()
                        .load(item)
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                holder.getView<PhotoView>(R.id.iv_image).apply {
                                    setImageBitmap(resource)
                                }
                            }

                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                // direct load failed, retry through the referer url
                                holder.getView<ImageView>(R.id.iv_image).apply {
                                    // Inside apply, this is the ImageView, so the retry request is
                                    // tied to that view.
                                    Glide.with(this)
                                        .load(refererUrl(item))
                                        .into(this)
                                }
                            }
                        })
                } else {

                    holder.getView<ImageView>(R.id.iv_image).apply {
                        Glide.with(this)
                            .load(refererUrl(item))
                            .into(this)
                    }
                }

                if (isDownload) {
                    holder.getView<PhotoView>(R.id.iv_image).apply {
                        // setOnLongClickListener keeps one listener, so binding the same view
                        // again replaces the previous item's handler.
                        setOnLongClickListener {
                            // A blank item consumes the long press without opening the menu.
                            if (item.isBlank()) {
                                return@setOnLongClickListener true
                            }
                            alert {
                                items(listOf("下载")) { dialog, index ->
                                    DownloadUtils.downloadToDir(this@PhotoViewActivity, false, arrayListOf(item)) {
                                        showToast("已下载到:" + it[0].parentFile.path)
                                    }

                                }
                            }.show()

                            // Returning true marks the long press as handled.
                            true
                        }
                    }
                }

                holder.getView<PhotoView>(R.id.iv_image).apply {
                    setOnPhotoTapListener { view, x, y -> finish() }
                }
            }
        }
        // ViewPager clamps the index to the page range, so an out-of-range extra lands on the
        // first or last page.
        viewPager.setCurrentItem(position)
    }
}
