/*
 * Builds a full-screen share sheet for one activity item and loads that item's QR code from the
 * server before the sheet appears. Callers call setData with the item, then requestShow. setData
 * fills the text and card image and wires the share and save buttons. requestShow either shows the
 * sheet at once or posts the goods code and batch number and shows the sheet when the QR image
 * arrives. The isLoading and isSuccess flags are shared by both methods and the network callback,
 * so repeat taps during a request are dropped and a reopened sheet for the same item sends no
 * request.
 */
package com.belravex.store.widget.dialog

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.belravex.store.R
import com.belravex.store.base.BaseDialog
import com.belravex.store.entity.active.ActiveInfoEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.ApiService
import com.belravex.store.network.Retrofits
import com.belravex.store.utils.WxUtils
import com.belravex.store.utils.refererUrl
import com.zhusx.core.widget.view._TextView
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ShareActiveDialog(activity: Activity) : BaseDialog(activity) {
    /**
     * True from the start of a request until its callback runs, whether the request succeeds or
     * fails; while true, requestShow returns at once.
     */
    private var isLoading = false
    private var isSuccess = false
    /**
     * The item keys from the last setData call; requestShow sends them as the request body, and
     * setData compares them to decide whether the loaded QR code still fits.
     */
    private var goodsCodeSale: String? = null
    private var batchNo: String? = null

    init {
        setContentView(R.layout.dialog_share_goods2)
        // The window fills the screen with bottom gravity, and a click on R.id.view closes the
        // sheet.
        window?.apply {
            attributes = attributes.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
                gravity = Gravity.BOTTOM
            }
        }
        findViewById<View>(R.id.view).setOnClickListener { dismiss() }
        _setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * isSuccess is reset only when the goods or batch differs, so requestShow fetches that item's
     * QR code; the same item keeps its loaded code.
     */
    fun setData(data: ActiveInfoEntity, activityKey: String) {
        if (goodsCodeSale != data.goodsCodeSale || batchNo != data.batchNo) isSuccess = false
        goodsCodeSale = data.goodsCodeSale
        batchNo = data.batchNo
        // The store name is read on every setData call and is null when UserInfoManager holds no
        // store.
        findViewById<_TextView>(R.id.tv_store).text = UserInfoManager.store?.name
        findViewById<TextView>(R.id.tv_name).text = data.goodsName
        findViewById<TextView>(R.id.tv_message).text = data.activityName
        val imageView = findViewById<ImageView>(R.id.iv_image)
        Glide.with(imageView).load(refererUrl(data.wxShareCardImg)).into(imageView)

        // Listeners are replaced on each setData call, so they capture the latest data and
        // activityKey.
        findViewById<TextView>(R.id.tv_shareWx).setOnClickListener {
            WxUtils.shareToActive(activity, data, activityKey)
        }
        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            // Renders layout_screenCapture into an ARGB_8888 bitmap of its current size (a 720 by
            // 1100 view gives a 720x1100 bitmap) and saves it; the view must already be laid out,
            // because a zero width or height makes createBitmap throw.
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

    fun requestShow() {
        // A tap while a request is pending is dropped, not queued.
        if (isLoading) return
        if (isSuccess) {
            show()
            return
        }
        isLoading = true
        // JSONObject.put with a null value leaves the key out, so before any setData call the body
        // holds only qrCodeType.
        val params = JSONObject()
        params.put("goodsCodeSale", goodsCodeSale)
        params.put("otherCode1", batchNo)
        params.put("qrCodeType", "TEMP_ACTIVITY")
        Retrofits.createApi(ApiService::class.java).getGoodsQRCode(params.toString())
                .enqueue(object : Callback<ResponseBody> {
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        // A failure only clears isLoading, so the sheet stays hidden and the next
                        // requestShow tries again.
                        isLoading = false
                    }

                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        isLoading = false
                        // Only a 2xx response to a live activity marks success and shows the
                        // dialog. Otherwise the flags allow a retry on the next requestShow.
                        if (response.isSuccessful && !activity.isDestroyed) {
                            val bitmap = BitmapFactory.decodeStream(response.body()!!.byteStream())
                            Glide.with(activity)
                                    .load(bitmap)
                                    .into(findViewById<ImageView>(R.id.iv_QRCode))
                            // Set before show so that a later requestShow for the same item
                            // reopens the sheet without a request.
                            isSuccess = true
                            show()
                        }
                    }
                })
    }

}
