/*
 * Binds WifiUserBean entries into rows for the base RefreshAdapter. onCreateViewHolder inflates
 * the item layout, and onBindViewHolder delegates to UserViewHolder.setLayout. setLayout fills in
 * the avatar, name and level text, sets the arrow's visibility and installs a click handler.
 * Clicks reach the listener given to setItemClickListener only for member-level rows, and they
 * carry the bound position. setNullDateLayout hands the base class a separate layout for the empty
 * case.
 */
package com.belnovio.smarthome.wifisocket.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.adapter.RefreshAdapter
import com.belnovio.smarthome.base.view.CircleImageView
import com.belnovio.smarthome.wifisocket.bean.WifiUserListResult.WifiUserBean
import com.belnovio.smarthome.wifisocket.callback.UserItemClickCallBack
import com.belnovio.smarthome.wifisocket.wifidevlist.WIfiDevListApi

class AuthUserAdapter(list: ArrayList<WifiUserBean>): RefreshAdapter<WifiUserBean>(list) {

    /**
     * Stays null until setItemClickListener is called; clicks before then are dropped.
     */
    var listener: UserItemClickCallBack? = null

    override var setNullDateLayout: Int? = R.layout.adapter_member_null

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        // Asserts that the base class always passes a parent.
        val view = LayoutInflater.from(parent!!.context).inflate(R.layout.adapter_member_item, parent, false)
        return UserViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of any other type are left unbound.
        if(holder is UserViewHolder){
            holder.setLayout(position)
        }
    }

    /**
     * No binding is done for the empty layout.
     */
    override fun setMyEmptyLayout(itemView: View) { }

    fun setItemClickListener(listener: UserItemClickCallBack){
        this.listener = listener
    }

    inner class UserViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){

        fun setLayout(position:Int){
            // Reads the base class's list, so position must fall within it.
            val bean = list!!.get(position)
            itemView.apply {
                //加载头像
                Glide.with(context)
                        .load(bean.pic)
                        .into(findViewById<CircleImageView>(R.id.vAvatar))
                //设置用户名称
                findViewById<TextView>(R.id.vName).text = bean.user_name
                //用户信息其他时间都不显示
                findViewById<LinearLayout>(R.id.layoutTime).visibility = View.INVISIBLE
                //对用户等级做处理
                findViewById<TextView>(R.id.vLevel).text = WIfiDevListApi.getLevelName(bean.level)
                // Visibility is set in both branches because a recycled holder keeps the state
                // from its previous row.
                if(bean.level == WIfiDevListApi.LEVEL_MANAGER){ findViewById<ImageView>(R.id.vEnter).visibility = View.INVISIBLE }
                else {findViewById<ImageView>(R.id.vEnter).visibility = View.VISIBLE }

                //点击事件，只有等级为 "2" 的用户可点击
                setOnClickListener {
                    // Manager rows never forward clicks, which keeps them out of the delete
                    // dialog.
                    if(bean.level == WIfiDevListApi.LEVEL_MEMBER){
                        listener?.apply { listener!!.ItemClickCallBack(position) }
                    }
                }
            }


        }
    }

}
