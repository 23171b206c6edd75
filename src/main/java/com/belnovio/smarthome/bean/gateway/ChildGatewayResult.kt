/*
 * Child gateway record that Gson fills by matching the snake_case JSON keys named in
 * SerializedName.
 */
package com.belnovio.smarthome.bean.gateway

import com.google.gson.annotations.SerializedName

/**
 * Only childName is a var, so it alone can change after parsing.
 */
data class ChildGatewayResult(
    @SerializedName("child_id")
    val childId: String,
    @SerializedName("mac_old")
    val macOld: String,
    @SerializedName("child_name")
    var childName: String,
    @SerializedName("is_online")
    val isOnline: String,
    @SerializedName("type")
    val type: String
)
