/*
 * Loads one notification by the pushId passed in the launching intent and shows its title, date
 * and scrollable content. After a confirmation dialog, the user can delete it. infoData fetches
 * the item and hands it to initData. On success, deleteData sets RESULT_OK and closes the screen,
 * so the caller can reload its list.
 */
package com.belravex.store.ui.more

import android.app.Activity
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View

import com.belravex.store.Constant
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.user.NotifyListEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.belravex.store.network.SimpleProgressRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

import kotlinx.android.synthetic.main.activity_message_detail.*

import org.jetbrains.anko.alert

class MessageDetailActivity : BaseActivity() {
    private lateinit var infoData: LoadData<NotifyListEntity.Item>
    lateinit var deleteData: LoadData<Void>
    lateinit var id: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_detail)
        // The Constant.EXTRA_STRING_ID key must match the one MessageActivity sends; a missing extra crashes
        // here.
        id = intent.getStringExtra(Constant.EXTRA_STRING_ID)!!
        initRequest()
    }

    private fun initRequest() {
        infoData = LoadData(Api.NotifyInfo, this)
        infoData._setOnLoadingListener(object : LoadingHelper<NotifyListEntity.Item>(layout_context, infoData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<NotifyListEntity.Item>) {
                initData(result.data)
            }
        })
        // The detail fetch starts from onCreate, using the id read from the intent.
        infoData._refreshData("pushId" to id)

        deleteData = LoadData(Api.NotifyDelete, this)
        deleteData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                // RESULT_OK makes MessageActivity reload its list, which drops the deleted
                // message.
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    fun initData(data: NotifyListEntity.Item) {
        tv_title.text = data.noticeTitle
        tv_date.text = data.pushTime
        tv_message.movementMethod = ScrollingMovementMethod.getInstance()
        tv_message.text = data.noticeContent
        tv_message.movementMethod = ScrollingMovementMethod.getInstance()
        // The delete button's listener is set only here, after the item has loaded, so taps before
        // that reach no handler.
        tv_confirm.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.tv_confirm) {
            alert {
                message = "确认删除该消息么?"
                positiveButton(android.R.string.ok) {
                    // Uses the same id as the detail fetch. The cancel button only closes the
                    // dialog.
                    deleteData._refreshData("pushId" to id)
                }
                negativeButton(android.R.string.cancel) {
                }
            }.show()
        }
    }
}
