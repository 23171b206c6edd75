package com.belnovio.smarthome.support

import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver

/**
 * The texts of a list's rows, or none while the list is being laid out anew, for waits on a list
 * that changes.
 */
fun rowTexts(list: RecyclerView, id: Int): List<String> = runCatching { ScreenDriver.texts(list, id) }.getOrDefault(emptyList())
