package cn.talrarix.sourdough.pay

import android.app.Activity

import io.reactivex.Observable

/**
 * @Description:     支付基类
 */
interface Payment {

    /**
     * 支付的Logo图标
     */
    val logoRes: Int

    /**
     * 支付的标题
     */
    val title: String

    /**
     * 支付
     */
    fun pay(activity: Activity, orderInfo: String): Observable<Boolean>
}
