/*
 * Supplies WeChat as a Payment option, with its logo drawable and title. It also defines
 * OrderInfo, a Bean whose fields map through Gson @SerializedName to the lowercase keys appid,
 * noncestr, package, partnerid, prepayid, timestamp and sign. OrderInfo.mock builds a signed
 * sample order from fixed values and the current time.
 */
package cn.talrarix.sourdough.pay

import android.app.Activity

import cn.talrarix.sourdough.R
import cn.talrarix.sourdough.coder.MD5
import cn.talrarix.sourdough.etc.ALog
import cn.talrarix.sourdough.http.Bean

import com.google.gson.annotations.SerializedName

import io.reactivex.Observable

object WeChatPay : Payment {

  override val logoRes: Int = R.drawable.icon_payment_we_chat

  override fun pay(activity: Activity, orderInfo: String): Observable<Boolean> {
    return Observable.create {

    }
  }

  override val title = "微信支付"

  data class OrderInfo(
    @SerializedName("appid")
    val appId: String,
    @SerializedName("noncestr")
    val nonceStr: String,
    @SerializedName("package")
    val packageValue: String,
    @SerializedName("partnerid")
    val partnerId: String,
    @SerializedName("prepayid")
    val prepayId: String,
    @SerializedName("timestamp")
    val timeStamp: Long,
    @SerializedName("sign")
    val sign: String
  ) : Bean() {
    companion object {

      fun mock(): OrderInfo {
        // Converts milliseconds to whole seconds, so 1495369125999 becomes 1495369125; the same
        // value goes into both the signed string and the timeStamp field.
        val timeStamp = System.currentTimeMillis() / 1000

        val temp = "appid=YOUR_WECHAT_APP_ID&noncestr=Elx056JiPglRFsTW&package=Sign=WXPay&partnerid=YOUR_PARTNER_ID&prepayid=wx2017052120184512cce53bda0092909885&timestamp=$timeStamp&key=YOUR_API_KEY"
        // The signed string lists the fields as key=value in alphabetical key order, joined by &,
        // with key= last; if a field in the returned OrderInfo is changed without editing this
        // string to match, sign no longer matches the order.
        val sign = MD5.encrypt(temp).toUpperCase()

        ALog.e("timeStamp=$timeStamp\nsign=$sign")

        return OrderInfo(
          appId = "YOUR_WECHAT_APP_ID",
          nonceStr = "Elx056JiPglRFsTW",
          prepayId = "wx2017052120184512cce53bda0092909885",
          packageValue = "Sign=WXPay",
          partnerId = "YOUR_PARTNER_ID",
          timeStamp = timeStamp, sign = sign)
      }
    }
  }

  fun initialize(appId: String) {

  }
}
