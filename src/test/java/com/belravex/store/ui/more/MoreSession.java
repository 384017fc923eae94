package com.belravex.store.ui.more;

import com.belravex.store.Backend;
import com.belravex.store.entity.store.StoreInfoEntity;
import com.belravex.store.entity.user.UserEntity;
import com.belravex.store.manager.UserInfoManager;
import com.belravex.store.network.Api;
import com.belravex.store.network.LoadData;

import kotlin.Pair;

/** Test helper for the "more" area jobs: logs an account in through the app's own Api.Login request. */
public final class MoreSession {
    private MoreSession() {
    }

    public static void login(String account) {
        Backend.server();
        new LoadData<UserEntity>(Api.Login)._refreshDataWithExtra(r -> UserInfoManager.INSTANCE.setUser(r.getData()),
                new Pair<>("username", account), new Pair<>("password", "123456"));
        Backend.waitFor(UserInfoManager.INSTANCE::isLogin);
    }

    /** Loads the logged-in account's store record through the app's Api.StoreInfo request, as the main screens do. */
    public static void loadStore() {
        new LoadData<StoreInfoEntity>(Api.StoreInfo)._refreshDataWithExtra(r -> UserInfoManager.INSTANCE.setVStore(r.getData()));
        Backend.waitFor(() -> UserInfoManager.INSTANCE.getVStore() != null);
    }
}
