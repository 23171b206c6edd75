/*
 * Pairs a text with a flag that says whether it should be spoken.
 */
package com.belnovio.smarthome.bean.voice

class SpeakTextMode(var content: String, var isSpeak: Boolean)
