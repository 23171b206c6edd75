package cn.talrarix.sourdough.cache.prefs

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

/**
 * A SharedPreferences file named [name]. Writes go to one editor and are kept only after
 * [commit]; reads see what was committed.
 */
class Preferences(context: Context, name: String) {
    private val prefs: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)
    private var editor: SharedPreferences.Editor? = null

    private fun edit(): SharedPreferences.Editor = editor ?: prefs.edit().also { editor = it }

    operator fun get(key: String): String = get(key, "")

    fun get(key: String, def: String): String = prefs.getString(key, def) ?: def

    fun get(key: String, def: Int): Int = prefs.getInt(key, def)

    fun get(key: String, def: Boolean): Boolean = prefs.getBoolean(key, def)

    operator fun set(key: String, value: String) {
        edit().putString(key, value)
    }

    operator fun set(key: String, value: Int) {
        edit().putInt(key, value)
    }

    operator fun set(key: String, value: Boolean) {
        edit().putBoolean(key, value)
    }

    fun clear() {
        edit().clear()
    }

    @SuppressLint("ApplySharedPref")
    fun commit() {
        editor?.commit()
        editor = null
    }
}
