/*
 * Shows a list of defense messages under a date title. The date string arrives in the MSG_DATA
 * extra and becomes the title. Every list published on LiveDataBus's message channel is appended
 * to the adapter, while this screen is at least started.
 */
package com.belnovio.smarthome.module.defense

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.base.view.TitleLayout
import com.belnovio.smarthome.utils.LiveDataBus

class DefenseMsgDetailActivity : BaseActivity(){
    companion object{
        const val MSG_DATA = "msg_data"
        /**
         * Callers use this so the date string is stored under MSG_DATA, which onCreate reads back.
         */
        fun startActivity(context: Context,data:String){
            DefenseMsgDetailActivity::class.start(context){
                val bundle = Bundle()
                bundle.putString(MSG_DATA,data)
                putExtras(bundle)
            }
        }
    }

    private val msgDetailAdapter by lazy {
        DefenseMsgDetailAdapter(ArrayList())
    }
    private var date = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_msg_detail)
        // Without the extra, date stays empty and the title is set to an empty string.
        if(intent.getStringExtra(MSG_DATA)!=null){
            date = intent.getStringExtra(MSG_DATA)!!
        }
        initliza()
    }

    private fun initliza(){
        val vMsgList = findViewById<RecyclerView>(R.id.vMsgList)
        vMsgList.adapter = msgDetailAdapter
        vMsgList.layoutManager = LinearLayoutManager(vMsgList.context)
        // LiveData hands over its current value when observation starts. Each delivery is added to
        // the rows already shown rather than replacing them.
        LiveDataBus.getMsgLiveData().observe(this, Observer {
            msgDetailAdapter.refreshListData(it)
        })
        findViewById<TitleLayout>(R.id.vDate_title).setTitle(date)

    }

}
