/*
 * Binds a list of gateways to RecyclerView rows, highlighting the one whose serial number matches
 * the gateway cached in UserHomeCache and showing its name, serial and, when set, its signal. Row
 * taps and taps on the child-gateway icon go to two Rx emitters that callers get through
 * clickListener and clickChildGateway. Tapping the already highlighted row instead finishes the
 * hosting activity. Signals arrive through setGateWaySignal, which only updates the item, so a row
 * shows its signal after its next bind.
 */
package com.belnovio.smarthome.module.gateway

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.adapter.RefreshAdapter
import com.belnovio.smarthome.bean.gateway.GatewayResult
import com.belnovio.smarthome.bean.gateway.GatewaySignal
import com.belnovio.smarthome.cache.UserHomeCache

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class GatewayAdapter(list: ArrayList<GatewayResult>,activity: Activity) : RefreshAdapter<GatewayResult>(list) {
     var activitySwith: Activity = activity
    /**
     * Each emitter is captured when its Observable is subscribed, and a later subscription
     * replaces it. Clicks made before any subscription are dropped by the safe call.
     */
    private var clickObservableEmitter:ObservableEmitter<Int>? = null
    private var clickChildGatewayEmitter:ObservableEmitter<Int>? = null
    override var setNullDateLayout: Int? = R.layout.adapter_list_null
    /**
     * Index of the row that matches the cached gateway, recomputed on each bind. It starts at -1,
     * so no row is highlighted until some row's sn matches.
     */
    var seleted = -1
    fun clickListener(): Observable<Int> = Observable.create<Int> { clickObservableEmitter = it }
    fun clickChildGateway(): Observable<Int> = Observable.create<Int> { clickChildGatewayEmitter = it }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        return GateWayViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.adapter_gateway_item,parent,false))
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is GateWayViewHolder){
            holder.setLayout(position)
        }
    }

    override fun setMyEmptyLayout(itemView: View) {

    }

    /**
     * Stores the signal on the item without notifying the adapter, so the row shows it only on its
     * next bind.
     */
    fun setGateWaySignal(signal: GatewaySignal, position: Int){
        val gateway = list!!.get(position)
        gateway.signal = signal
    }

    companion object {

        /**
         * Rows with these type codes show the child-gateway icon.
         */
        const val VILLA_GATEWAY_TYPE = "4"
        const val MULTIFUNCTION_GATEWAY_TYPE = "5"
        const val A64_GATEWAY_TYPE = "6"
        const val SUPER_MAIN_GATEWAY_TYPE = "12"
    }

   inner class GateWayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
       fun setLayout(position: Int){
              val gateway = list!!.get(position)
           // Scans the whole list on each bind, so every row can tell whether it is the match, not
           // only the matching row.
           for (index in 0..list!!.size-1){
               if (list!![index].sn == UserHomeCache.gatewayInfo?.sn_number){
                   seleted = index
                   break
               }
           }
           setChooseState(seleted == position)
           if (gateway.signal!=null){
               itemView?.findViewById<TextView>(R.id.vGateWaySignal)!!.visibility = View.VISIBLE
               // Shows the raw value plus 6. For example, a value of 10 is displayed as 16. The
               // value must be non-null and convertible to Int.
               itemView?.findViewById<TextView>(R.id.vGateWaySignal)!!.text = itemView.context.getString(R.string.gateway_signal_value,(gateway.signal?.value!!.toInt()+6).toString())
           }else{
               itemView?.findViewById<TextView>(R.id.vGateWaySignal)!!.visibility = View.GONE
           }
           when(gateway.type){
               // 多功能网关, a64
               VILLA_GATEWAY_TYPE, MULTIFUNCTION_GATEWAY_TYPE,SUPER_MAIN_GATEWAY_TYPE,A64_GATEWAY_TYPE ->{
               itemView.findViewById<ImageView>(R.id.childGateway)!!.visibility = View.VISIBLE
               }

               else -> {
                   itemView?.findViewById<ImageView>(R.id.childGateway)!!.visibility = View.GONE
               }
           }
           itemView?.findViewById<TextView>(R.id.vName)!!.text = gateway.gwName
           itemView?.findViewById<TextView>(R.id.vSnNum)!!.text = "网关号：${gateway.sn}"
           // Tapping the highlighted row closes the activity, and any other row reports its
           // position to the click subscriber.
           itemView?.setOnClickListener {
               if (seleted == position){
                   activitySwith.finish()
               }else{
                   clickObservableEmitter?.onNext(position)
               }
           }
           itemView?.findViewById<ImageView>(R.id.childGateway)!!.setOnClickListener {
               clickChildGatewayEmitter?.onNext(position)
           }
       }


       private fun setChooseState(isChoose: Boolean){
           itemView.findViewById<ImageView>(R.id.vImg).setImageResource(if (isChoose)R.drawable.gateway_choice_logo else R.drawable.gateway_unselected_logo)
           itemView.findViewById<RelativeLayout>(R.id.vBackground).visibility = if (isChoose)View.VISIBLE else View.GONE
           // The child icon's drawable also follows selection, while its visibility follows the
           // gateway type.
           itemView.findViewById<ImageView>(R.id.childGateway).setImageResource(if (isChoose) R.drawable.equipement_humansensing_logo_1 else R.drawable.equipement_humansensing_logo_0)
       }

       /**
        * Fires the row listener set in setLayout, so it has effect only after the holder is bound.
        */
       fun click(){
           itemView.performClick()
       }
    }


}
