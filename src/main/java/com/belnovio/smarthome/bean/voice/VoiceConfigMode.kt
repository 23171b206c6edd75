/*
 * Describes one voice command and the device or scene it targets. A scene is detected from the
 * command's prefix, with a settable flag as the fallback.
 */
package com.belnovio.smarthome.bean.voice

import com.google.gson.annotations.SerializedName

class VoiceConfigMode(
        val voice_cmd: String,
        var dev_scen_id: String,
        @SerializedName("cmd_name")
        var cmdStr: String) {

    companion object {
        const val SCENE_TYPE = "03"
    }

    private var isScene = false
    var objName = ""

    fun isScene() : Boolean {
        // The length check needs at least three characters, so a bare "03" still falls back to the
        // flag.
        if(voice_cmd.isNotEmpty() && voice_cmd.length > 2){
            val type = voice_cmd.substring(0, 2)
            if(type == SCENE_TYPE)
                return true
        }
        return isScene
    }

    fun setScene(scene: Boolean) {
        isScene = scene
    }

}
