/*
 * Builds a full-screen share sheet for one goods item and loads its QR code from the server before
 * the sheet appears. setData fills the name, price, unit, image and an optional earnings line, and
 * it wires the share and save buttons. requestShow then either shows the sheet at once or posts
 * the goods code and shows the sheet when the QR image arrives. The isLoading and isSuccess flags
 * are shared by both methods and the callback: repeat taps during a request are dropped, and a
 * goods code already loaded skips the request.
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
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.ApiService
import com.belravex.store.network.Retrofits
import com.belravex.store.utils.WxUtils
import com.belravex.store.utils.refererUrl
import com.zhusx.core.utils._Span
import com.zhusx.core.widget.view._TextView
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ShareGoodsDialog(activity: Activity) : BaseDialog(activity) {
    private var isLoading = false
    private var isSuccess = false
    /**
     * The only key for the QR request and for the cache check in setData.
     */
    private var goodsCodeSale: String? = null

    init {
        setContentView(R.layout.dialog_share_goods)
        window?.apply {
            attributes = attributes.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
                gravity = Gravity.BOTTOM
            }
        }
        // A click on R.id.view closes the sheet.
        findViewById<View>(R.id.view).setOnClickListener { dismiss() }
        _setBackgroundColor(Color.TRANSPARENT)
    }

    fun setData(goodsNameSale: String, showSaleTaxesPrice: String, basicUnit: String?, imageUrl: String?, goodsCodeSale: String, profit: String?) {
        // a different goods needs its QR code loaded again
        if (this.goodsCodeSale != goodsCodeSale) isSuccess = false
        this.goodsCodeSale = goodsCodeSale
        findViewById<_TextView>(R.id.tv_store).text = UserInfoManager.store?.name
        findViewById<TextView>(R.id.tv_name).text = goodsNameSale
        // The price gets a ¥ prefix, so "12.50" shows as ¥12.50.
        findViewById<TextView>(R.id.tv_price).text = "¥$showSaleTaxesPrice"
        // "box" shows as /box, and a null unit shows a fixed default after the slash.
        findViewById<TextView>(R.id.tv_unit).text = "/${basicUnit ?: "罐装"}"
        val imageView = findViewById<ImageView>(R.id.iv_image)
        Glide.with(imageView).load(refererUrl(imageUrl)).into(imageView)

        findViewById<TextView>(R.id.tv_shareWx).setOnClickListener {
            // The listener captures the arguments of this setData call and is replaced by the next
            // call.
            WxUtils.shareToGoods(activity, goodsCodeSale, imageUrl, goodsNameSale, showSaleTaxesPrice)
        }
        // A null, empty or blank profit hides the line with INVISIBLE, which keeps its space in
        // the layout. Otherwise the fixed text is followed by the profit in red, so profit "3"
        // appends ¥3 and a fixed suffix.
        if (profit.isNullOrBlank()) {
            findViewById<TextView>(R.id.tv_earnings).visibility = View.INVISIBLE
        } else {
            findViewById<TextView>(R.id.tv_earnings).apply {
                visibility = View.VISIBLE
                text = _Span.newSpan("分享您的好友后TA购买此商品\n您至少能赚")
                        .append("¥$profit" + "起")
                        .setTextColor(Color.RED)
                        .build()
            }
        }
        // Renders layout_screenCapture at its current size and saves it; unlike the save button of
        // the activity sheet, this one leaves the sheet open, and the view needs a nonzero size
        // for createBitmap.
        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            val bitmap: Bitmap = Bitmap.createBitmap(
                    findViewById<LinearLayout>(R.id.layout_screenCapture).width,
                    findViewById<LinearLayout>(R.id.layout_screenCapture).height, Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            findViewById<LinearLayout>(R.id.layout_screenCapture).draw(canvas)
            WxUtils.saveFile(activity, bitmap)
        }
    }

    fun requestShow() {
        // A tap while a request is pending is dropped.
        if (isLoading) return
        if (isSuccess) {
            show()
            return
        }
        isLoading = true
        val params = JSONObject()
        // Only goodsCodeSale is sent; if it is null, JSONObject leaves the key out.
        params.put("goodsCodeSale", goodsCodeSale)
        Retrofits.createApi(ApiService::class.java).getGoodsQRCode(params.toString())
                .enqueue(object : Callback<ResponseBody> {
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        // A failure only clears isLoading, so the next requestShow tries again.
                        isLoading = false
                    }

                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        isLoading = false
                        // Any 2xx response decodes the body into the QR view and shows the sheet;
                        // any other response only clears isLoading.
                        if (response.isSuccessful) {
                            val bitmap = BitmapFactory.decodeStream(response.body()!!.byteStream())
                            Glide.with(activity)
                                    .load(bitmap)
                                    .into(findViewById<ImageView>(R.id.iv_QRCode))
                            // Set before show so that a reopen for the same goods code sends no
                            // request.
                            isSuccess = true
                            show()
                        }
                    }
                })
    }

}
