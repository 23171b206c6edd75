package com.belnovio.smarthome.base.view.wavesidebarrecyclerview

import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType

/**
 * @desc 汉字转拼音
 */
object PinyinUtils {

    private val format = HanyuPinyinOutputFormat().apply {
        caseType = HanyuPinyinCaseType.LOWERCASE
        toneType = HanyuPinyinToneType.WITHOUT_TONE
        vCharType = HanyuPinyinVCharType.WITH_V
    }

    /**
     * Each Chinese character becomes its (first) pinyin without tone, e.g. "格力" gives "geli";
     * any other character is kept as it is, e.g. "TCL" stays "TCL".
     */
    @JvmStatic
    fun getPingYin(inputString: String): String {
        val output = StringBuilder()
        for (c in inputString.trim()) {
            val pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format)
            output.append(pinyin?.firstOrNull() ?: c.toString())
        }
        return output.toString()
    }
}
