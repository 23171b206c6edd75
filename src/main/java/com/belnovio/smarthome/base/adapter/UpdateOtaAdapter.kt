package com.belnovio.smarthome.base.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.bean.device.DeviceOtaBean

/**
 * 固件升级：每个待升级的设备类型一行，单选
 */
class UpdateOtaAdapter(private val context: Context, map: HashMap<String, ArrayList<DeviceOtaBean>>) :
    RecyclerView.Adapter<UpdateOtaAdapter.OtaViewHolder>() {

    private val keys = map.keys.toList()
    private val groups = map
    private var selected = -1

    /**
     * 选中的类型，未选时为 ""
     */
    fun getKey(): String = if (selected in keys.indices) keys[selected] else ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OtaViewHolder =
        OtaViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_update_ota_item, parent, false) as RadioButton)

    override fun onBindViewHolder(holder: OtaViewHolder, position: Int) {
        val beans = groups[keys[position]].orEmpty()
        val name = beans.firstOrNull()?.wl_name?.takeIf { it.isNotEmpty() } ?: keys[position]
        holder.button.text = "$name (${beans.size})"
        holder.button.isChecked = position == selected
        holder.button.setOnClickListener {
            selected = holder.bindingAdapterPosition
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = keys.size

    class OtaViewHolder(val button: RadioButton) : RecyclerView.ViewHolder(button)
}
