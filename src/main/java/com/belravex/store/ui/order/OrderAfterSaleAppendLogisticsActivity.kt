/*
 * Lets the user send return-shipment details for an after-sale bill: the logistics company,
 * waybill number, freight and a photo of the waybill. onCreate reads billNo and orderSn from the
 * Intent, wires the clicks and builds two requests. uploadData uploads a chosen photo and keeps
 * the returned URL in imageUrl, while loadData sends Api.SendLogisticsInfo. The company code comes
 * back from LogisticsCompanyActivity through onActivityResult under request code 11. Submitting
 * needs code, waybill, freight and imageUrl, checked in that order, and a finished submission
 * returns RESULT_OK and closes the screen.
 */
package com.belravex.store.ui.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.belravex.store.Constant
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.store.UploadEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.ui.common.PhotoViewActivity
import com.belravex.store.utils.refererUrl
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Uris

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class OrderAfterSaleAppendLogisticsActivity : BaseActivity() {


    /**
     * Typed Void because only the message of the submit result is used.
     */
    private lateinit var loadData: LoadData<Void>
    private lateinit var uploadData: LoadData<List<UploadEntity>>
    private lateinit var billNo: String
    private lateinit var orderSn: String
    /**
     * Stays null until an upload returns at least one entry, and submission is refused while it is
     * null.
     */
    var imageUrl: String? = null
    /**
     * Null until a company is picked with RESULT_OK; it is set back to null if the returned Intent
     * lacks the code extra.
     */
    private var code: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_after_append_logistics)
        billNo = intent.getStringExtra(Constant.EXTRA_STRING_ID)!!
        orderSn = intent.getStringExtra(Constant.EXTRA_CODE)!!
        initView()
        initRequest()
    }

    private fun initRequest() {
        uploadData = LoadData(Api.UploadFile, this)
        uploadData._setOnLoadingListener(object : SimpleProgressRequestListener<List<UploadEntity>>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<UploadEntity>>) {
                // Only the first uploaded entry counts; an empty list leaves imageUrl and the
                // shown image unchanged.
                val entity = result.data.firstOrNull()
                if (entity != null) {
                    this@OrderAfterSaleAppendLogisticsActivity.imageUrl = entity.url
                    val iv: ImageView = this@OrderAfterSaleAppendLogisticsActivity.findViewById(R.id.iv_image)
                    // The refererUrl form is used only for display, while imageUrl keeps the raw
                    // entity.url that is later submitted. Placeholder, fallback and error all use
                    // ic_upload, so a failed load shows the upload prompt again.
                    Glide.with(iv).load(entity.url.refererUrl()).apply(
                            RequestOptions()
                                    .placeholder(R.drawable.ic_upload)
                                    .fallback(R.drawable.ic_upload)
                                    .error(R.drawable.ic_upload))
                            .into(iv)
                }
            }
        })
        loadData = LoadData(Api.SendLogisticsInfo, this)
        loadData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                // The server's message is shown before RESULT_OK is set and the activity finishes.
                this@OrderAfterSaleAppendLogisticsActivity.showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_name).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_image).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_demo).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_titleBar_right).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Request code 11 must match the check in onActivityResult, or the picked company is
            // ignored.
            R.id.tv_name -> startActivityForResult<LogisticsCompanyActivity>(11)
            R.id.iv_image -> selectPhoto(1)
            // Opens a sample waybill picture, passed as a resource URI string inside a one-element
            // list under the "data" key.
            R.id.iv_demo -> startActivity<PhotoViewActivity>("data" to arrayListOf(_Uris.fromResource(this, R.drawable.ic_upload_logistics).toString()))
            R.id.tv_titleBar_right -> {
                // Each failed check shows its own toast and returns, so only the first missing
                // field is reported and no request is sent.
                if (code == null) {
                    showToast("请选择物流公司")
                    return
                }
                val no = findViewById<EditText>(R.id.edit_no).text.toString()
                if (no.isBlank()) {
                    showToast("请输入运单号")
                    return
                }
                val freight = findViewById<EditText>(R.id.edit_Freight).text.toString()
                if (freight.isBlank()) {
                    showToast("请输入运费")
                    return
                }
                if (imageUrl == null) {
                    showToast("请上传快递单")
                    return
                }
                // Freight and waybill are sent as the raw entered text, and the picture is
                // referenced by the uploaded URL rather than the local file.
                loadData._refreshData(
                        "billNo" to billNo,
                        "orderSubNo" to orderSn,
                        "returnGoodsFreight" to freight,
                        "returnGoodsLogisticsCompany" to code,
                        "returnGoodsWaybill" to no,
                        "returnGoodsWaybillPicPath" to imageUrl)
            }
        }

    }

    override fun onSelectPhotoForResult(filePath: List<String>) {
        // The whole list of paths goes to the upload request, but only the first returned entry is
        // kept.
        uploadData._refreshData(filePath)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and other request codes leave the earlier code and label as they were.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            code = data?.getStringExtra(Constant.EXTRA_CODE)
            // The label shows the company name returned under EXTRA_TITLE; the code itself is kept
            // only in the field.
            findViewById<TextView>(R.id.tv_name).text = data?.getStringExtra(Intent.EXTRA_TITLE)
        }
    }
}
