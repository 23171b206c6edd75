/*
 * A balance payment that succeeds at once: pay ignores the activity and order info and emits a
 * single true.
 */
package cn.talrarix.sourdough.pay

import android.app.Activity

import cn.talrarix.sourdough.R

import io.reactivex.Observable

/**
 * @Description:     账户余额支付
 */
object BalancePay : Payment {
    override val logoRes = R.drawable.icon_payment_balance
    override val title = "余额支付"

    override fun pay(activity: Activity, orderInfo: String): Observable<Boolean> = Observable.just(true)
}
