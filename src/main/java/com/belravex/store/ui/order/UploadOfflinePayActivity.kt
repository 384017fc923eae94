/*
 * Runs the offline-payment screen: it shows the bank account to transfer to, lets the user upload
 * one photo of the transfer and then submits that photo as the payment voucher for an order.
 * onCreate reads the order number and an optional preview image URL, wires clicks in initView,
 * then builds three loaders in initRequest and starts the account fetch at once. A picked photo
 * goes through onSelectPhotoForResult to the upload loader, whose completion stores the returned
 * URL in payVoucher. The title-bar action submits only once payVoucher is set, and success returns
 * RESULT_OK and closes the screen.
 */
package com.belravex.store.ui.order

import android.app.Activity
import android.os.Bundle
import android.view.View

import com.belravex.store.Constant
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.store.UploadEntity
import com.belravex.store.entity.user.DataEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.ui.common.PhotoViewActivity
import com.belravex.store.utils.refererUrl
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Systems
import com.zhusx.core.utils._Uris

import kotlinx.android.synthetic.main.activity_upload_offline.*

import org.json.JSONObject

import org.jetbrains.anko.startActivity

class UploadOfflinePayActivity : BaseActivity() {

    private lateinit var orderSn: String
    /**
     * Used only for the initial preview; it never fills payVoucher, so a new upload is still
     * required before submitting.
     */
    private var imageUrl: String? = null
    private lateinit var uploadData: LoadData<List<UploadEntity>>
    private lateinit var submitData: LoadData<Void>
    private lateinit var accountData: LoadData<DataEntity>

    /**
     * Null until an upload completes; the submit click checks it, and a later upload overwrites
     * it.
     */
    var payVoucher: String? = null

    /**
     * 线下交易
     * 线下汇款上传界面
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_offline)
        // The launching intent must carry Constant.EXTRA_STRING_ID; if it is missing, onCreate throws here.
        orderSn = intent.getStringExtra(Constant.EXTRA_STRING_ID)!!
        imageUrl = intent.getStringExtra("value")
        initView()
        initRequest()
    }

    private fun initRequest() {
        accountData = LoadData(Api.KeyToIdentify, this)
        accountData._setOnLoadingListener(object : LoadingHelper<DataEntity>(layout_account, accountData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<DataEntity>) {
                try {
                    // The account arrives as a JSON string inside result.data.value; a parse
                    // failure or a missing bankName or cardNumber throws into the catch below,
                    // leaving both fields unfilled and without copy handlers.
                    val bankAccount = JSONObject(result.data.value)
                    val accountName = bankAccount.getString("bankName")
                    val account = bankAccount.getString("cardNumber")
                    tv_accountName.text = accountName
                    // Tapping either text copies the exact shown value to the clipboard.
                    tv_accountName.setOnClickListener {
                        _Systems.copy(this@UploadOfflinePayActivity, accountName)
                        showToast("已复制")
                    }
                    tv_account.text = account
                    tv_account.setOnClickListener {
                        _Systems.copy(this@UploadOfflinePayActivity, account)
                        showToast("已复制")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        accountData._refreshData("identify" to "offline_payment_account")

        uploadData = LoadData(Api.UploadFile, this)
        uploadData._setOnLoadingListener(object : SimpleProgressRequestListener<List<UploadEntity>>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<UploadEntity>>) {
                // Only the first returned file is used; an empty list returns early, so the
                // preview and payVoucher keep their previous values.
                val item = result.data.firstOrNull() ?: return
                val options = RequestOptions()
                        .placeholder(R.drawable.ic_upload)
                        .fallback(R.drawable.ic_upload)
                        .error(R.drawable.ic_upload)
                Glide.with(iv_upload)
                        .load(refererUrl(item.url))
                        .apply(options)
                        .into(iv_upload)

                // The raw URL is stored, not the refererUrl form used for display; this raw value
                // is what the submit request sends.
                payVoucher = item.url
            }
        })

        submitData = LoadData(Api.UploadPayCert, this)
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                // The caller sees RESULT_OK and can refresh the order; on failure the listener
                // does not run this, so the screen stays open.
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    private fun initView() {
        iv_upload.setOnClickListener(this)
        tv_titleBar_right.setOnClickListener(this)
        iv_demo.setOnClickListener(this)

        Glide.with(iv_upload)
                .load(refererUrl(imageUrl))
                .apply(RequestOptions()
                        .error(R.drawable.ic_upload)
                        .placeholder(R.drawable.ic_upload)
                        .fallback(R.drawable.ic_upload)
                )
                .into(iv_upload)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The chosen file paths come back through onSelectPhotoForResult.
            R.id.iv_upload ->
                selectPhoto(1)

            R.id.tv_titleBar_right -> {
                if (payVoucher == null) {
                    showToast("请先上传凭证")
                    return
                }
                submitData._refreshData(
                        "orderSn" to orderSn,
                        "payVoucher" to payVoucher
                )
            }
            R.id.iv_demo -> {
                // The bundled sample image is turned into a resource URI string and passed as a
                // one-item list under "data", the same shape used for other photo views.
                startActivity<PhotoViewActivity>(
                        "data" to arrayListOf(_Uris.fromResource(this, R.drawable.ic_offline_demo).toString())
                )
            }
        }
    }

    override fun onSelectPhotoForResult(filePath: List<String>) {
        // All returned paths go to a single upload request; completion keeps only the first
        // result.
        uploadData._refreshData(filePath)
    }
}
