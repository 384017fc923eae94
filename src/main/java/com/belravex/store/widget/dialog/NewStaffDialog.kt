/*
 * Shows a bottom-sheet form for creating or editing a staff member's name, royalty percentage and
 * password, and submits it as an HTTP request. Callers may register a listener with setListener,
 * then call show(data): null opens the form in create mode, and a Staff opens it in edit mode with
 * the fields filled in. The submit button checks the input, then sends either the append request
 * or the update request depending on the stored data. Both requests end the same way: they toast
 * the server message, close the dialog and call the listener's onSuccess.
 */
package com.belravex.store.widget.dialog

import android.graphics.Color
import android.view.Gravity
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseDialog
import com.belravex.store.entity.user.StaffListEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._EditText

class NewStaffDialog(val activity: BaseActivity) : BaseDialog(activity) {
    init {
        setContentView(R.layout.dialog_append_staff)
        _setGravity(Gravity.BOTTOM)
        _setBackgroundColor(Color.TRANSPARENT)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }
        // Each check returns from the click lambda early, with the toast call as the lambda's
        // value, so nothing is sent until every check passes.
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            val name = findViewById<EditText>(R.id.edit_name).text.toString()
            if (name.isBlank()) return@setOnClickListener activity.showToast("请输入姓名")
            val pointage = findViewById<_EditText>(R.id.edit_percent).text.toString()
            if (pointage.isBlank()) return@setOnClickListener activity.showToast("请输入分润比例")
            // Input that doesn't parse as a number counts as 0.0 and passes this check; "100"
            // passes and "100.5" is rejected.
            if ((pointage.toDoubleOrNull() ?: 0.0) > 100.0) return@setOnClickListener activity.showToast("分润比例不能大于100%")
            val pwd = findViewById<EditText>(R.id.edit_pwd).text.toString()
            // data is whatever the last show(data) call stored; null means the form creates a new
            // staff member.
            if (data == null) {
                if (pwd.isNullOrBlank()) return@setOnClickListener activity.showToast("请输入登录密码")
                // A password is required only when creating, and every request here sends the
                // fixed "type" value "4".
                appendData._refreshData("name" to name, "password" to pwd, "royaltyRate" to pointage, "type" to "4")
            } else {
                // A blank password leaves the current one unchanged
                updateData._refreshData("id" to data!!.id, "name" to name, "password" to pwd.run{isNullOrBlank()}.run { if (this) null else pwd }, "royaltyRate" to pointage, "type" to "4")
            }
        }
        // Runs after the click listeners are attached, but it still runs inside init, so both
        // lateinit requests are set before any click can reach them.
        initRequest()
    }

    /**
     * These have no initializer, so their declaration after init does not reset the values that
     * initRequest assigns from inside init.
     */
    private lateinit var appendData: LoadData<Void>
    private lateinit var updateData: LoadData<Void>

    private fun initRequest() {
        appendData = LoadData(Api.AppendStaff, activity)
        appendData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(activity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                activity.showToast(result.message)
                dismiss()
                listener?.onSuccess()
            }
        })
        updateData = LoadData(Api.UpdateStaff, activity)
        updateData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(activity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                activity.showToast(result.message)
                dismiss()
                listener?.onSuccess()
            }
        })
    }

    private var data: StaffListEntity.Staff? = null
    /**
     * Resets every field on each call, and the password field is always cleared, so editing shows
     * a blank password box.
     */
    fun show(data: StaffListEntity.Staff?) {
        this.data = data
        if (data == null) {
            findViewById<TextView>(R.id.tv_title).text = "新建员工"
            findViewById<EditText>(R.id.edit_name).setText("")
            findViewById<_EditText>(R.id.edit_percent).setText("")
            findViewById<EditText>(R.id.edit_pwd).setText("")
        } else {
            findViewById<TextView>(R.id.tv_title).text = "编辑员工"
            findViewById<EditText>(R.id.edit_name).setText(data.name)
            findViewById<_EditText>(R.id.edit_percent).setText(data.royaltyRate)
            findViewById<EditText>(R.id.edit_pwd).setText("")
        }
        show()
    }

    private var listener: OnListener? = null

    /**
     * Keeps one listener; a later call replaces the earlier one.
     */
    fun setListener(listener: OnListener) {
        this.listener = listener
    }

    interface OnListener {
        fun onSuccess()
    }
}
