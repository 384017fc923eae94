/*
 * Fetches a store QR image from the API and shows it in a full-screen, bottom-aligned dialog, from
 * which the user can share or save a snapshot of the capture layout. requestShow is the entry
 * point. Its first call runs initData, which enqueues the request and, on a 2xx response, loads
 * the decoded image into iv_image before showing the dialog. isLoading blocks repeat requests
 * while one is pending, and success lets later calls skip the network. Each of the three action
 * buttons renders layout_screenCapture into a bitmap, hands it to a WxUtils method and dismisses.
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
import com.belravex.store.network.ApiService
import com.belravex.store.network.Retrofits
import com.belravex.store.utils.WxUtils
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ShareStoreQRDialog(activity: Activity) : BaseDialog(activity) {

    /**
     * Set just before the request is enqueued and cleared in both callbacks, so taps during a
     * pending request are ignored.
     */
    private var isLoading = false

    /**
     * Becomes true only after a successful response for a live activity and is never reset. After
     * a failure it stays false, so the next requestShow retries the request.
     */
    private var success = false


    init {
        setContentView(R.layout.dialog_share_store_qr)
        window?.let { dialogWindow ->
            dialogWindow.attributes = dialogWindow.attributes.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
                gravity = Gravity.BOTTOM
            }
        }
        _setBackgroundColor(Color.TRANSPARENT)

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_shareWx).setOnClickListener {
            // The bitmap takes the layout's current laid-out size, so the dialog must already be
            // shown and measured: createBitmap rejects a zero width or height.
            val bitmap =
                Bitmap.createBitmap(findViewById<LinearLayout>(R.id.layout_screenCapture).width, findViewById<LinearLayout>(R.id.layout_screenCapture).height, Bitmap.Config.ARGB_8888)
            // Drawing the layout onto a canvas backed by the bitmap copies what is on screen,
            // including the QR image already loaded into iv_image.
            findViewById<LinearLayout>(R.id.layout_screenCapture).draw(Canvas(bitmap))
            WxUtils.shareToStore(activity, bitmap)
            dismiss()
        }

        findViewById<TextView>(R.id.tv_shareWxCircle).setOnClickListener {
            val bitmap =
                Bitmap.createBitmap(findViewById<LinearLayout>(R.id.layout_screenCapture).width, findViewById<LinearLayout>(R.id.layout_screenCapture).height, Bitmap.Config.ARGB_8888)
            findViewById<LinearLayout>(R.id.layout_screenCapture).draw(Canvas(bitmap))
            // WXSceneTimeline selects the WeChat timeline scene, whereas the tv_shareWx path goes
            // through shareToStore.
            WxUtils.shareImage(activity, SendMessageToWX.Req.WXSceneTimeline, bitmap)
            dismiss()
        }

        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            val bitmap =
                Bitmap.createBitmap(findViewById<LinearLayout>(R.id.layout_screenCapture).width, findViewById<LinearLayout>(R.id.layout_screenCapture).height, Bitmap.Config.ARGB_8888)
            findViewById<LinearLayout>(R.id.layout_screenCapture).draw(Canvas(bitmap))
            // The save path uses the same snapshot steps as both share paths, then passes the
            // bitmap to saveFile.
            WxUtils.saveFile(activity, bitmap)
            dismiss()
        }
    }

    fun requestShow() {
        if (isLoading) return
        // Once a 2xx response has arrived, the image is already in iv_image, so later calls only
        // show the dialog again.
        if (success) {
            show()
        } else {
            // No image has been loaded yet, so the dialog is shown only after the network round
            // trip.
            initData()
        }
    }

    private fun initData() {
        // The request body is this object serialised to a JSON string, {"headPortraitPure":true}.
        val params = JSONObject().apply {
            put("headPortraitPure", true)
        }
        isLoading = true
        Retrofits.createApi(ApiService::class.java).getStoreQRCodeForParams(params.toString()).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                isLoading = false
                // Nothing is loaded into or shown for an activity already destroyed.
                if (response.isSuccessful && !activity.isDestroyed) {
                    success = true
                    // The whole body stream is decoded into a bitmap here before it is handed to
                    // Glide.
                    val bitmap = BitmapFactory.decodeStream(response.body()!!.byteStream())
                    Glide.with(activity).load(bitmap).into(findViewById<ImageView>(R.id.iv_image))
                    // The dialog is shown only after the image is set, so this path never shows an
                    // empty QR area.
                    show()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // A failed request only clears the flag: nothing is shown and success stays false.
                isLoading = false
            }
        })
    }
}
