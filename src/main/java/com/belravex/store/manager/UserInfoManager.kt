/*
 * Holds the session's user and store records as delegated properties, with each read and write
 * going through ObjectAttr. isLogin and isMainAccount derive their answers from user, and exit
 * clears all three records before restarting the app.
 */
package com.belravex.store.manager

import android.app.Activity
import com.belravex.store.entity.store.StoreInfoEntity
import com.belravex.store.entity.store.VdianInfoEntity
import com.belravex.store.entity.user.UserEntity
import com.zhusx.core.manager.SystemExitManager
import com.zhusx.core.utils._Intents
import com.zhusx.kotlin.ObjectAttr

object UserInfoManager {

    var user: UserEntity? by ObjectAttr(UserEntity::class.java)
    var store: VdianInfoEntity? by ObjectAttr(VdianInfoEntity::class.java)

    fun isLogin() = user != null
    /**
     * Gives false when there is no user, because the safe call yields null and null never equals
     * "2".
     */
    fun isMainAccount() = user?.shopMemberType == "2"


    /**
     * 退出登录
     */
    fun exit(activity: Activity) {
        // Clearing user stops the request interceptor in Retrofits from sending a token header on
        // later calls.
        user = null
        store = null
        vStore = null
        SystemExitManager.exitSystem(false)
        _Intents.restartRunApp(activity)
    }

    var vStore: StoreInfoEntity? by ObjectAttr(StoreInfoEntity::class.java)
}
