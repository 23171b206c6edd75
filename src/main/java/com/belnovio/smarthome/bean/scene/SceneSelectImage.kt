package com.belnovio.smarthome.bean.scene

/**
 * 情景图标选择项：imageName 为 R.array.scene_select_img 里的图片名，isSelect 为是否选中
 */
class SceneSelectImage {
    var imageName: String = ""
    var isSelect: Boolean = false
}
