/*
 * Shows the rooms returned by RoomApi.getShieldRoomList, with a horizontal strip of floor names
 * taken from the current cloud room above them. Tapping a floor keeps only the rooms whose
 * room_info floorName matches that floor. Room picks and close requests go to whoever subscribed
 * through getChooseRoomObservable and getCloseFragmentObservable. A notification stream reloads
 * the list when a "black" or "room" event arrives. refreshData loads only once the view exists;
 * otherwise isRefresh lets onResume retry.
 */
package com.belnovio.smarthome.module.room

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.bean.room.RoomListResult
import com.belnovio.smarthome.cache.CloudRoomCache
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.module.main.MainFragment
import com.belnovio.smarthome.module.set.character.room.CloudRoom
import com.belnovio.smarthome.socketapi.notify.NotifyApi
import com.belnovio.smarthome.socketapi.room.RoomApi
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class RoomFragment :
    MainFragment() {
    companion object {
        @JvmStatic
        fun newInstance(): RoomFragment {
            return RoomFragment()
        }
    }
    override fun getLayoutResource(): Int = R.layout.fragment_room
    private var closeFragmentObservable: ObservableEmitter<Boolean>? = null
    var chooseRoomObservableEmitter: ObservableEmitter<RoomListResult.RoomListBean>? = null
    private val roomAdapter = RoomAdapter(arrayListOf())
    private val towerSimpleAdapter = TowerSimpleAdapter(arrayListOf())
    var isRefresh = false
    var roomList = arrayListOf<RoomListResult.RoomListBean>()
    var currentCloudRoom: CloudRoom? = null
    var positionIndex = 0
    private var notifyDisposable: Disposable? = null
    /**
     * isRefresh is set before the view check and is never reset, so once this has been called,
     * every later onResume reloads the list again.
     */
    override fun refreshData() {
        isRefresh = true
        if(!isAdded || view==null){
            return
        }
        initData()
    }

    override fun refreshBaseData() {

    }
    /**
     * Each subscription overwrites the stored emitter, so only the most recent subscriber of each
     * stream receives events.
     */
    fun getCloseFragmentObservable() = Observable.create<Boolean> { closeFragmentObservable = it }
    fun getChooseRoomObservable() = Observable.create<RoomListResult.RoomListBean> { chooseRoomObservableEmitter = it }

    override fun onCreateView(view: View) {
        super.onCreateView(view)
        initlize(view)
        // Both the room area and the return icon only emit true on the close stream; nothing
        // happens if no one has subscribed.
        view.findViewById<LinearLayout>(R.id.vRoom).setOnClickListener {
            closeFragmentObservable?.onNext(true)
        }
        view.findViewById<ImageView>(R.id.vReturn).setOnClickListener {
            closeFragmentObservable?.onNext(true)
        }
    }

    override fun onResume() {
        super.onResume()
        if(isRefresh){
            refreshData()
        }
        // The cloud room is re-read on every resume, so the floor strip follows the cached value.
        // The room list is left as it was until a floor click refilters it.
        CloudRoomCache.getCurrentCloudRoom()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                currentCloudRoom = it
                towerSimpleAdapter.refreshList(it.floor_info)
            }
            .subscribe()
    }

    override fun onDestroyView() {
        notifyDisposable?.dispose()
        notifyDisposable = null
        super.onDestroyView()
    }

    private fun initlize(view: View) {
        view.findViewById<RecyclerView>(R.id.vList).also {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = roomAdapter
            roomAdapter.getItemClickObservable().subscribe {
                chooseRoomObservableEmitter?.onNext(it)
                // After the chosen room is forwarded, clicking vRoom reuses its listener to also
                // request closing.
                view.findViewById<LinearLayout>(R.id.vRoom).performClick()
            }
        }
        view.findViewById<RecyclerView>(R.id.vTowerList).also{
            val towerListLayoutManager = LinearLayoutManager(it.context)
            towerListLayoutManager.orientation = RecyclerView.HORIZONTAL
            it.layoutManager = towerListLayoutManager
            it.adapter = towerSimpleAdapter
            // The floor index is stored in positionIndex so that onHiddenChanged can reapply the
            // same filter later.
            towerSimpleAdapter.towerClick()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe{
                    positionIndex = it
                    refreshView(it)
                }

        }
        notifyDisposable = NotifyApi.notify_2().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe{
                // Notifications that carry an error are ignored.
                if(it.e != null){
                    return@subscribe
                }
                it.data?.run {
                    // For "black", the cached shieldList is cleared before reloading. For "room",
                    // the cached room_ver is set to the event's ver before reloading.
                    if(type == "black"){
                        UserHomeCache.shieldList = null
                        initData()
                    }else {
                        if (type == "room") {
                            UserHomeCache.gatewayInfo?.let { gatewayInfo ->
                                gatewayInfo.data_ver.room_ver = ver
                            }
                            initData()

                        }
                    }
                }

            }
    }

    /**
     * The list is replaced with the full, unfiltered result; the floor filter comes back only when
     * refreshView runs again.
     */
    private fun initData(){
        RoomApi.getShieldRoomList()
            .subscribe{
                roomList = it
                roomAdapter.refreshList(roomList)
            }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if(! hidden){
            // When the fragment becomes visible again, the filter for the last chosen floor index
            // is reapplied.
            refreshView(positionIndex)
        }
    }

    // Shows only the rooms that belong to the floor at the given position
    private fun refreshView(position: Int) {
        currentCloudRoom?.run {
            if(floor_info!=null&&floor_info.size>0){
                // position must be a valid index into floor_info. For example, with floor_info
                // ["1F","2F"] and position 1, choose is "2F", and only the keys of room_info
                // entries whose floorName is "2F" are collected.
                val choose = floor_info[position]
                val roomIds = arrayListOf<String>()
                room_info.entries.forEach{
                    if(it.value.floorName == choose){
                        roomIds.add(it.key)
                    }
                }
                // This keeps the roomList entries whose room_id is one of the collected keys. The
                // cast relies on filter returning an ArrayList.
                roomList.filter { roomIds.any { roomId -> it.room_id == roomId } }
                    .also {
                        roomAdapter.refreshList(it as ArrayList<RoomListResult.RoomListBean>)
                    }
            }
        }

    }

}
