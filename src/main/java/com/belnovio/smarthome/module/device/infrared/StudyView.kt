/*
 * Pairs a key view with a flag saying whether it was studied.
 */
package com.belnovio.smarthome.module.device.infrared

import android.view.View

class StudyView(val view: View, var isStudy:Boolean)
