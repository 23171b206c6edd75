package com.belnovio.smarthome.cache

import android.content.Context
import android.content.SharedPreferences

class User {
    var id = ""

    /**
     * The file name is id, a dot, then name, so each user gets separate preferences.
     */
    fun getPrefs(context: Context, name: String): SharedPreferences = context.getSharedPreferences("$id.$name", Context.MODE_PRIVATE)

    companion object {
        var current: User? = null
    }
}
