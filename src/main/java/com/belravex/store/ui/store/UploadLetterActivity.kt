/*
 * Collects an image of a letter and submits it for review. Tapping the image picks a photo, which
 * uploadData sends to Api.UploadFile. The first returned URL is displayed and kept in
 * letterImageUrl. Submit is blocked until that URL is non-blank, then sends it to
 * Api.SaveAuditLetter as authorizedLetter. On completion the activity returns RESULT_OK and
 * closes. Two other images open viewers for bundled format and demo drawables.
 */
package com.belravex.store.ui.store

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.belravex.store.Constant
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.store.UploadEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.ui.common.PhotoViewActivity
import com.belravex.store.ui.common.PhotoViewForResActivity
import com.belravex.store.utils.refererUrl
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Uris

import kotlin.text.isNullOrBlank

import org.jetbrains.anko.startActivity

class UploadLetterActivity : BaseActivity() {
    private lateinit var uploadData: LoadData<List<UploadEntity>>
    private lateinit var submitData: LoadData<Void>
    /**
     * Stays null until an upload returns at least one entity. Each later upload overwrites it.
     */
    var letterImageUrl: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_letter)
        initView()
        initRequest()
    }

    private fun initRequest() {
        uploadData = LoadData(Api.UploadFile, this)
        uploadData._setOnLoadingListener(object : SimpleProgressRequestListener<Any?>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Any?>) {
                (result.data as List<UploadEntity>).firstOrNull()?.let {
                    findViewById<ImageView>(R.id.iv_image).apply {
                        // The same drawable is used as placeholder, fallback and error image. If
                        // the preview fails to load, the upload prompt shows again while the URL
                        // is still saved below.
                        Glide.with(this).load(refererUrl(it.url))
                                .apply(
                                        RequestOptions()
                                                .placeholder(R.drawable.ic_upload)
                                                .fallback(R.drawable.ic_upload)
                                                .error(R.drawable.ic_upload)
                                )
                                .into(this)
                    }
                    letterImageUrl = it.url
                }
            }
        })
        submitData = LoadData(Api.SaveAuditLetter, this)
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                // Tells the launching screen that the letter was submitted before this one closes.
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_image).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_format).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_demo).setOnClickListener(this)
    }

    override fun onSelectPhotoForResult(filePath: List<String>) {
        uploadData._refreshData(filePath)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_image -> selectPhoto(1)
            // A blank URL only shows a toast, so no request goes out until an upload has produced
            // one.
            R.id.tv_submit -> if (letterImageUrl.isNullOrBlank()) showToast("请上传委托收款函") else submitData._refreshData("authorizedLetter" to letterImageUrl)
            // The format sample is passed as a drawable resource id, with EXTRA_MODE set to true.
            R.id.iv_format -> startActivity<PhotoViewForResActivity>(Constant.EXTRA_MODE to true, "data" to R.drawable.ic_letter_format)
            // This viewer takes a list of URI strings, so the demo drawable is turned into a
            // resource URI and wrapped in a one-item list.
            R.id.iv_demo -> startActivity<PhotoViewActivity>("data" to arrayListOf(_Uris.fromResource(this, R.drawable.ic_letter_demo).toString()))
        }
    }
}
