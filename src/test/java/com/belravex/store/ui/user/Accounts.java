package com.belravex.store.ui.user;

import com.belravex.store.Backend;
import com.belravex.store.entity.store.StoreInfoEntity;
import com.belravex.store.entity.user.UserEntity;
import com.belravex.store.manager.UserInfoManager;
import com.belravex.store.network.Api;
import com.belravex.store.network.LoadData;

import kotlin.Pair;

/** Test helper: a fresh visitor account (so account changes touch no seeded account), logged in through the app's own requests. */
public final class Accounts {
    private Accounts() {
    }

    public static void visitor(String phone) {
        Backend.server();
        UserInfoManager.INSTANCE.setUser(null);
        UserInfoManager.INSTANCE.setVStore(null);
        new LoadData<>(Api.SendMsmCodeNoAuth)._refreshData(new Pair<>("phone", phone), new Pair<>("use", "register"));
        Backend.waitFor(() -> Backend.server().lastSmsCode(phone) != null);
        new LoadData<>(Api.LoginForVisitors)._refreshDataWithExtra(r -> UserInfoManager.INSTANCE.setUser((UserEntity) r.getData()),
                new Pair<>("phone", phone), new Pair<>("code", Backend.server().lastSmsCode(phone)));
        Backend.waitFor(UserInfoManager.INSTANCE::isLogin);
        loadStore();
    }

    /** Loads the logged-in account's store (StoreInfo) into UserInfoManager.vStore. */
    public static void loadStore() {
        UserInfoManager.INSTANCE.setVStore(null);
        new LoadData<>(Api.StoreInfo)._refreshDataWithExtra(r -> UserInfoManager.INSTANCE.setVStore((StoreInfoEntity) r.getData()));
        Backend.waitFor(() -> UserInfoManager.INSTANCE.getVStore() != null);
    }

    /** The seeded or created account record on the server. */
    public static com.google.gson.JsonObject record(String phone) {
        for (com.google.gson.JsonElement a : Backend.server().state().getAsJsonArray("accounts")) {
            if (phone.equals(a.getAsJsonObject().get("phone").getAsString())) return a.getAsJsonObject();
        }
        return null;
    }
}
