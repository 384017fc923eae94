package com.belravex.store.ui.goods;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.belravex.store.Backend;
import com.belravex.store.manager.UserInfoManager;
import com.belravex.store.network.Api;
import com.belravex.store.network.LoadData;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import kotlin.Pair;

import static org.robolectric.Shadows.shadowOf;

/** Test helper for the store tests: logs an account in and loads its store through the app's own requests. */
public final class StoreLogin {
    private StoreLogin() {
    }

    public static void as(String account) {
        Backend.server();
        UserInfoManager.INSTANCE.setUser(null);
        UserInfoManager.INSTANCE.setVStore(null);
        UserInfoManager.INSTANCE.setStore(null);
        new LoadData<>(Api.Login)._refreshDataWithExtra(r -> UserInfoManager.INSTANCE.setUser((com.belravex.store.entity.user.UserEntity) r.getData()),
                new Pair<>("username", account), new Pair<>("password", "123456"));
        Backend.waitFor(UserInfoManager.INSTANCE::isLogin);
        new LoadData<>(Api.StoreInfo)._refreshDataWithExtra(r -> UserInfoManager.INSTANCE.setVStore((com.belravex.store.entity.store.StoreInfoEntity) r.getData()));
        new LoadData<>(Api.VInfo)._refreshDataWithExtra(r -> UserInfoManager.INSTANCE.setStore((com.belravex.store.entity.store.VdianInfoEntity) r.getData()));
        Backend.waitFor(() -> UserInfoManager.INSTANCE.getVStore() != null && UserInfoManager.INSTANCE.getStore() != null);
    }


    /** The first list row (direct child of the list) showing the text. */
    public static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Backend.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row with " + text + " in\n" + Backend.texts(list));
    }
}
