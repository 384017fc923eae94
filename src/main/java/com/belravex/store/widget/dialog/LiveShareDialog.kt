/*
 * A bottom sheet that fetches a share poster for a room and saves it as a JPEG in the public
 * Downloads directory. It then offers WeChat chat and timeline sharing through WxUtils, or passes
 * the decoded bitmap to WxUtils.saveFile. setData starts the request and keeps isLoading,
 * isSuccess, roomCode and file in step, and the Retrofit callback fills file. show() opens the
 * sheet only once a poster is saved and otherwise calls setData again. A separate loading dialog
 * covers the fetch when the caller asks for the sheet to be shown.
 */
package com.belravex.store.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Environment
import android.view.Gravity
import android.widget.TextView
import com.belravex.store.R
import com.belravex.store.base.BaseDialog
import com.belravex.store.network.ApiService
import com.belravex.store.network.Retrofits
import com.belravex.store.utils.WxUtils
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.zhusx.core.utils._Files
import java.io.File
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LiveShareDialog(activity: Activity) : BaseDialog(activity) {
    /**
     * Not cancelable, so the user cannot close it mid-fetch; each callback path dismisses it.
     */
    private lateinit var progressDialog: Dialog

    init {
        setContentView(R.layout.dialog_share_live)
        _setGravity(Gravity.BOTTOM)
        _setBackgroundColor(Color.WHITE)

        progressDialog = Dialog(activity, R.style.dialog_base).apply {
            setContentView(R.layout.dialog_loading)
            setCancelable(false)
        }

        // The share and save handlers use file!!. show() only opens the sheet after isSuccess is
        // set, and onResponse sets isSuccess in the same step that assigns file.
        findViewById<TextView>(R.id.tv_shareWx).setOnClickListener {
            WxUtils.shareImage(activity, SendMessageToWX.Req.WXSceneSession, file!!)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_shareWxCircle).setOnClickListener {
            WxUtils.shareImage(activity, SendMessageToWX.Req.WXSceneTimeline, file!!)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_shareSave).setOnClickListener {
            val bitmap = BitmapFactory.decodeFile(file!!.path)
            WxUtils.saveFile(activity, bitmap)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Declared after the init block, but the click listeners only read these when tapped, so their
     * initial values are in place by then.
     */
    private var isLoading = false
    private var isSuccess = false
    private var roomCode: String? = null
    private var file: File? = null

    /**
     * When the same room is already loading, the call is ignored, and so is its isShow. For
     * example, setData("A", false) followed by setData("A", true) before the reply arrives never
     * opens the sheet automatically.
     */
    fun setData(roomCode: String, isShow: Boolean) {
        if (this.roomCode == roomCode) {
            if (isLoading) return
            if (isSuccess) {
                show()
                return
            }
        }
        this.roomCode = roomCode
        isLoading = true
        isSuccess = false
        this.file = null

        // With isShow false the poster is prefetched silently, and a later show() opens it at
        // once.
        if (isShow) progressDialog.show()
        val params = JSONObject()
        params.put("roomCode", roomCode)
        Retrofits.createApi(ApiService::class.java)
                .sharePosterImg(params.toString())
                .enqueue(object : Callback<ResponseBody> {
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        isLoading = false
                        progressDialog.dismiss()
                    }

                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        // A reply for a room that setData has since replaced is dropped.
                        if (this@LiveShareDialog.roomCode != roomCode) return
                        isLoading = false
                        if (response.isSuccessful) {
                            val stream = response.body()!!.byteStream()
                            val bitmap = BitmapFactory.decodeStream(stream)
                            // The file name is the room code, so room "R1" is written to
                            // Downloads/R1.jpg, and fetching again overwrites it.
                            val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "$roomCode.jpg")
                            // If the response is not 2xx or the save fails, isSuccess stays false
                            // from the reset above, so a later show() fetches again.
                            if (_Files.saveToFile(bitmap, file.path)) {
                                this@LiveShareDialog.file = file
                                isSuccess = true
                            }
                        }
                        // Without a saved poster nothing opens, so show() does not fetch again.
                        if (isShow && isSuccess && !activity.isFinishing) {
                            show()
                        }
                        progressDialog.dismiss()
                    }
                })
    }

    /**
     * If the poster is not ready and no request is running, this starts a fetch with isShow true,
     * and the dialog opens when the poster is saved. While a request is running the call does
     * nothing.
     */
    override fun show() {
        if (isSuccess) {
            super.show()
        } else if (!isLoading) {
            roomCode?.let { setData(it, true) }
        }
    }
}
