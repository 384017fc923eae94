/*
 * Creates a new delivery address or edits an existing one passed in through the "data" intent
 * extra. onCreate reads that extra, initView fills the form and wires the click handlers and the
 * area picker, and initRequest prepares one loader for updates and one for creation. The area
 * picker's callback stores the province, city and area ids in fields, which are sent with the form
 * text when the title-bar right button is tapped. A non-null item selects the update request and a
 * null item selects the create request; either one shows the server message, sets RESULT_OK and
 * finishes on completion.
 */
package com.belravex.store.ui.more

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.order.AddressListEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.widget.dialog.SelectAreaDialog
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._TextView

class AddressAppendActivity : BaseActivity() {

    /**
     * A non-null value puts the screen in edit mode. It decides the title, the prefilled fields
     * and which request onClick sends.
     */
    private var item: AddressListEntity.Item? = null
    private lateinit var selectDialog: SelectAreaDialog
    /**
     * The three ids start null. They are set only from the edited item in initView or from the
     * area dialog callback, and they are sent as they stand.
     */
    private var provinceId: String? = null
    private var cityId: String? = null
    private var areaId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_append)
        // The cast is to a nullable type, so a missing extra yields null and the screen runs in
        // create mode.
        item = intent?.getSerializableExtra("data") as AddressListEntity.Item?
        initView()
        initRequest()
    }

    /**
     * Both loaders are assigned in initRequest, which onCreate calls before any click can reach
     * onClick.
     */
    private lateinit var updateData: LoadData<Void>
    private lateinit var createData: LoadData<Void>

    private fun initRequest() {
        updateData = LoadData(Api.UpdateAddress, this)
        // The update and create listeners behave the same. Each shows the returned message,
        // reports RESULT_OK to the caller and closes the screen.
        updateData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
        createData = LoadData(Api.AppendAddress, this)
        createData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    private fun initView() {
        selectDialog = SelectAreaDialog(this)
        selectDialog.setListener(object : SelectAreaDialog.CallbackListener {
            override fun callback(
                provinceId: String?,
                provinceName: String?,
                cityId: String?,
                cityName: String?,
                areaId: String,
                areaName: String
            ) {
                this@AddressAppendActivity.provinceId = provinceId
                this@AddressAppendActivity.cityId = cityId
                this@AddressAppendActivity.areaId = areaId
                // The dialog's chosen names replace the displayed address text. The ids above are
                // what actually get submitted.
                findViewById<TextView>(R.id.tv_address).text = "$provinceName $cityName $areaName"
            }
        })
        findViewById<TextView>(R.id.tv_titleBar_right).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_default).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_address).setOnClickListener(this)

        item?.let {
            findViewById<TextView>(R.id.tv_titleBar_title).text = "编辑收货地址"
            findViewById<EditText>(R.id.edit_name).setText(it.name)
            findViewById<EditText>(R.id.edit_phone).setText(it.phone)
            findViewById<EditText>(R.id.edit_address).setText(it.address)
            findViewById<TextView>(R.id.tv_address).text = "${it.provinceName} ${it.municipalityName} ${it.districtName}"
            provinceId = it.province
            cityId = it.municipality
            areaId = it.district
            // The stored flag counts as default only when it equals the string "1".
            findViewById<_TextView>(R.id.tv_default).isSelected = it.isDefault == "1"
        } ?: let {
            findViewById<TextView>(R.id.tv_titleBar_title).text = "新增收货地址"
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_address -> selectDialog.show()
            R.id.tv_default -> findViewById<_TextView>(R.id.tv_default).let {
                // Tapping the default toggle flips its selected state. That state is read only
                // when the form is submitted.
                it.isSelected = !it.isSelected
            }
            R.id.tv_titleBar_right -> {
                val name = findViewById<EditText>(R.id.edit_name).text.toString()
                if (name.isBlank()) {
                    showToast("请输入收货人姓名")
                    return
                }
                // The check runs on the trimmed name, so " A " becomes "A", has length 1 and is
                // rejected. A name needs at least two characters.
                if (name.trim().length <= 1) {
                    showToast("请填写正确的收货人姓名")
                    return
                }
                val phone = findViewById<EditText>(R.id.edit_phone).text.toString()
                // The phone is only checked for being blank. It is sent untrimmed and unvalidated.
                if (phone.isBlank()) {
                    showToast("请输入收货人手机号")
                    return
                }
                val address = findViewById<EditText>(R.id.edit_address).text.toString()
                if (address.isBlank()) {
                    showToast("请输入详细地址")
                    return
                }
                // The trimmed address must have at least 7 characters. A 6-character address such
                // as "Room 5" fails, and "Room 5A" passes.
                if (address.trim().length < 7) {
                    showToast("详情地址必须超过6个字符")
                    return
                }
                item?.let {
                    // The edit path sends the existing id. The default flag is sent as 1 when
                    // selected and 2 otherwise.
                    updateData._refreshData(
                        "id" to it.id,
                        "name" to name.trim(),
                        "phone" to phone,
                        "province" to provinceId,
                        "municipality" to cityId,
                        "district" to areaId,
                        "address" to address.trim(),
                        "isDefault" to if (findViewById<_TextView>(R.id.tv_default).isSelected) 1 else 2
                    )
                } ?: let {
                    // The create path sends the same fields as the edit path except for the id.
                    createData._refreshData(
                        "name" to name.trim(),
                        "phone" to phone,
                        "province" to provinceId,
                        "municipality" to cityId,
                        "district" to areaId,
                        "address" to address.trim(),
                        "isDefault" to if (findViewById<_TextView>(R.id.tv_default).isSelected) 1 else 2
                    )
                }
            }
        }
    }

}
