/*
 * Shows the users who have access to one device and lets the viewer delete them. The device id
 * arrives as an intent extra. Each time the screen resumes, the user list is fetched from
 * WIfiDevListApi on an io thread and handed to the adapter on the main thread. Tapping a row opens
 * a confirmation dialog that sends that user's id to deleteUser and, on success, removes the row
 * locally. Every request goes into one CompositeDisposable, which is cleared in onDestroy.
 */
package com.belnovio.smarthome.wifisocket.activity

import android.content.Context
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.dialog.ConfirmDialog
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.wifisocket.adapter.AuthUserAdapter
import com.belnovio.smarthome.wifisocket.bean.WifiUserListResult
import com.belnovio.smarthome.wifisocket.bean.WifiUserListResult.WifiUserBean
import com.belnovio.smarthome.wifisocket.callback.UserItemClickCallBack
import com.belnovio.smarthome.wifisocket.wifidevlist.WIfiDevListApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class AuthManagerActivity: BaseActivity() {

    private val userAdapter = AuthUserAdapter(arrayListOf())
    private var deleteNotifyDialog: ConfirmDialog? = null
    /**
     * Local copy of the fetched users; adapter positions index straight into it, so it must stay
     * in the same order as the rows on screen.
     */
    var userList = arrayListOf<WifiUserBean>()
    /**
     * While null, both initData and the delete action skip their requests, because the apply
     * blocks do not run on null.
     */
    private var devId:String? = null
    private val disposables = CompositeDisposable()

    companion object{
        private val DEVICE_ID = "dev_id"
        // Stores the id under DEVICE_ID, the key that onCreate reads back.
        fun startActivity(context: Context, deviceId: String){
            start(AuthManagerActivity::class, context){
                putExtra(DEVICE_ID, deviceId)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth_manager)
        // Read here, before onResume, so initData already has the id on its first run.
        devId = intent.getStringExtra(DEVICE_ID)
        initialize()
    }

    override fun onResume() {
        super.onResume()
        // Fetching here rather than in onCreate requests the list again each time the screen
        // returns to the foreground.
        initData()
    }

    override fun onDestroy() {
        // Disposing the pending requests stops their callbacks from running after the activity is
        // gone.
        disposables.clear()
        super.onDestroy()
    }

    private fun initialize(){
        val recyclerView:RecyclerView = findViewById(R.id.vAuthList)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = userAdapter
        userAdapter.setItemClickListener(object : UserItemClickCallBack {
            override fun ItemClickCallBack(position: Int) {
                showDeleteNotifyDialog(position)
            }
        })
    }

    private fun initData(){
        devId?.apply {
            disposables.add(WIfiDevListApi.getDeviceUser(this)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Consumer<WifiUserListResult> {
                        override fun accept(t: WifiUserListResult) {
                            // onResume reloads the whole list, so drop the previous entries first
                            userList.clear()
                            userList.addAll(t.user_list)
                            userAdapter.refreshList(userList)
                        }
                    }, Consumer<Throwable> { }))
        }

    }

    private fun showDeleteNotifyDialog(item:Int){
        deleteNotifyDialog = ConfirmDialog(this, getString(R.string.delete_wifi_user)) {
            showWaitDialog()
            // The id is wrapped in a one-element list before serialising; a numeric user_id of 7
            // becomes the string [7].
            val list = arrayListOf<Any>()
            list.add(userList.get(item).user_id)
            val userId = Gson().toJson(list)
            devId?.apply {
                disposables.add(WIfiDevListApi.deleteUser(this, userId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Consumer<Any?> {
                            override fun accept(t: Any?) {
                                // Removes by the position captured when the row was tapped.
                                userList.removeAt(item)
                                userAdapter.refreshList(userList)
                                hideWaitDialog()
                                showToast(R.string.delete_wifi_device_ok)
                                deleteNotifyDialog?.dialog?.dismiss()
                            }
                        }, Consumer<Throwable> { hideWaitDialog() }))
            }

        }
        // Safe to assert non-null because the dialog was assigned just above.
        deleteNotifyDialog!!.dialog.show()
    }
}
