/*
 * A full-screen dialog that shows a share image for a material item, with WeChat chat sharing,
 * saving and cancel actions. setData first looks for a cached JPEG under
 * _FileManager.getCacheDir(). On a hit it loads the file into iv_image with Glide. On a miss it
 * requests either a QR code image or a shop share image, saves it to the same cache path and
 * displays it. isLoading, isSuccess, data and file are shared by setData, the two callbacks and
 * show(). show() opens the dialog only when an image is ready and otherwise starts a fetch for the
 * current item.
 */
package com.belravex.store.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.BitmapFactory
import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.belravex.store.R
import com.belravex.store.base.BaseDialog
import com.belravex.store.entity.goods.MaterialListEntity
import com.belravex.store.network.Api
import com.belravex.store.network.ApiService
import com.belravex.store.network.LoadData
import com.belravex.store.network.Retrofits
import com.belravex.store.utils.WxUtils
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.zhusx.core.manager._FileManager
import com.zhusx.core.utils._Files
import java.io.File
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MaterialShareDialog(val currentActivity: Activity): BaseDialog(currentActivity, R.style.dialog_full) {
    private var isLoading = false
    private var isSuccess = false

    private lateinit var progressDialog: Dialog

    /**
     * Compared with == in setData to decide whether a call is a repeat of the current item.
     */
    private var data: MaterialListEntity.Item? = null
    private var file: File? = null
    /**
     * Refreshed with the item id each time the chat share button is tapped.
     */
    private lateinit var shareData: LoadData<Void>

    init {
        setContentView(R.layout.dialog_share_material)
        _setBackgroundColor(Color.TRANSPARENT)
        shareData = LoadData(Api.MaterialShare, currentActivity)

        progressDialog = Dialog(currentActivity, R.style.dialog_base).apply {
            setContentView(R.layout.dialog_loading)
            setCancelable(false)
        }

        findViewById<TextView>(R.id.tv_shareWx).setOnClickListener {
            // data?.id may be null here, in which case the pair carries a null id.
            shareData._refreshData("id" to data?.id)
            WxUtils.shareImage(currentActivity, SendMessageToWX.Req.WXSceneSession, file!!)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_shareSave).setOnClickListener {
            val bitmap = BitmapFactory.decodeFile(file!!.path)
            WxUtils.saveFile(currentActivity, bitmap)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
    }

    fun setData(data: MaterialListEntity.Item?, isShow: Boolean) {
        // Returns before any state changes, so a finishing activity gets no request and no dialog.
        if (currentActivity.isFinishing) return

        if (this.data == data) {
            if (isLoading) return
            if (isSuccess) {
                show()
                return
            }
        }
        // Stored before the cache check, so a later show() retries with this item even if the
        // fetch fails.
        this.data = data
        val cacheDir = _FileManager.getCacheDir()
        // Cached image keyed by item id and the hash of its first image url
        val newFile = File(cacheDir, "${data?.id}_${data?.imageVOList?.firstOrNull()?.url.hashCode()}.jpg")

        // A null url hashes to 0 through Kotlin's nullable hashCode, so an item with id 12 and no
        // image maps to 12_0.jpg. On a cache hit the dialog is shown at once when isShow is true.
        if (newFile.exists()) {
            // This path leaves isLoading alone and sets file directly, so show() can open without
            // a request.
            isSuccess = true
            findViewById<ImageView>(R.id.iv_image).apply {
                if (newFile.exists()) Glide.with(this).load(newFile).into(this)
            }
            file = newFile
            if (isShow) show()
            return
        }
        // On a cache miss the old file is cleared, so the sheet stays closed until the new image
        // is saved.
        isLoading = true
        isSuccess = false
        this.file = null

        if (isShow) progressDialog.show()
        // Only a non-null item with hasQrcode true takes the QR branch. A null item or a false or
        // null flag goes to the shop image request.
        if (data?.hasQrcode == true) {
            val params = JSONObject()
            params.put("qrCodeType", "MATERIAL")
            // data is known to be non-null here because the hasQrcode check passed.
            params.put("otherCode1", data.id)
            Retrofits.createApi(ApiService::class.java)
                .getGoodsQRCode(params.toString())
                .enqueue(object : Callback<ResponseBody> {
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        isLoading = false
                        progressDialog.dismiss()
                    }

                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        isLoading = false
                        if (response.isSuccessful) {
                            val stream = response.body()!!.byteStream()
                            val bitmap = BitmapFactory.decodeStream(stream)
                            // newFile was computed before the request, so the saved image is
                            // cached under the item captured when setData ran.
                            if (_Files.saveToFile(bitmap, newFile.path)) {
                                this@MaterialShareDialog.file = newFile
                                isSuccess = true
                            }
                            // The Glide load is posted to the ImageView and runs only if the file
                            // exists, so a failed save leaves the previous image in place.
                            findViewById<ImageView>(R.id.iv_image).post {
                                findViewById<ImageView>(R.id.iv_image).apply {
                                    if (newFile.exists()) Glide.with(this).load(newFile).into(this)
                                }
                            }
                        }
                        // Avoids opening a window on an activity that is finishing, and without a
                        // saved image opens nothing, so show() does not fetch again.
                        if (isShow && isSuccess && !currentActivity.isFinishing) {
                            show()
                        }
                        progressDialog.dismiss()
                    }
                })
        } else {
            val params = JSONObject()
            // org.json drops a key whose value is null, so a missing subType or url is simply left
            // out of the request.
            params.put("shareImgType", data?.subType)
            params.put("shareImgUrl", data?.imageVOList?.firstOrNull()?.url)
            Retrofits.createApi(ApiService::class.java)
                .shareShopImg(params.toString())
                .enqueue(object : Callback<ResponseBody> {
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        isLoading = false
                        progressDialog.dismiss()
                    }

                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        isLoading = false
                        if (response.isSuccessful) {
                            val stream = response.body()!!.byteStream()
                            val bitmap = BitmapFactory.decodeStream(stream)
                            if (_Files.saveToFile(bitmap, newFile.path)) {
                                this@MaterialShareDialog.file = newFile
                                isSuccess = true
                            }
                            findViewById<ImageView>(R.id.iv_image).post {
                                findViewById<ImageView>(R.id.iv_image).apply {
                                    if (newFile.exists()) Glide.with(this).load(newFile).into(this)
                                }
                            }
                        }
                        // Same rule as the QR branch: open only when requested, an image was saved
                        // and the activity is still alive.
                        if (isShow && isSuccess && !currentActivity.isFinishing) {
                            show()
                        }
                        progressDialog.dismiss()
                    }
                })
        }
    }

    /**
     * With no image and no request running, show() refetches for the current item with isShow
     * true. With data still null it opens nothing.
     */
    override fun show() {
        if (isSuccess) {
            super.show()
        } else if (!isLoading) {
            data?.let { setData(it, true) }
        }
    }
}
