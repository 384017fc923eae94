// Stand-in for the unserved com.zhusx kotlin library: property delegates persisted in SharedPreferences, keyed by property name.
package com.zhusx.kotlin

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zhusx.core.ZsxApplicationManager
import java.lang.reflect.Type
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

private val prefs: SharedPreferences
    get() = ZsxApplicationManager.getApplication().getSharedPreferences("attrs", Context.MODE_PRIVATE)

class BooleanAttr : ReadWriteProperty<Any?, Boolean> {
    override fun getValue(thisRef: Any?, property: KProperty<*>) = prefs.getBoolean(property.name, false)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) =
        prefs.edit().putBoolean(property.name, value).apply()
}

class StringAttr(private val default: String) : ReadWriteProperty<Any?, String> {
    override fun getValue(thisRef: Any?, property: KProperty<*>) = prefs.getString(property.name, null) ?: default

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: String) =
        prefs.edit().putString(property.name, value).apply()
}

/**
 * Keeps the loaded value, so changes made to it last while the Application lives; it is stored
 * (as JSON via Gson) only on assignment, and null removes it.
 */
class ObjectAttr<T> internal constructor(private val type: Type) : ReadWriteProperty<Any?, T?> {
    constructor(clazz: Class<T>) : this(clazz as Type)

    private var app: Application? = null
    private var value: T? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        val a = ZsxApplicationManager.getApplication()
        if (app !== a) {
            app = a
            value = Gson().fromJson(prefs.getString(property.name, null), type)
        }
        return value
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        app = ZsxApplicationManager.getApplication()
        this.value = value
        prefs.edit().putString(property.name, value?.let { Gson().toJson(it) }).apply()
    }
}

class MapAttr : ReadWriteProperty<Any?, MutableMap<String, String>> {
    private val attr = ObjectAttr<MutableMap<String, String>>(object : TypeToken<HashMap<String, String>>() {}.type)

    override fun getValue(thisRef: Any?, property: KProperty<*>) =
        attr.getValue(thisRef, property) ?: HashMap<String, String>().also { attr.setValue(thisRef, property, it) }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: MutableMap<String, String>) =
        attr.setValue(thisRef, property, value)
}
