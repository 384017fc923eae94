/*
 * Collects a store's registration details and document photos, then submits a request that creates
 * the account. onCreate reads a VerifyCodeEntity from the "data" extra, wires every clickable view
 * to onClick, builds two dialogs and prepares two LoadData requests. Tapping a photo slot sets
 * `index` before calling selectPhoto. The paths handed to onSelectPhotoForResult are uploaded, and
 * the upload listener uses `index` to choose which slot's image, stored URL and label to update.
 * The title-bar right button checks the fields in a fixed order and stops at the first problem
 * with a toast. Otherwise it sends the form with nested bank and phone JSON; on success it opens
 * RegisterSuccessActivity, returns RESULT_OK and finishes.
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
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.other._Item
import com.belravex.store.entity.store.UploadEntity
import com.belravex.store.entity.user.CreateAccountEntity
import com.belravex.store.entity.user.VerifyCodeEntity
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
import org.jetbrains.anko.startActivity
import org.json.JSONObject

class RegisterStoreActivity : BaseActivity() {


    /**
     * Only its code is used by this screen; it is sent as "salesmanCode" on submit.
     */
    private lateinit var data: VerifyCodeEntity
    private lateinit var bindDialog: BindPhoneDialog
    private lateinit var selectDialog: SelectAreaDialog

    private lateinit var uploadData: LoadData<List<UploadEntity>>
    private lateinit var submitData: LoadData<CreateAccountEntity>
    /**
     * Uploaded photo URLs; null means the slot is empty. The upload listener sets them, the delete
     * labels clear them, and submit requires all three to be non-null.
     */
    var businessLicense: String? = null
    var idCardFront: String? = null
    var idCardBack: String? = null
    /**
     * Set only by the bind-phone dialog callback; submit refuses to proceed while it is null or
     * blank.
     */
    private var securityCode: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_store)
        // The cast is to a non-null type, so a missing extra or one of another type throws here
        // and the screen never opens.
        data = intent?.getSerializableExtra("data") as VerifyCodeEntity
        // initView only registers listeners and dialogs; the LoadData fields used by onClick and
        // onSelectPhotoForResult are assigned by initRequest on the next line, still inside
        // onCreate.
        initView()
        initRequest()
    }

    // Photo slot the next upload fills: 1 business license, 2 ID card front, 3 ID card back
    var index = 1
    /**
     * Creates the upload and submit requests and attaches completion listeners that update this
     * screen.
     */
    private fun initRequest() {
        uploadData = LoadData(Api.UploadFileForNoAuth, this)
        uploadData._setOnLoadingListener(object : SimpleProgressRequestListener<List<UploadEntity>>(this@RegisterStoreActivity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<UploadEntity>>) {
                // Only the first returned entity is used; an empty list leaves every slot
                // unchanged.
                result.data.firstOrNull()?.also {
                    // `index` is read when the response arrives, not when the upload started, so
                    // the result goes to whichever slot was tapped most recently.
                    when (index) {
                        1 -> {
                            val iv = findViewById<ImageView>(R.id.iv_business)
                            // The image is displayed through refererUrl(it.url), but the raw url
                            // is what gets stored and later submitted.
                            Glide.with(iv).load(refererUrl(it.url)).into(iv)
                            businessLicense = it.url
                            // The label now reads as a delete action, so tapping it runs the
                            // clearing branch for this slot in onClick.
                            findViewById<TextView>(R.id.tv_business).text = "删除"
                        }
                        2 -> {
                            val iv = findViewById<ImageView>(R.id.iv_identityFront)
                            Glide.with(iv).load(refererUrl(it.url)).into(iv)

                            idCardFront = it.url
                            findViewById<TextView>(R.id.tv_identityFront).text = "删除"
                        }
                        3 -> {
                            val iv = findViewById<ImageView>(R.id.iv_identityBack)
                            Glide.with(iv).load(refererUrl(it.url)).into(iv)
                            idCardBack = it.url
                            findViewById<TextView>(R.id.tv_identityBack).text = "删除"
                        }
                    }
                }

            }


        })
        // Sends the completed form; the request parameters are built in onClick's submit branch.
        submitData = LoadData(Api.CreateAccount, this)
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<CreateAccountEntity>(this@RegisterStoreActivity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<CreateAccountEntity>) {
                // The phone shown on the success screen comes from the input field rather than the
                // server response, and is written onto the response object before it is passed on.
                result.data.phone = findViewById<EditText>(R.id.edit_phone).text.toString()
                startActivity<RegisterSuccessActivity>("data" to result.data)
                // The result is set before finish() so that the calling screen receives RESULT_OK.
                setResult(Activity.RESULT_OK)
                finish()
            }

        })
    }

    private fun initView() {
        // Every listener here is this activity, so all taps are dispatched through the single
        // onClick below by view id.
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
        // The payload is cast to _Item<String, String>: the key is the phone number and the value
        // is the security code. The phone field is then disabled, so the submitted phone stays the
        // one that was bound.
        bindDialog._setOnCallBackListener { view, any ->
            val item = any as _Item<String, String>
            findViewById<EditText>(R.id.edit_phone).setText(item.key)
            securityCode = item.value
            findViewById<EditText>(R.id.edit_phone).isEnabled = false
            findViewById<TextView>(R.id.tv_bind).text = "已绑定"
            findViewById<TextView>(R.id.tv_bindPhone).text = "修改已绑定手机号"
        }

        selectDialog = SelectAreaDialog(this)
        selectDialog.setListener(object : SelectAreaDialog.CallbackListener {
            // Stores the three ids for submission. Only provinceId is checked before submit, so
            // cityId may still be null when the form is sent.
            override fun callback(provinceId: String?, provinceName: String?, cityId: String?, cityName: String?, areaId: String, areaName: String) {
                this@RegisterStoreActivity.provinceId = provinceId
                this@RegisterStoreActivity.cityId = cityId
                this@RegisterStoreActivity.areaId = areaId
                findViewById<TextView>(R.id.tv_area).text = "${provinceName} ${cityName} ${areaName}"
            }

        })
    }

    /**
     * Null until an area is chosen in SelectAreaDialog; they are sent as "province",
     * "municipality" and "district".
     */
    private var provinceId: String? = null
    private var cityId: String? = null
    private var areaId: String? = null

    /**
     * Photo slots are numbered 1 for business license, 2 for ID front and 3 for ID back. Note that
     * the ID-back image sets 3 even though it is listed before the front.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_business -> {
                index = 1
                selectPhoto(1)
            }
            R.id.iv_identityBack -> {
                index = 3

                selectPhoto(1)
            }
            R.id.iv_identityFront -> {
                index = 2
                selectPhoto(1)
            }
            R.id.tv_area -> {
                selectDialog.show()
            }
            // Each delete label does nothing while its slot is null or blank. Otherwise it clears
            // the URL and restores the placeholder image and upload text, which makes that slot
            // fail the upload check at submit.
            R.id.tv_business -> {
                if (businessLicense.isNullOrBlank()) {
                } else {
                    businessLicense = null
                    findViewById<TextView>(R.id.tv_business).text = "上传照片"
                    findViewById<ImageView>(R.id.iv_business).setImageResource(R.drawable.ic_chose_pic)
                }
            }
            R.id.tv_identityBack -> {
                if (idCardBack.isNullOrBlank()) {
                } else {
                    idCardBack = null
                    findViewById<TextView>(R.id.tv_identityBack).text = "上传照片"
                    findViewById<ImageView>(R.id.iv_identityBack).setImageResource(R.drawable.ic_chose_pic)
                }
            }
            R.id.tv_identityFront -> {
                if (idCardFront.isNullOrBlank()) {
                } else {
                    idCardFront = null
                    findViewById<TextView>(R.id.tv_identityFront).text = "上传照片"
                    findViewById<ImageView>(R.id.iv_identityFront).setImageResource(R.drawable.ic_chose_pic)
                }
            }
            R.id.tv_bindPhone -> {
                // The current field text is passed in before the dialog is shown, so the dialog
                // opens with the number already entered.
                bindDialog.setPhoneData(findViewById<EditText>(R.id.edit_phone).text.toString())
                bindDialog.show()
            }
            R.id.tv_bankType -> {
                DialogUtils.showSelectBank(this, findViewById<TextView>(R.id.tv_bankType).text.toString()) {
                    // Only these two exact labels change state. "1" (personal card) hides
                    // layout_bank and "2" (corporate account) shows it. Any other returned text
                    // leaves remitType and the layout unchanged.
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

                // Checks run top to bottom and each one returns after its toast, so only the first
                // missing field is reported per tap.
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
                val corporateIdentityCard = findViewById<EditText>(R.id.edit_corporateIdentityCard).text.toString()
                if (corporateIdentityCard.isBlank()) {
                    showToast("请输入法人身份证")
                    return
                }
                val businessLicenseName = findViewById<EditText>(R.id.edit_businessName).text.toString()
                if (businessLicenseName.isBlank()) {
                    showToast("请输入营业执照名称")
                    return
                }
                val businessLicenseCode = findViewById<EditText>(R.id.edit_code).text.toString()
                if (businessLicenseCode.isBlank()) {
                    showToast("请输入统一社会信用代码")
                    return
                }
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

                // A one-character contact name is rejected as incomplete; two characters pass.
                if(contactUser.length ==1) {
                    showToast("请填写联系人全名")
                    return
                }

                val phone = findViewById<EditText>(R.id.edit_phone).text.toString()
                if (phone.isBlank()) {
                    showToast("请输入联系电话")
                    return
                }

                // A non-blank number that fails _Strings.isMobilePhone gets the same toast as an
                // empty one.
                if (!_Strings.isMobilePhone(phone)) {
                    showToast("请输入联系电话")
                    return
                }


                // A null code on a DataDirTextView means nothing has been picked there yet.
                if (findViewById<DataDirTextView>(R.id.tv_storeType).code == null) {
                    showToast("请选择门店性质")
                    return
                }

                if (findViewById<DataDirTextView>(R.id.tv_attr).code == null) {
                    showToast("请选择门店属性")
                    return
                }

                if (remitType == null) {
                    showToast("请选择银行账户类型")
                    return
                }
                // bankJson always carries remitType. The four account fields are validated and
                // added only for "2", so a personal-card submission sends remitType alone.
                val bankJson = JSONObject()
                bankJson.put("remitType", remitType)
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
                    val bankCardNumber = findViewById<EditText>(R.id.edit_bankCardNumber).text.toString()
                    if (bankCardNumber.isBlank()) {
                        showToast("请输入银行卡号")
                        return
                    }
                    bankJson.put("accountName", accountName)
                    bankJson.put("bankName", bankName)
                    bankJson.put("depositBank", depositBank)
                    bankJson.put("bankCardNumber", bankCardNumber)
                }



















                // Photos are checked after the bank fields and only for null. For example, with
                // bank fields empty under "2" and no license uploaded, the bank toast appears
                // first.
                if (businessLicense == null) {
                    showToast("请上传营业执照")
                    return
                }
                if (idCardFront == null) {
                    showToast("请上传身份证正面")
                    return
                }
                if (idCardBack == null) {
                    showToast("请上传身份证背面")
                    return
                }

                // A number typed in by hand but never confirmed through the bind dialog leaves
                // this null, so submission stops here.
                if (securityCode.isNullOrBlank()) {
                    showToast("手机号未绑定登录账号，请绑定后再提交")
                    return
                }
                val phoneJson = JSONObject()
                phoneJson.put("phone", phone)
                phoneJson.put("securityCode", securityCode)

                // Parameter names differ from local names: cityId goes as "municipality", areaId
                // as "district" and idCardBack as "idCardReverse". The phone is sent both flat as
                // "contactPhone" and nested with securityCode under "phone".
                submitData._refreshData("name" to name, "corporateName" to corporateName,
                        "corporateIdentityCard" to corporateIdentityCard,
                        "businessLicenseName" to businessLicenseName,
                        "businessLicenseCode" to businessLicenseCode,
                        "province" to provinceId,
                        "municipality" to cityId,
                        "district" to areaId,
                        "address" to address,
                        "contactUser" to contactUser,
                        "contactPhone" to phone, "type" to findViewById<DataDirTextView>(R.id.tv_storeType).code,
                        "attribute" to findViewById<DataDirTextView>(R.id.tv_attr).code,
                        "businessLicense" to businessLicense,
                        "idCardFront" to idCardFront,
                        "idCardReverse" to idCardBack
                        ,"salesmanCode" to data.code
                        ,"bankDTO" to bankJson
                        ,"phone" to phoneJson
                )
            }
        }
    }

    /**
     * Null until a bank type is chosen, which blocks submit with a toast.
     */
    private var remitType: String? = null
    /**
     * The selected paths go straight to the upload request, and its listener decides the target
     * slot from `index`.
     */
    override fun onSelectPhotoForResult(filePath: List<String>) {
        uploadData._refreshData(filePath)
    }


}
