package com.belnovio.smarthome.bean.infrared

import com.belnovio.smarthome.base.view.wavesidebarrecyclerview.SortModel

/**
 * 品牌选择  Bean
 */
class BrandTypeSortModel(var data: BrandTypeResult) : SortModel()
