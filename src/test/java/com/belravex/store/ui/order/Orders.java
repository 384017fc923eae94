package com.belravex.store.ui.order;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belravex.store.Backend;
import com.belravex.store.entity.user.UserEntity;
import com.belravex.store.manager.UserInfoManager;
import com.belravex.store.network.Api;
import com.belravex.store.network.LoadData;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.function.BooleanSupplier;

import kotlin.Pair;

import static org.robolectric.Shadows.shadowOf;

/** Test helper for the order screens: logs in through the app's own request and gives each test its own copy of a seed order or bill. */
final class Orders {
    private Orders() {
    }



    private static int copies;

    /** Copies a record of a server collection under a new key value, made the newest (later copies newer still) so lists show it first. */
    static JsonObject copy(String collection, String key, String from, String to) {
        for (JsonElement e : Backend.server().state().getAsJsonArray(collection)) {
            JsonObject x = e.getAsJsonObject();
            if (x.get(key).getAsString().equals(from)) {
                JsonObject c = x.deepCopy();
                c.addProperty(key, to);
                c.addProperty("createTime", LocalDateTime.now().plusSeconds(++copies).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                Backend.server().state().getAsJsonArray(collection).add(c);
                return c;
            }
        }
        throw new AssertionError(from);
    }

    /** A small picture file, as the photo picker hands over. */
    static String photo() {
        try {
            File f = File.createTempFile("photo", ".png");
            Files.write(f.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
            return f.getPath();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The first laid-out row of a list that shows the text. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Backend.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    static JsonObject last(String collection) {
        JsonArray all = Backend.server().state().getAsJsonArray(collection);
        return all.get(all.size() - 1).getAsJsonObject();
    }

    static JsonObject find(String collection, String key, String value) {
        for (JsonElement e : Backend.server().state().getAsJsonArray(collection)) {
            if (e.getAsJsonObject().has(key) && e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }
}
