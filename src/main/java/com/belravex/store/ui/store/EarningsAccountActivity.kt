/*
 * Lets the user add or edit the bank account that earnings are paid into, along with ID card and
 * face photos. On creation it shows a service-protocol dialog and requests the saved account. The
 * reply decides whether submitData posts to the add or the update endpoint, and in update mode it
 * also fills the form. Each photo tap first sets index to the target slot. When an upload returns,
 * its callback reads index to store the URL in idCardFront, idCardBack or faceUrl, so index must
 * stay unchanged while an upload is pending. Submitting validates the form, returns the audit
 * status to the caller and finishes.
 */
package com.belravex.store.ui.store

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.belravex.store.Constant
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.store.BankInfoEntity
import com.belravex.store.entity.store.UpdateAccountEntity
import com.belravex.store.entity.store.UploadEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.utils.DialogUtils
import com.belravex.store.utils.SelectPhotoHelper
import com.belravex.store.utils.refererUrl
import com.belravex.store.widget.dialog.ProtocolDialog
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Strings

import java.io.File

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * 收款账户
 */
class EarningsAccountActivity : BaseActivity() {

    /**
     * Uploads chosen photo files; the first entry of its result list carries the server URL that
     * is stored in the slot picked by index.
     */
    private lateinit var uploadData: LoadData<List<UploadEntity>>
    private lateinit var loadData: LoadData<BankInfoEntity>
    /**
     * Created only in initData, pointed at the add or the update endpoint, so it stays
     * uninitialized until the account reply arrives.
     */
    private lateinit var submitData: LoadData<UpdateAccountEntity>


    /**
     * Photo slot that the next upload result belongs to: 0 is the ID card front, 1 the ID card
     * back, 2 the face. onClick sets it just before a selection starts, and the upload callback
     * reads it.
     */
    var index = 0
    /**
     * Created on the first face tap only; until then onActivityResult has no helper to pass
     * results to.
     */
    private var photoHelper: SelectPhotoHelper? = null
    /**
     * These three hold server URLs, taken either from the loaded account or from an upload, and
     * null means the slot is empty; submit sends them as they are.
     */
    var idCardFront: String? = null //身份证正面
    var idCardBack: String? = null  //身份证反面
    var faceUrl: String? = null    //脸部照片

    private var accountId: String? = null
    /**
     * setContentView must come first, because both init methods and the request callbacks look up
     * views by id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_earnings_account)
        initView()
        initRequest()
    }

    /**
     * Sets up the upload and account-info requests and starts the latter; submitData is left to
     * initData because its endpoint depends on the reply.
     */
    private fun initRequest() {
        uploadData = LoadData(Api.UploadFileForNoAuth, this)
        uploadData._setOnLoadingListener(object :
            SimpleProgressRequestListener<List<UploadEntity>>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<UploadEntity>>) {
                // An empty result list changes nothing. Otherwise the first URL is shown through
                // refererUrl and stored in the slot picked by index, and that slot's label becomes
                // the delete action handled in onClick. Example: with index 1 it fills
                // iv_identityBack and idCardBack.
                result.data.firstOrNull()?.let {
                    when (index) {
                        0 -> {
                            val view = findViewById<ImageView>(R.id.iv_identityFront)
                            Glide.with(view).load(refererUrl(it.url))
                                .apply(RequestOptions().placeholder(R.drawable.ic_upload).fallback(R.drawable.ic_upload).error(R.drawable.ic_upload)).into(view)
                            idCardFront = it.url
                            findViewById<TextView>(R.id.tv_identityFront).text = "删除"
                        }
                        1 -> {
                            val view = findViewById<ImageView>(R.id.iv_identityBack)
                            Glide.with(view).load(refererUrl(it.url))
                                .apply(RequestOptions().placeholder(R.drawable.ic_upload).fallback(R.drawable.ic_upload).error(R.drawable.ic_upload)).into(view)
                            idCardBack = it.url
                            findViewById<TextView>(R.id.tv_identityBack).text = "删除"
                        }
                        2 -> {
                            val view = findViewById<ImageView>(R.id.iv_face)
                            Glide.with(view).load(refererUrl(it.url))
                                .apply(RequestOptions().placeholder(R.drawable.ic_upload).fallback(R.drawable.ic_upload).error(R.drawable.ic_upload)).into(view)
                            faceUrl = it.url
                            findViewById<TextView>(R.id.tv_face).text = "删除"
                        }
                    }
                }
            }
        })


        loadData = LoadData(Api.BankInfo, this)
        loadData._setOnLoadingListener(object :
            SimpleProgressRequestListener<BankInfoEntity>(this) {
            override fun __onComplete(
                request: HttpRequest,
                result: IHttpResult<BankInfoEntity>
            ) {
                // A null data is treated as no saved account and selects add mode in initData.
                initData(result.data)
            }
        })
        loadData._refreshData()
    }

    /**
     * 页面数据填充
     */
    internal fun initData(data: BankInfoEntity?) {
        // No saved account means add mode. The face section is forced visible, so onClick then
        // requires all three photos, and submit posts to AddBankInfo without an id.
        if (data == null) {
            findViewById<LinearLayout>(R.id.layout_face).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_face).setImageResource(R.drawable.ic_chose_pic)
            findViewById<TextView>(R.id.tv_face).text = "上传照片"
            faceUrl = null

            submitData = LoadData(Api.AddBankInfo, this)
            submitData._setOnLoadingListener(object :
                SimpleProgressRequestListener<UpdateAccountEntity>(this) {
                override fun __onComplete(
                    request: HttpRequest,
                    result: IHttpResult<UpdateAccountEntity>
                ) {
                    showToast(result.message)
                    // The caller receives bankAuditStatus under the key Constant.EXTRA_TYPE. It may be null
                    // when the response has no data.
                    setResult(Activity.RESULT_OK, Intent().putExtra(Constant.EXTRA_TYPE, result.data?.bankAuditStatus));
                    finish()
                }
            })

        } else {
            // A saved account means update mode: the fields below are filled from the reply, and
            // submit posts to UpdateBankInfo with the id.
            submitData = LoadData(Api.UpdateBankInfo, this)
            submitData._setOnLoadingListener(object :
                SimpleProgressRequestListener<UpdateAccountEntity>(this) {
                override fun __onComplete(
                    request: HttpRequest,
                    result: IHttpResult<UpdateAccountEntity>
                ) {
                    showToast(result.message)
                    setResult(Activity.RESULT_OK, Intent().putExtra(Constant.EXTRA_TYPE, result.data?.bankAuditStatus));
                    finish()
                }
            })
            findViewById<EditText>(R.id.edit_name).setText(data.accountName)
            findViewById<EditText>(R.id.edit_bankName).setText(data.bankName)
            findViewById<EditText>(R.id.edit_bankOpen).setText(data.depositBank)
            findViewById<EditText>(R.id.edit_bank).setText(data.depositBank)
            // The second write to edit_bankOpen wins, so it shows bankNumber, the value onClick
            // reads back and sends as bankNumber.
            findViewById<EditText>(R.id.edit_bankOpen).setText(data.bankNumber)
            findViewById<EditText>(R.id.edit_bankNo).setText(data.bankCardNumber)
            findViewById<EditText>(R.id.edit_phone).setText(data.bankReservedPhone)
            findViewById<EditText>(R.id.edit_identity).setText(data.payeeIdCard)
            // A blank stored URL resets the slot to the chooser image, its upload prompt and a
            // null URL; otherwise the image is loaded and the label becomes the delete action. The
            // back and face slots follow the same pattern.
            when {
                data.idCardFront.isNullOrBlank() -> {
                    findViewById<ImageView>(R.id.iv_identityFront).setImageResource(R.drawable.ic_chose_pic)
                    findViewById<TextView>(R.id.tv_identityFront).text = "上传身份证人像面"
                    idCardFront = null
                }
                else -> {
                    val view = findViewById<ImageView>(R.id.iv_identityFront)
                    Glide.with(view).load(refererUrl(data.idCardFront))
                        .apply(RequestOptions().placeholder(R.drawable.ic_upload).fallback(R.drawable.ic_upload).error(R.drawable.ic_upload)).into(view)
                    findViewById<TextView>(R.id.tv_identityFront).text = "删除"
                    idCardFront = data.idCardFront
                }
            }
            when {
                data.idCardReverse.isNullOrBlank() -> {
                    findViewById<ImageView>(R.id.iv_identityBack).setImageResource(R.drawable.ic_chose_pic)
                    findViewById<TextView>(R.id.tv_identityBack).text = "上传身份证国徽面"
                    idCardBack = null
                }
                else -> {
                    val view = findViewById<ImageView>(R.id.iv_identityBack)
                    Glide.with(view).load(refererUrl(data.idCardReverse))
                        .apply(RequestOptions().placeholder(R.drawable.ic_upload).fallback(R.drawable.ic_upload).error(R.drawable.ic_upload)).into(view)
                    findViewById<TextView>(R.id.tv_identityBack).text = "删除"
                    idCardBack = data.idCardReverse
                }
            }
            findViewById<TextView>(R.id.tv_type).text = data.remitTypeName
            // accountId is set only here. It stays null in add mode, which decides whether the submit
            // sends an id.
            accountId = data.id
            // Only remit type "1" shows the face section here, which turns on the three photo
            // checks in onClick; for other types the section keeps the visibility set by the
            // layout.
            if (data.remitType == "1") {
                findViewById<ImageView>(R.id.iv_star).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layout_face).visibility = View.VISIBLE
                when {
                    data.face.isNullOrBlank() -> {
                        findViewById<ImageView>(R.id.iv_face).setImageResource(R.drawable.ic_chose_pic)
                        findViewById<TextView>(R.id.tv_face).text = "上传照片"
                        faceUrl = null
                    }
                    else -> {
                        val view = findViewById<ImageView>(R.id.iv_face)
                        Glide.with(view).load(refererUrl(data.face))
                            .apply(RequestOptions().placeholder(R.drawable.ic_upload).fallback(R.drawable.ic_upload).error(R.drawable.ic_upload)).into(view)
                        findViewById<TextView>(R.id.tv_face).text = "删除"
                        faceUrl = data.face
                    }
                }
            }
        }

    }

    /**
     * Routes every listed tap to onClick through this activity, and shows the account service
     * protocol dialog each time the screen is created.
     */
    private fun initView() {
        findViewById<TextView>(R.id.tv_titleBar_right).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_identityFront).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_identityFront).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_identityBack).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_identityBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_face).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_face).setOnClickListener(this)

        findViewById<ImageView>(R.id.iv_help).setOnClickListener(this)

        ProtocolDialog(this).also {
            it.setType("account_service_protocol")
        }.also { it.show() }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_titleBar_right -> {
                // Nothing is sent until the account info has come back and chosen add or update.
                if (!this::submitData.isInitialized) return
                // Checks run in field order and stop at the first failure, so the user sees one
                // toast at a time.
                val accountName = findViewById<EditText>(R.id.edit_name).text.toString()
                if (accountName.isBlank()) {
                    showToast("账户名称不能为空")
                    return
                }
                val bankName = findViewById<EditText>(R.id.edit_bankName).text.toString()
                if (bankName.isBlank()) {
                    showToast("银行名称不能为空")
                    return
                }
                val bankCardNumber = findViewById<EditText>(R.id.edit_bankNo).text.toString()
                if (bankCardNumber.isBlank()) {
                    showToast("银行卡号不能为空")
                    return
                }
                val bankReservedPhone = findViewById<EditText>(R.id.edit_phone).text.toString()
                if (bankReservedPhone.isBlank()) {
                    showToast("预留手机号不能为空")
                    return
                }
                val payeeIdCard = findViewById<EditText>(R.id.edit_identity).text.toString()
                if (payeeIdCard.isBlank()) {
                    showToast("身份证号码不能为空")
                    return
                }
                // The format check runs only after the blank check, so an empty number gets the
                // not-empty message instead.
                if (!_Strings.isIdentityCardNo(payeeIdCard)) {
                    showToast("身份证号码输入不正确")
                    return
                }
                // Photo checks apply only while the face section is visible; when it is hidden the
                // URLs are not checked and may be sent as null. The face photo is checked before
                // the two ID card sides.
                if (findViewById<LinearLayout>(R.id.layout_face).visibility == View.VISIBLE) {
                    if (faceUrl.isNullOrBlank()) {
                        showToast("请上传人脸照片")
                        return
                    }
                    if (idCardFront.isNullOrBlank()) {
                        showToast("请上传身份证人像面")
                        return
                    }
                    if (idCardBack.isNullOrBlank()) {
                        showToast("请上传身份证国徽面")
                        return
                    }
                }
                // Bank number and deposit bank have no checks and are sent even when blank.
                val bankNumber = findViewById<EditText>(R.id.edit_bankOpen).text.toString()
                val depositBank = findViewById<EditText>(R.id.edit_bank).text.toString()
                // Both branches send the same fields, and the update branch adds the id first.
                if (accountId == null) {
                    submitData._refreshData(
                        "accountName" to accountName,
                        "bankCardNumber" to bankCardNumber,
                        "bankName" to bankName,
                        "bankNumber" to bankNumber,
                        "bankReservedPhone" to bankReservedPhone,
                        "depositBank" to depositBank,
                        "idCardFront" to idCardFront,
                        "idCardReverse" to idCardBack,
                        "face" to faceUrl,
                        "payeeIdCard" to payeeIdCard
                    )
                } else {
                    submitData._refreshData(
                        "id" to accountId,
                        "accountName" to accountName,
                        "bankCardNumber" to bankCardNumber,
                        "bankName" to bankName,
                        "bankNumber" to bankNumber,
                        "bankReservedPhone" to bankReservedPhone,
                        "depositBank" to depositBank,
                        "idCardFront" to idCardFront,
                        "idCardReverse" to idCardBack,
                        "face" to faceUrl,
                        "payeeIdCard" to payeeIdCard
                    )
                }
            }
            // index is set before the selection starts so that the upload callback fills this
            // slot.
            R.id.iv_identityFront -> {
                index = 0
                selectPhoto(1)
            }
            R.id.iv_identityBack -> {
                index = 1
                selectPhoto(1)
            }
            // The face photo comes from the camera through photoHelper, and its result reaches
            // onActivityResult.
            R.id.iv_face -> {
                index = 2
                if (photoHelper == null) photoHelper = SelectPhotoHelper(this)
                photoHelper!!._startTakePhoto(this)
            }
            R.id.iv_help -> {
                DialogUtils.showFaceDesc(this)
            }

            // Tapping a label clears its slot: the chooser image, the prompt text and a null URL
            // come back, so submit asks for that photo again while the face section is visible.
            R.id.tv_identityFront -> {
                findViewById<ImageView>(R.id.iv_identityFront).setImageResource(R.drawable.ic_chose_pic)
                findViewById<TextView>(R.id.tv_identityFront).text = "上传身份证人像面"
                idCardFront = null
            }
            R.id.tv_identityBack -> {
                findViewById<ImageView>(R.id.iv_identityBack).setImageResource(R.drawable.ic_chose_pic)
                findViewById<TextView>(R.id.tv_identityBack).text = "上传身份证国徽面"
                idCardBack = null
            }
            R.id.tv_face -> {
                findViewById<ImageView>(R.id.iv_face).setImageResource(R.drawable.ic_chose_pic)
                findViewById<TextView>(R.id.tv_face).text = "上传照片"
                faceUrl = null
            }
        }
    }

    /**
     * 拍照后压缩照片，再上传。
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only results that photoHelper handles reach the block. The captured file is compressed
        // by Luban into the external cache directory, files under about 100 KB being left as they
        // are, and the resulting path is uploaded.
        super.onActivityResult(requestCode, resultCode, data)
        photoHelper?._onActivityResult(requestCode, resultCode, data) {
            Luban.with(this)
                .load(arrayListOf(it.path))
                .ignoreBy(100)
                .setTargetDir(externalCacheDir?.path)
                .filter { path ->
                    !TextUtils.isEmpty(path)
                }
                .setCompressListener(object : OnCompressListener {
                    override fun onSuccess(index: Int, compressFile: File) {
                        onSelectPhotoForResult(mutableListOf(compressFile.path))
                    }

                    // On a compression failure nothing is uploaded and the face slot keeps its
                    // previous state.
                    override fun onError(index: Int, e: Throwable) {}

                    override fun onStart() {}
                }).launch()
        }
    }

    override fun onSelectPhotoForResult(filePath: List<String>) {
        // Sends the paths to uploadData; the slot it fills is whatever index holds when the reply
        // arrives.
        uploadData._refreshData(filePath)
    }

}
