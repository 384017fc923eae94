/*
 * Builds a full-screen sheet that presents the current store with its QR code, which is fetched
 * from the server and then reused. requestShow is the entry point. The first time, and after any
 * failed load, it fills the name and description from UserInfoManager and calls initData, whose
 * callback places the QR image and shows the sheet. After success, later calls only show it. The
 * three buttons each render layout_screenCapture into a bitmap and hand it to WxUtils for sharing
 * or saving, then close the sheet.
 */
package com.belravex.store.widget.dialog

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.belravex.store.R
import com.belravex.store.base.BaseDialog
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.ApiService
import com.belravex.store.network.Retrofits
import com.belravex.store.utils.WxUtils
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ShareStoreDialog(activity: Activity) : BaseDialog(activity) {
    private var isLoading = false
    /**
     * Set once a QR code loads and never cleared in this class, so the image is kept for the life
     * of the dialog.
     */
    private var success = false

    init {
        setContentView(R.layout.dialog_share_store)
        window?.apply {
            attributes = attributes.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
                gravity = Gravity.BOTTOM
            }
        }
        _setBackgroundColor(Color.TRANSPARENT)
        // The close icon only dismisses the sheet; the state is kept.
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }
        // Each button repeats the same capture of layout_screenCapture at its current size, so the
        // view must be laid out with a nonzero size or createBitmap throws.
        findViewById<TextView>(R.id.tv_shareWx).setOnClickListener {
            val bitmap: Bitmap = Bitmap.createBitmap(
                    findViewById<LinearLayout>(R.id.layout_screenCapture).width,
                    findViewById<LinearLayout>(R.id.layout_screenCapture).height, Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            findViewById<LinearLayout>(R.id.layout_screenCapture).draw(canvas)
            WxUtils.shareToStore(activity, bitmap)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_shareWxCircle).setOnClickListener {
            val bitmap: Bitmap = Bitmap.createBitmap(
                    findViewById<LinearLayout>(R.id.layout_screenCapture).width,
                    findViewById<LinearLayout>(R.id.layout_screenCapture).height, Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            findViewById<LinearLayout>(R.id.layout_screenCapture).draw(canvas)
            // The same capture is sent with the timeline scene constant of the WeChat SDK, while
            // the first button goes through shareToStore.
            WxUtils.shareImage(activity, SendMessageToWX.Req.WXSceneTimeline, bitmap)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            val bitmap: Bitmap = Bitmap.createBitmap(
                    findViewById<LinearLayout>(R.id.layout_screenCapture).width,
                    findViewById<LinearLayout>(R.id.layout_screenCapture).height, Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            findViewById<LinearLayout>(R.id.layout_screenCapture).draw(canvas)
            WxUtils.saveFile(activity, bitmap)
            dismiss()
        }
    }

    /**
     * Called only from requestShow after its isLoading check; it sets isLoading itself so that
     * later taps are dropped until the callback runs.
     */
    private fun initData() {
        isLoading = true
        Retrofits.createApi(ApiService::class.java).getStoreQRCode().enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // A failure leaves success false, so the next requestShow fills the text and sends
                // the request again.
                isLoading = false
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                isLoading = false
                // success is set only for a 2xx response to a live activity; after any other,
                // requestShow sends the request again.
                if (response.isSuccessful && !activity.isDestroyed) {
                    success = true
                    // The decoded image goes into iv_image, the same view the capture buttons then
                    // render.
                    val bitmap = BitmapFactory.decodeStream(response.body()!!.byteStream())
                    Glide.with(activity)
                            .load(bitmap)
                            .into(findViewById<ImageView>(R.id.iv_image))
                    show()
                }
            }
        })
    }

    fun requestShow() {
        // Drops repeat calls while a request is pending.
        if (isLoading) return
        if (success) {
            show()
        } else {
            // With no store held, the name and description keep their previous text, and the
            // request is still sent.
            UserInfoManager.store?.let {
                findViewById<TextView>(R.id.tv_name).text = it.name
                findViewById<TextView>(R.id.tv_desc).text = it.briefIntroduction
            }
            initData()
        }
    }
}
