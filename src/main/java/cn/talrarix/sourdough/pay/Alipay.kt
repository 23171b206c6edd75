/*
 * Alipay Payment: pay builds an Observable of Result on the io scheduler, delivers it on the main
 * thread, and maps it to its success flag, logging failures as JSON.
 */
package cn.talrarix.sourdough.pay

import android.app.Activity
import android.text.TextUtils

import cn.talrarix.sourdough.R
import cn.talrarix.sourdough.etc.ALog
import cn.talrarix.sourdough.http.Bean
import cn.talrarix.sourdough.http.toJson

import com.google.gson.annotations.SerializedName

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * @Description:    支付宝支付实现
 */
object Alipay : Payment {
    override val logoRes = R.drawable.icon_payment_alipay
    override val title = "支付宝"
    override fun pay(activity: Activity, orderInfo: String) = Observable.create<Result> {
    }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                if (!it.isSuccess) ALog.e("支付宝支付失败：${it.toJson()}")
                it.isSuccess
            }

    /**
     * Copies resultStatus, result and memo out of the raw map; the SerializedName keys set their
     * names in the logged JSON.
     */
    class Result(rawResult: Map<String, String>
    ) : Bean() {

        @SerializedName("status")
        val status: String? = rawResult["resultStatus"]
        @SerializedName("result")
        val result: String? = rawResult["result"]
        @SerializedName("memo")
        val memo: String? = rawResult["memo"]

        /**
         * True only when status equals "9000"; a null status gives false.
         */
        val isSuccess
            get() = TextUtils.equals(status, "9000")
    }
}
