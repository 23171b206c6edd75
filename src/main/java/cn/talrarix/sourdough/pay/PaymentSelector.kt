/*
 * Lists Payment options with a tick on the chosen one. Each bound row shows its logo and title and
 * gets a click handler that sends the payment to the select() subscriber and moves the tick.
 * selectedItem and selectedYesView carry the choice across rows. select() must be subscribed
 * before the first row binds for its automatic click to be emitted.
 */
package cn.talrarix.sourdough.pay

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.talrarix.sourdough.R

import com.zhy.autolayout.utils.AutoUtils

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

import org.norvezo.kdroid.kadapter.HolderView
import org.norvezo.kdroid.kadapter.KAdapter
import org.norvezo.kdroid.kandy.etc.inflateLayout

class PaymentSelector(dataList: List<Payment>) : KAdapter<Payment>(dataList) {

    private var selectObservable: ObservableEmitter<Payment>? = null

    private var selectedItem = first()
        private set

    override fun createView(container: ViewGroup, position: Int): HolderView<Payment> {
        val itemView = container.inflateLayout(R.layout.item_payment, false)

        AutoUtils.auto(itemView)

        return object : HolderView<Payment>(itemView) {

            override fun convert(data: Payment, position: Int) {
                val yesView = itemView.findViewById<ImageView>(R.id.vYes)
                // This is true until some bound row has shown a tick.
                val firstBind = selectedYesView == null
                yesView.visibility = if (data == selectedItem) View.VISIBLE else View.GONE
                if (data == selectedItem) selectedYesView = yesView

                itemView.findViewById<ImageView>(R.id.vLogo).setImageResource(data.logoRes)
                itemView.findViewById<TextView>(R.id.vTitle).text = data.title

                // The handler hides the previous tick through selectedYesView before showing this
                // row's, so at most one bound row shows a tick.
                setOnClickListener {
                    selectObservable?.onNext(data)
                    selectedYesView?.visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.vYes).visibility = View.VISIBLE
                    selectedYesView = itemView.findViewById<ImageView>(R.id.vYes)
                    selectedItem = data
                }
                // Position 0 clicks itself when bound before any tick is shown, which emits it to the select()
                // subscriber and moves the tick to it.
                if (position == 0 && firstBind) performClick()
            }
        }
    }

    private var selectedYesView: View? = null

    /**
     * 订阅选择的支付方式
     */
    fun select(): Observable<Payment> {
        // Only the latest subscriber's emitter is kept: a later subscription replaces it, and
        // clicks made before any subscription are not emitted.
        return Observable.create { selectObservable = it }
    }

    fun getSelectedItem() = selectedItem
}
