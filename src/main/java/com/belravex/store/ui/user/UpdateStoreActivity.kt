/*
 * Edits an existing store's profile: it fills the form, the area, the phone, the bank section and
 * three document photos from UserInfoManager.vStore's shop record, then posts the edited values
 * through submitData. Photos flow in three steps: a click on a slot image sets index and calls
 * selectPhoto, the picked paths reach onSelectPhotoForResult and go to uploadData, and the upload
 * completion reads index to choose the image view and URL field for the first returned URL. The
 * bind-phone, area and bank-type dialogs each write their choice back into fields of this
 * activity. Submit runs ordered checks, and the first failure shows a toast and sends nothing;
 * success sets RESULT_OK and finishes.
 */
package com.belravex.store.ui.user

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.other._Item
import com.belravex.store.entity.store.UploadEntity
import com.belravex.store.entity.user.VerifyCodeEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.utils.DialogUtils
import com.belravex.store.utils.refererUrl
import com.belravex.store.widget.DataDirTextView
import com.belravex.store.widget.dialog.BindPhoneDialog
import com.belravex.store.widget.dialog.SelectAreaDialog
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Strings
import org.json.JSONObject

class UpdateStoreActivity : BaseActivity() {


    /**
     * The callback of this dialog supplies a phone number and a security code as a key/value pair.
     */
    private lateinit var bindDialog: BindPhoneDialog
    private lateinit var selectDialog: SelectAreaDialog
    /**
     * Only the bind dialog sets this, so it stays null for a prefilled phone that was never
     * re-bound and is then sent as null inside the phone object.
     */
    private var securityCode: String? = null
    /**
     * These three ids come either from the shop record or from the area dialog, and submit checks
     * only provinceId for null.
     */
    private var provinceId: String? = null
    private var cityId: String? = null
    private var areaId: String? = null
    /**
     * Only its code is read, as salesmanCode, and a null value sends a null salesmanCode.
     */
    private var data: VerifyCodeEntity? = null


    /**
     * Posts picked files to Api.UploadFileForNoAuth; its listener routes the result by index.
     */
    private lateinit var uploadData: LoadData<List<UploadEntity>>
    /**
     * Posts the validated form to Api.UpdateAccount.
     */
    private lateinit var submitData: LoadData<Any>
    /**
     * Each of these three holds the raw server URL of a document photo, without the refererUrl
     * wrapper; a delete tap sets it to null, and submit requires it to be non-blank.
     */
    var businessLicense: String? = null//营业执照
    var idCardFront: String? = null//身份证正面
    var idCardBack: String? = null//身份证背面

    // 1: business licence, 2: ID card front, 3: ID card back
    var index = 1
    /**
     * "1" means a personal bank card and "2" means a corporate account; only "2" shows layout_bank
     * and requires the four bank fields at submit.
     */
    private var remitType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, because initView looks up views by id.
        setContentView(R.layout.activity_update_store)
        initView()
        initRequest()
    }

    private fun initRequest() {
        // Upload results are applied here, away from the click that started them.
        this@UpdateStoreActivity.uploadData = LoadData<List<UploadEntity>>(Api.UploadFileForNoAuth, this@UpdateStoreActivity)
        uploadData._setOnLoadingListener(object : SimpleProgressRequestListener<List<UploadEntity>>(
            this@UpdateStoreActivity
        ) {
            override fun __onComplete(
                request: HttpRequest,
                result: IHttpResult<List<UploadEntity>>
            ) {
                // Only the first returned entry is used; an empty list leaves every slot
                // unchanged.
                result.data.firstOrNull()?.let {
                    with(this@UpdateStoreActivity) {
                        // index is read when the upload completes, not when it starts, so the
                        // result goes to whichever slot image was clicked last.
                        when (index) {
                            1 -> {
                                // Glide loads the refererUrl form for display, while the raw URL
                                // is the one stored and later submitted.
                                findViewById<ImageView>(R.id.iv_business).let { cover ->
                                    Glide.with(cover)
                                        .load(refererUrl(it.url))
                                        .into(cover)
                                    businessLicense = it.url
                                    // Switching the label to the delete text makes a later tap on
                                    // it clear this slot in onClick.
                                    findViewById<TextView>(R.id.tv_business).text = "删除"
                                }
                            }
                            2 -> {
                                findViewById<ImageView>(R.id.iv_identityFront).let { cover ->
                                    Glide.with(cover)
                                        .load(refererUrl(it.url))
                                        .into(cover)
                                    idCardFront = it.url
                                    findViewById<TextView>(R.id.tv_identityFront).text = "删除"
                                }
                            }
                            3 -> {
                                findViewById<ImageView>(R.id.iv_identityBack).let { cover ->
                                    Glide.with(cover)
                                        .load(refererUrl(it.url))
                                        .into(cover)
                                    idCardBack = it.url
                                    findViewById<TextView>(R.id.tv_identityBack).text = "删除"
                                }
                            }
                        }
                    }

                }
            }

        })
        submitData = LoadData<Any>(
            Api.UpdateAccount, this@UpdateStoreActivity
        )
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Any>(
            this@UpdateStoreActivity
        ) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Any>) {
                // The server message is shown and the activity closes with RESULT_OK so the caller
                // can refresh.
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }

        })

    }

    private fun initView() {
        // Every view registered here is dispatched through onClick below by view id.
        findViewById<TextView>(R.id.tv_titleBar_right).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_area).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_business).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_business).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_identityBack).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_identityBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_identityFront).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_identityFront).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_bindPhone).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_bankType).setOnClickListener(this)
        bindDialog = BindPhoneDialog(this)
        // The unchecked cast assumes the dialog always delivers an _Item<String, String>, with the
        // phone number as key and the code as value.
        bindDialog._setOnCallBackListener { _, data ->
            val item = (data as _Item<String, String>)
            findViewById<EditText>(R.id.edit_phone).setText(item.key)
            securityCode = item.value
            // The phone field is locked after binding, so the number can change only through the
            // bind dialog again.
            findViewById<EditText>(R.id.edit_phone).isEnabled = false
            findViewById<TextView>(R.id.tv_bind).text = "已绑定"
            findViewById<TextView>(R.id.tv_bindPhone).text = "修改已绑定手机号"
        }
        selectDialog = SelectAreaDialog(this)
        // A choice replaces all three ids together, and cityId may be null as the callback
        // declares.
        selectDialog.setListener(object : SelectAreaDialog.CallbackListener {
            override fun callback(
                provinceId: String?,
                provinceName: String?,
                cityId: String?,
                cityName: String?,
                areaId: String,
                areaName: String
            ) {
                this@UpdateStoreActivity.provinceId = provinceId
                this@UpdateStoreActivity.cityId = cityId
                this@UpdateStoreActivity.areaId = areaId
                // Only the names are shown; the ids above are what get submitted.
                findViewById<TextView>(R.id.tv_area).text =
                    "$provinceName $cityName $areaName"
            }
        })
        // Prefill runs only when both vStore and shopVO exist; otherwise provinceId and remitType
        // stay null, and submit stops at the area check.
        UserInfoManager.vStore?.shopVO?.let {
            findViewById<EditText>(R.id.edit_storeName).setText(it.name)
            findViewById<EditText>(R.id.edit_corporateName).setText(it.corporateName)
            findViewById<EditText>(R.id.edit_corporateIdentityCard).setText(it.corporateIdentityCard)
            findViewById<EditText>(R.id.edit_businessName).setText(it.businessLicenseName)
            findViewById<EditText>(R.id.edit_code).setText(it.businessLicenseCode)
            findViewById<DataDirTextView>(R.id.tv_storeType).setData(it.typeName.orEmpty(), it.type)
            findViewById<DataDirTextView>(R.id.tv_attr).setData(it.attributeName.orEmpty(), it.attribute.orEmpty())
            // Kotlin string templates render a null name as the text "null" in this label.
            findViewById<TextView>(R.id.tv_area)
                .text = "${it.provinceName} ${it.municipalityName} ${it.districtName}"
            provinceId = it.province
            cityId = it.municipality
            areaId = it.district
            findViewById<EditText>(R.id.edit_address).setText(it.address)
            findViewById<EditText>(R.id.edit_name).setText(it.contactUser)
            findViewById<EditText>(R.id.edit_phone).setText(it.contactPhone)
            // A non-blank stored phone is treated as already bound and locked; a blank one stays
            // editable.
            if (!it.contactPhone.isNullOrBlank()){
                findViewById<EditText>(R.id.edit_phone).isEnabled = false
                findViewById<TextView>(R.id.tv_bind).text = "已绑定"
            }
            // The placeholder, fallback and error images are all ic_upload, so a missing or failed
            // image shows the upload prompt.
            Glide.with(this@UpdateStoreActivity.findViewById<ImageView>(R.id.iv_business))
                .load(refererUrl(it.businessLicense))
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.ic_upload)
                        .fallback(R.drawable.ic_upload)
                        .error(R.drawable.ic_upload)
                )
                .into(this@UpdateStoreActivity.findViewById<ImageView>(R.id.iv_business))
            // Copying the stored URL lets an untouched slot pass the submit check without a new
            // upload.
            businessLicense = it.businessLicense
            // The delete label is shown only when a URL exists, which matches the guard in
            // onClick.
            if (!it.businessLicense.isNullOrBlank())
                findViewById<TextView>(R.id.tv_business).text = "删除"
            Glide.with(this@UpdateStoreActivity.findViewById<ImageView>(R.id.iv_identityFront))
                .load(refererUrl(it.idCardFront))
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.ic_upload)
                        .fallback(R.drawable.ic_upload)
                        .error(R.drawable.ic_upload)
                )
                .into(this@UpdateStoreActivity.findViewById<ImageView>(R.id.iv_identityFront))
            idCardFront = it.idCardFront
            if (!it.idCardFront.isNullOrBlank())
                findViewById<TextView>(R.id.tv_identityFront).text = "删除"
            Glide.with(this@UpdateStoreActivity.findViewById<ImageView>(R.id.iv_identityBack))
                .load(refererUrl(it.idCardReverse))
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.ic_upload)
                        .fallback(R.drawable.ic_upload)
                        .error(R.drawable.ic_upload)
                )
                .into(this@UpdateStoreActivity.findViewById<ImageView>(R.id.iv_identityBack))
            idCardBack = it.idCardReverse
            if (!it.idCardReverse.isNullOrBlank())
                findViewById<TextView>(R.id.tv_identityBack).text = "删除"
            // remitType is copied as stored; a value other than "1" or "2" leaves the label and
            // layout_bank as the layout defines them but still counts as chosen at submit.
            it.bank?.let { bank ->
                remitType = bank.remitType
                when (remitType.orEmpty()) {
                    "1" -> {
                        findViewById<TextView>(R.id.tv_bankType).setText("个人银行卡")
                        findViewById<LinearLayout>(R.id.layout_bank).visibility = View.GONE
                    }
                    "2" -> {
                        findViewById<TextView>(R.id.tv_bankType).setText("对公银行卡")
                        findViewById<LinearLayout>(R.id.layout_bank).visibility = View.VISIBLE
                    }
                }
                // The four bank fields are filled for both types, even when layout_bank is hidden
                // for type "1".
                findViewById<EditText>(R.id.edit_accountName).setText(bank.accountName)
                findViewById<EditText>(R.id.edit_bankName).setText(bank.bankName)
                findViewById<EditText>(R.id.edit_depositBank).setText(bank.depositBank)
                findViewById<EditText>(R.id.edit_bankCardNumber).setText(bank.bankCardNumber)
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_area -> {
                selectDialog.show()
            }
            R.id.tv_bindPhone -> {
                // The dialog receives the phone as currently typed, which may differ from the
                // bound one.
                val phone = findViewById<EditText>(R.id.edit_phone).text.toString()
                bindDialog.setPhoneData(phone)
                bindDialog.show()
            }
            R.id.iv_business -> {
                // index is set before the picker opens so the upload completion fills this slot; 2
                // and 3 below serve the ID front and back the same way.
                index = 1
                selectPhoto(1)
            }
            R.id.tv_business -> {
                // A tap on the label deletes only when a URL is set; otherwise it does nothing,
                // and a new upload can start only from the image.
                if (!businessLicense.isNullOrBlank()) {
                    businessLicense = null
                    findViewById<TextView>(R.id.tv_business).text = "上传照片"
                    // The cleared slot shows ic_chose_pic, which is not the ic_upload drawable
                    // that prefill uses for empty slots.
                    findViewById<ImageView>(R.id.iv_business).setImageResource(R.drawable.ic_chose_pic)
                }
            }
            R.id.iv_identityBack -> {
                index = 3
                selectPhoto(1)
            }
            R.id.tv_identityBack -> {
                if (!idCardBack.isNullOrBlank()) {
                    idCardBack = null
                    findViewById<TextView>(R.id.tv_identityBack).text = "上传照片"
                    findViewById<ImageView>(R.id.iv_identityBack).setImageResource(R.drawable.ic_chose_pic)
                }
            }
            R.id.iv_identityFront -> {
                index = 2
                selectPhoto(1)
            }
            R.id.tv_identityFront -> {
                if (!idCardFront.isNullOrBlank()) {
                    idCardFront = null
                    findViewById<TextView>(R.id.tv_identityFront).text = "上传照片"
                    findViewById<ImageView>(R.id.iv_identityFront).setImageResource(R.drawable.ic_chose_pic)
                }
            }
            R.id.tv_bankType -> {
                // The dialog gets the current label text, and the callback matches the chosen text
                // exactly; any other string changes nothing.
                DialogUtils.showSelectBank(
                    this@UpdateStoreActivity, findViewById<TextView>(R.id.tv_bankType).text.toString()
                ) {
                    if (it == "个人银行卡") {
                        remitType = "1"
                        findViewById<TextView>(R.id.tv_bankType).text = it
                        findViewById<LinearLayout>(R.id.layout_bank).visibility = View.GONE
                    } else if (it == "对公银行卡") {
                        remitType = "2"
                        findViewById<TextView>(R.id.tv_bankType).text = it
                        findViewById<LinearLayout>(R.id.layout_bank).visibility = View.VISIBLE
                    }
                }
            }
            R.id.tv_titleBar_right -> {
                // Checks run top to bottom, and each failure shows one prompt and returns before
                // any request is built.
                val name = findViewById<EditText>(R.id.edit_storeName).text.toString()
                if (name.isBlank()) {
                    showToast("请输入门店名称")
                    return
                }
                val corporateName = findViewById<EditText>(R.id.edit_corporateName).text.toString()
                if (corporateName.isBlank()) {
                    showToast("请输入法人姓名")
                    return
                }
                val corporateIdentityCard =
                    findViewById<EditText>(R.id.edit_corporateIdentityCard).text.toString()
                if (corporateIdentityCard.isBlank()) {
                    showToast("请输入法人身份证")
                    return
                }
                val businessLicenseName =
                    findViewById<EditText>(R.id.edit_businessName).text.toString()
                if (businessLicenseName.isBlank()) {
                    showToast("请输入营业执照名称")
                    return
                }
                val businessLicenseCode = findViewById<EditText>(R.id.edit_code).text.toString()
                if (businessLicenseCode.isBlank()) {
                    showToast("请输入统一社会信用代码")
                    return
                }
                // Only the province is checked, so a null cityId or areaId is sent as it is.
                if (provinceId == null) {
                    showToast("请选择所在地区")
                    return
                }
                val address = findViewById<EditText>(R.id.edit_address).text.toString()
                if (address.isBlank()) {
                    showToast("请输入详细地址")
                    return
                }
                val contactUser = findViewById<EditText>(R.id.edit_name).text.toString()
                if (contactUser.isBlank()) {
                    showToast("请输入联系人")
                    return
                }
                // A one-character contact name is rejected; for example a length of 1 fails, while
                // 2 passes.
                if (contactUser.length == 1) {
                    showToast("请填写联系人全名")
                    return
                }
                val contactPhone = findViewById<EditText>(R.id.edit_phone).text.toString()
                if (contactPhone.isBlank()) {
                    showToast("请输入联系电话")
                    return
                } else {
                    // A badly formatted number gets the same prompt as an empty one.
                    if (!_Strings.isMobilePhone(contactPhone)) {
                        showToast("请输入联系电话")
                        return
                    }
                }
                // A null code means no store type was chosen; prefill sets the code from the
                // record's type.
                if (findViewById<DataDirTextView>(R.id.tv_storeType).code == null) {
                    showToast("请选择门店性质")
                    return
                }
                if (findViewById<DataDirTextView>(R.id.tv_attr).code == null) {
                    showToast("请选择门店属性")
                    return
                }
                // remitType is null only when no bank record was prefilled and no type was picked.
                if (remitType == null) {
                    showToast("请选择银行账户类型")
                    return
                }
                // bankDto always carries remitType; for type "1" it carries nothing else.
                val bankDto = JSONObject()
                bankDto.put("remitType", remitType)
                // The bank fields are checked and sent only for corporate accounts, so for type
                // "1" their text is ignored even when it was prefilled.
                if (remitType == "2") {
                    val accountName = findViewById<EditText>(R.id.edit_accountName).text.toString()
                    if (accountName.isBlank()) {
                        showToast("请输入银行开户名")
                        return
                    }
                    val bankName = findViewById<EditText>(R.id.edit_bankName).text.toString()
                    if (bankName.isBlank()) {
                        showToast("请输入银行名称")
                        return
                    }
                    val depositBank = findViewById<EditText>(R.id.edit_depositBank).text.toString()
                    if (depositBank.isBlank()) {
                        showToast("请输入开户行")
                        return
                    }
                    val bankCardNumber =
                        findViewById<EditText>(R.id.edit_bankCardNumber).text.toString()
                    if (bankCardNumber.isBlank()) {
                        showToast("请输入银行卡号")
                        return
                    }
                    bankDto.put("accountName", accountName)
                    bankDto.put("bankName", bankName)
                    bankDto.put("depositBank", depositBank)
                    bankDto.put("bankCardNumber", bankCardNumber)
                }
                // A deleted slot is null and a slot prefilled blank from the shop record is empty;
                // both fail here.
                if (businessLicense.isNullOrBlank()) {
                    showToast("请上传营业执照")
                    return
                }
                if (idCardFront.isNullOrBlank()) {
                    showToast("请上传身份证正面")
                    return
                }
                if (idCardBack.isNullOrBlank()) {
                    showToast("请上传身份证背面")
                    return
                }
                // The phone object pairs the typed number with securityCode, which is null unless
                // the bind dialog ran during this visit.
                val phoneDto = JSONObject()
                phoneDto.put("phone", contactPhone)
                phoneDto.put("securityCode", securityCode)
                // The id comes from the prefilled shop record and is null when no record was
                // loaded; the ids, codes and photo URLs come from activity state, not from the
                // visible text.
                submitData._refreshData(
                    "id" to UserInfoManager.vStore?.shopVO?.id,
                    "name" to name,
                    "corporateName" to corporateName,
                    "corporateIdentityCard" to corporateIdentityCard,
                    "businessLicenseName" to businessLicenseName,
                    "businessLicenseCode" to businessLicenseCode,
                    "province" to provinceId,
                    "municipality" to cityId,
                    "district" to areaId,
                    "address" to address,
                    "contactUser" to contactUser,
                    "contactPhone" to contactPhone,
                    "type" to findViewById<DataDirTextView>(R.id.tv_storeType).code,
                    "attribute" to findViewById<DataDirTextView>(R.id.tv_attr).code,
                    "businessLicense" to businessLicense,
                    "idCardFront" to idCardFront,
                    "idCardReverse" to idCardBack,
                    "salesmanCode" to data?.code,
                    "bankDTO" to bankDto,
                    "phone" to phoneDto,
                )
            }
        }
    }

    /**
     * The picked paths go to uploadData as one list, and its completion listener fills the slot
     * named by index.
     */
    override fun onSelectPhotoForResult(filePath: List<String>) {
        uploadData._refreshData(filePath)
    }
}
