/*
 * Gson-mapped result with three string-to-string maps, one per defense mode: at home ("0101"),
 * away ("0102") and disarmed ("0103").
 */
package com.belnovio.smarthome.bean.denfense

import com.google.gson.annotations.SerializedName

import java.util.HashMap

data class DefenseModeSetResult(
    // 在家
    @SerializedName("0101")
    val atHome: HashMap<String, String>,
    // 离家
    @SerializedName("0102")
    val leaveHome: HashMap<String, String>,
    // 撤防
    @SerializedName("0103")
    val cancelDefense: HashMap<String, String>
)
