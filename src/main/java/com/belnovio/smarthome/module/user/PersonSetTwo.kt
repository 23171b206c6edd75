/*
 * Holds one settings item: its parent group id and its icon and title resources.
 */
package com.belnovio.smarthome.module.user

data class PersonSetTwo(val parentId:Int, val iconRes: Int, val titleRes: Int)
