/*
 * Scene payload for Gson pairing one base ScenListBean under scen_base with an ArrayList of step
 * ScenListBeans under scen_mx_list.
 */
package com.belnovio.smarthome.bean.scene

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class SceneCommit (
        // 基本的
        @SerializedName("scen_base") val sceneBase: SceneListResult.ScenListBean,
        // 步骤
        @SerializedName("scen_mx_list") val stepList: ArrayList<StepResult.ScenListBean>
)
