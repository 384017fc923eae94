/*
 * Edits a real-name identity record made of a name, an ID number and front and back card images.
 * When the intent carries an id, the existing record is fetched to fill the form, and saving goes
 * to the modify endpoint; without an id, saving goes to the add endpoint. Tapping an image slot
 * calls selectPhoto, the picked files arrive in onSelectPhotoForResult and are uploaded, and the
 * upload response decides which slot gets the returned URL. onCreate must run initView and
 * initRequest before any click or photo result, because those handlers use the lateinit loaders.
 */
package com.belravex.store.ui.order

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.belravex.store.Constant
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.order.IdCardListEntity
import com.belravex.store.entity.store.UploadEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.utils.refererUrl
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

@Deprecated("没有此页面")
class AppendNameAuthActivity : BaseActivity(), View.OnClickListener {

    /**
     * Created in initRequest; onSelectPhotoForResult passes the picked file paths to it, and only
     * the first returned entity is used.
     */
    private lateinit var uploadData: LoadData<List<UploadEntity>>
    /**
     * Bound once in initRequest to the modify endpoint or the add endpoint, depending on whether
     * id was null at that time.
     */
    private lateinit var saveData: LoadData<Void>
    /**
     * Null means a new record: nothing is prefetched, and the save goes to the add endpoint.
     */
    private var id: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_append_name_auth)
        // A missing intent or extra leaves id null, so the screen opens in add mode.
        id = intent?.getStringExtra(Constant.EXTRA_STRING_ID)

        initView()
        initRequest()
    }

    private fun initRequest() {
        if (this.id != null) {
            val infoData = LoadData<IdCardListEntity.IdCard>(Api.IdCardInfo, this)
            infoData._setOnLoadingListener(object : SimpleProgressRequestListener<IdCardListEntity.IdCard>(this) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<IdCardListEntity.IdCard>) {
                    // Storing the fetched paths in imgFront and imgBack means a save without new
                    // uploads sends the existing images back unchanged.
                    result.data.run {
                        findViewById<EditText>(R.id.edit_name).setText(name);
                        findViewById<EditText>(R.id.edit_identity).setText(idCardNumber);

                        imgFront = idCardFront
                        // The same drawable serves as placeholder, error and fallback, so the slot
                        // shows the default front artwork while loading, on failure, or when Glide
                        // gets a null model.
                        Glide.with(findViewById<ImageView>(R.id.iv_identityFront)).load(refererUrl(idCardFront)).apply(RequestOptions()
                                .error(R.drawable.ic_auth_front)
                                .placeholder(R.drawable.ic_auth_front)
                                .fallback(R.drawable.ic_auth_front)).into(findViewById<ImageView>(R.id.iv_identityFront))

                        imgBack = idCardReverse
                        Glide.with(findViewById<ImageView>(R.id.iv_identityBack)).load(refererUrl(idCardReverse)).apply(RequestOptions()
                                .error(R.drawable.ic_auth_black)
                                .placeholder(R.drawable.ic_auth_black)
                                .fallback(R.drawable.ic_auth_black)).into(findViewById<ImageView>(R.id.iv_identityBack))
                    }

                }
            })
            infoData._refreshData("id" to id)
        }

        // The choice is made once here, so a later change to id would not switch the endpoint.
        if (id != null) {
            saveData = LoadData<Void>(Api.IdCardModify, this)
        } else {
            saveData = LoadData<Void>(Api.IdCardAdd, this)
        }

        // On success, the server's message is shown and RESULT_OK is set before finish, so the
        // caller can tell that a save happened.
        saveData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

        uploadData = LoadData<List<UploadEntity>>(Api.UploadFile, this)
        uploadData._setOnLoadingListener(object : SimpleProgressRequestListener<List<UploadEntity>>(this) {
                    override fun __onComplete(request: HttpRequest, result: IHttpResult<List<UploadEntity>>) {
                        // The slot comes from the type field of the response, not from this
                        // activity's type property. For example, an entity with type 1 stores its
                        // url in imgBack and shows it in the back view; an empty list or any other
                        // type changes nothing.
                        result.data.firstOrNull()?.run {
                            when (type) {
                                0 -> {
                                    imgFront = url
                                    Glide.with(findViewById<ImageView>(R.id.iv_identityFront)).load(refererUrl(url)).apply(RequestOptions()
                                            .error(R.drawable.ic_auth_front)
                                            .placeholder(R.drawable.ic_auth_front)
                                            .fallback(R.drawable.ic_auth_front)).into(findViewById<ImageView>(R.id.iv_identityFront))
                                }
                                1 -> {
                                    imgBack = url
                                    Glide.with(findViewById<ImageView>(R.id.iv_identityBack)).load(refererUrl(url)).apply(RequestOptions()
                                            .error(R.drawable.ic_auth_black)
                                            .placeholder(R.drawable.ic_auth_black)
                                            .fallback(R.drawable.ic_auth_black)).into(findViewById<ImageView>(R.id.iv_identityBack))
                                }
                                else -> {}
                            }
                        }
                    }
                })
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_titleBar_right).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_identityBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_identityFront).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_identityFront -> {
                // The slot is recorded before the picker opens, so the tap that started it is
                // known.
                type = 0
                selectPhoto()
            }
            R.id.iv_identityBack -> {
                type = 1
                selectPhoto()
            }
            R.id.tv_titleBar_right -> {
                val realName = findViewById<EditText>(R.id.edit_name).getText().toString()
                // toString never returns null here, so in practice this rejects empty or
                // whitespace-only input and stops before any request.
                if (realName.isNullOrBlank()) {
                    showToast("请输入姓名");
                    return;
                }
                val identityCard = findViewById<EditText>(R.id.edit_identity).getText().toString()
                if (identityCard.isNullOrBlank()) {
                    showToast("请输入身份证号码");
                    return;
                }

                // In add mode, id is sent as a null pair. An image that was never loaded or
                // uploaded is also sent as null.
                saveData._refreshData(
                        "id" to id,
                        "name" to realName,
                        "idCardNumber" to identityCard,
                        "idCardFront" to this.imgFront,
                        "idCardReverse" to this.imgBack)
            }
        }

    }

    /**
     * Set to 0 for the front image and 1 for the back image whenever a slot is tapped.
     */
    var type = 0

    override fun onSelectPhotoForResult(filePath: List<String>) {
        uploadData._refreshData(filePath)
    }

    /**
     * Server paths of the current images, null until filled by the prefetch or by an upload.
     */
    var imgFront: String? = null;
    var imgBack: String? = null;
}
