/*
 * Lets the user edit a set of devices: pick one from a horizontal strip, then change its name,
 * room, icon and hidden flag, run an over-the-air update or a diagnosis, or delete it.
 * `refreshData` swaps `currentDev` whenever the strip reports a selection. Edits are written
 * straight into the shared `LocalDevInfo` beans of `devList`, so a single commit sends every
 * device's changes at once. Delete and diagnose go through RxJava calls whose results come back on
 * the main thread, and every exit path goes through `finish`, which reports `RESULT_OK` to the
 * caller.
 */
package com.belnovio.smarthome.module.set.system.devmanager

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import cn.talrarix.sourdough.context.startForResult

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.dialog.ConfirmDialog
import com.belnovio.smarthome.base.dialog.openEditTextDialog
import com.belnovio.smarthome.bean.device.DevModifyInfo
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.bean.room.RoomListResult
import com.belnovio.smarthome.cache.QuickDeviceCache
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.module.device.info.DeviceEnum
import com.belnovio.smarthome.module.room.ChooseRoomActivity
import com.belnovio.smarthome.socketapi.ErrorCode
import com.belnovio.smarthome.socketapi.cmd.DeviceCmdApi
import com.belnovio.smarthome.socketapi.cmd.mode.base.DiagnoseInfo
import com.belnovio.smarthome.socketapi.devlist.DevListApi
import com.belnovio.smarthome.socketapi.infrared.InfraredApi
import com.belnovio.smarthome.socketapi.room.RoomApi
import com.belnovio.smarthome.utils.ConstantUtils
import com.belnovio.smarthome.wifisocket.updata.WifiOtaUpdataActivity

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_device_modify.*

import org.norvezo.kdroid.kandy.etc.toast

import rx_activity_result2.Result

class DevModifyActivity : BaseActivity() {

    companion object {
        const val DEVICE_LIST = "device_list"
        const val DEVICE_POSITION = "device_position"
        const val INTENT_HIDE_DELETE = "intent_hide_delete"

        /**
         * Casts `context` to `Activity`, so it must be called from an activity. The list is passed
         * as a serializable extra and read back by `devList`.
         */
        fun start(
            context: Context,
            list: ArrayList<LocalDevInfo>,
            devPosition: Int,
            hideDelete: Boolean = false
        ): Observable<Result<Activity>> = DevModifyActivity::class.startForResult(context as Activity) {
            putExtra(DEVICE_LIST, list)
            putExtra(DEVICE_POSITION, devPosition)
            putExtra(INTENT_HIDE_DELETE, hideDelete)
        }

    }

    /**
     * Read lazily from the intent on first access. The screen edits these beans in place, and the
     * commit sends this same list.
     */
    val devList by lazy { intent.getSerializableExtra(DEVICE_LIST) as ArrayList<LocalDevInfo> }
    
    /**
     * Defaults to 0 when the extra is absent. `onCreate` uses it as an index into `devList`.
     */
    private val devPosition by lazy { intent.getIntExtra(DEVICE_POSITION, 0) }

    /**
     * Stays null only when `devList` is empty. Most handlers dereference it with `!!`.
     */
    private var currentDev: LocalDevInfo? = null
    
    /**
     * A local toggle that is not read from the device. It starts false, so the first click on a
     * device button sends "on".
     */
    var defOpenState = false
    
    /**
     * Starts empty and is filled by `refreshIconData` once a device's type is known.
     */
    internal val iconAdapter = DeviceIconAdapter(arrayListOf())
    
    /**
     * Built lazily, on the first tap of the delete button.
     */
    private val confirmDialog by lazy { 
        ConfirmDialog(this,getString(R.string.whether_delete_device)) 
        {
            // For this type, a key-name delete is fired first, and its result is ignored.
            if (currentDev!!.devListBean.dev_type == DeviceEnum.SIMPLE_INFRARED.id) {
                InfraredApi.delKeyName(currentDev!!.devListBean.dev_id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {}
            }
            // First attempt, with the last argument false. A `CodeException` hands its message to
            // `deleteBind`, which asks again. Any other error is dropped.
            DevListApi.deleteDevice(
                currentDev!!.devListBean.dev_type,
                currentDev!!.devListBean.dev_id,
                currentDev!!.devListBean.mac,false
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        deleteSuccess()
                    }, { throwable ->
                        if (throwable is ErrorCode.CodeException){
                            deleteBind(throwable.msg)
                        }
                    }
                )
        }
    }
    /**
     * Null until the first room fetch finishes. It is then reused for every device in the strip.
     */
    var roomList : ArrayList<RoomListResult.RoomListBean>? = null
    var deviceDisposable :Disposable? = null
    /**
     * Set to true once a diagnosis result arrives, so the timeout tick knows not to report an
     * error.
     */
    var timeoutFlag = false
    var hideDelete = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_modify)
        hideDelete = intent.getBooleanExtra(INTENT_HIDE_DELETE,false)
        if (devList.isNotEmpty()) {
            // Only fills `currentDev` when the list is non-empty.
            currentDev = devList[devPosition]
        }
        initialize()
    }

    private fun initialize(){
        vDelete.visibility = if(hideDelete) View.GONE else View.VISIBLE
        val adapter = DevButtonAdapter(devList)
        vDevList.apply {
            layoutManager = LinearLayoutManager(vDevList.context).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
            this.adapter = adapter
        }
        // Posted so the strip has laid out its children before the child at `devPosition` is
        // looked up. The simulated click leads to `refreshData` for the starting device.
        vDevList.post {
            vDevList.getChildAt(devPosition)?.let {
                if(vDevList.getChildViewHolder(it) is DevButtonAdapter.DevButtonViewHolder){
                    /*第一次进入 触发点击第一个*/
                    (vDevList.getChildViewHolder(it) as DevButtonAdapter.DevButtonViewHolder).clickFirstItem()
                }
            }
        }
        vConceal.setOnClickListener {
            // Devices whose type group is "02" can't be hidden; a toast says so instead.
            if (DeviceEnum.getDeviceType1(currentDev!!.devListBean.dev_type) == "02") {
                Toast.makeText(this, R.string.security_alarm_not_hide, Toast.LENGTH_SHORT).show()
            } else {
                // Flips the string flag. For example, "1" gives `isHide` false and the flag
                // becomes "0"; any other value becomes "1". The icon is updated to match.
                val isHide = currentDev!!.devListBean.is_hide != "1"
                currentDev!!.devListBean.is_hide = if (isHide) "1" else "0" 
                setIsHide(isHide)
            }
        }
        vDelete.setOnClickListener {
            confirmDialog.dialog.show()
        }
        adapter.clickItem()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
             .doOnNext { 
                // Flips on every click, whichever device was clicked. The on/off command is sent
                // only for type groups "01" and "04".
                defOpenState = !defOpenState
                if (DeviceEnum.getDeviceType1(currentDev!!.devListBean.dev_type) == "01" || DeviceEnum.getDeviceType1(currentDev!!.devListBean.dev_type) == "04"){
                    DeviceCmdApi.cmdOn_off(currentDev!!.devListBean.dev_id,currentDev!!.devListBean.dev_type,defOpenState).subscribe()
                 }
            }
             .subscribe()
        adapter.selectItem()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext{
                // A selection in the strip makes that device current and reloads its room, name,
                // hidden icon and icon grid.
                refreshData(it)
            }
            .subscribe()
        adapter.clickLongItem()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
            // A long press opens an extra dialog only for dimming lights. For other types it does
            // nothing.
            if (devList[it].devListBean.dev_type == DeviceEnum.DIMMING_LIGHT.id)
            {
                val dialog = DimmingCheckDialog(this, devList[it])
                dialog.showDialog()
            }
        }
        vDevIconList.apply {
            layoutManager = GridLayoutManager(vDevIconList.context, 4)
            this.adapter = iconAdapter
        }
        vCommit.setOnClickListener {
            // Only the visible name of the current device is checked. Other devices in the list
            // are sent as they are.
            if (TextUtils.isEmpty(vDevName.text.toString().trim())){
                showToast(R.string.device_not_null)
                return@setOnClickListener
            }
            // Sends the whole `devList`, so every device edited on this screen is saved in one
            // call. An error is ignored and the screen stays open.
            DevListApi.modifyDevice(devList)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    editDevSuccess(it)
                    UserHomeCache.localDev = null
                    // Resets the version before dropping the cached list.
                    UserHomeCache.devList?.dev_ver ="0"
                    UserHomeCache.devList = null
                    // Passes the edited list to whoever holds the emitter, if anyone does.
                    DeviceOprationListener.editDevObservableEmitter?.onNext(devList)
                    finish()
                }, {})
        }
        layoutModifyRoom.setOnClickListener{
            // The room chooser needs the room list, which exists only after the first
            // `refreshData` fetch.
            if(roomList==null || roomList?.size == 0){
                toast("还没有添加房间")
                return@setOnClickListener
            }
            ChooseRoomActivity.start(this,roomList!!).subscribe {
                if (it != null) {
                    // The chooser returns the picked room under "key_room_item" only with
                    // `RESULT_FIRST_USER`. Any other result leaves the room unchanged.
                    if (it.resultCode() == Activity.RESULT_FIRST_USER){
                        val item = it.data().getSerializableExtra("key_room_item") as RoomListResult.RoomListBean
                        vRoomName.text = item.room_name
                        currentDev!!.devListBean.room_id = item.room_id
                    }

                }
            }

        }

        iconAdapter.clickItem()
            .subscribe {
                // Stores the chosen icon on the current device and redraws the strip so its button
                // shows the new picture.
                currentDev!!.devListBean.pic = it
                adapter.notifyDataSetChanged()
            }

        layoutName.setOnClickListener {
            // The dialog is pre-filled with the current name, and its callback updates both the
            // label and the bean.
            openEditTextDialog(this, currentDev!!.devListBean.dev_name){
                vDevName.text = it
                currentDev!!.devListBean.dev_name = it
            }
        }
        layout_device_update.setOnClickListener {
            currentDev?.devListBean?.dev_id?.let {
                // Starts only when a device id exists, and always passes the Zigbee device kind.
                WifiOtaUpdataActivity.startActivity(this,it,ConstantUtils.DEVICE_ZIGBEE)
            }
        }

        layout_device_diagnose.setOnClickListener {
            val type = currentDev?.devListBean?.dev_type
            // Diagnosis is offered only for these four device types.
            if(type == DeviceEnum.GAS_INSPECTION.id || type == DeviceEnum.SWITCH_CURTAINS.id || type == DeviceEnum.DIMMING_LIGHT.id || type == DeviceEnum.WALL_SWITCH.id) {
                currentDev?.devListBean?.mac?.let {
                    showDiagnoseDialog(R.string.device_diagnose_star)
                    timeoutFlag = false
                    // Starts the timer before the request goes out. If no result arrives by the
                    // first tick, the error dialog is shown.
                    diagnoseTimeout()
                    DevListApi.diagniseDevice(it)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {}
                    // Listens for the diagnosis reply separately from the request. The first
                    // non-null reply marks success, shows it if the mac matches, and stops the
                    // timer.
                    DevListApi.getDiagniseDevice()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe{
                            if(it != null){
                                timeoutFlag = true
                                it.data?.let {
                                    checkDeviceMac(it)
                                }
                                devDisepose()
                            }
                        }
                }
            } else{
                showToast(R.string.device_no_diagnose)
            }
        }
    }

    /**
     * 超时
     * */
    internal fun diagnoseTimeout(){
        // The null check means repeated taps don't stack timers. `devDisepose` clears the field so
        // the next diagnosis can start a new one.
        if(deviceDisposable == null){
            // The first tick comes after 5 s and later ones every 10 s. In practice the first tick
            // decides, because a failed check disposes the timer.
            deviceDisposable = Flowable.interval(5, 10, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if(!timeoutFlag){
                        showEndDiagnoseDialogError()
                        devDisepose()
                    }
                }
        }
    }

    internal fun checkDeviceMac(diagnoseInfo: DiagnoseInfo){
        // Shows the result only when the reply's mac is the current device's. Otherwise the reply
        // is dropped silently.
        if(currentDev?.devListBean?.mac == diagnoseInfo.info?.mac){
            currentDev?.devListBean?.dev_type?.let {
                showEndDiagnoseDialog(it,diagnoseInfo.info!!,true)
            }
        }
    }

    /**
     * Safe to call repeatedly. It also nulls the field, which re-enables `diagnoseTimeout`.
     */
    internal fun devDisepose(){
        deviceDisposable?.let {
            it.dispose()
            deviceDisposable = null
        }
    }

    internal fun deleteSuccess() {
        // Resets the cached version to "0" and assigns the list back to the cache, then closes the
        // screen.
        val cachedList = UserHomeCache.devList
        cachedList?.dev_ver = "0"
        UserHomeCache.devList = cachedList
        finish()
    }

    /*！！！当前设备不可为空！！！*/
    private fun refreshData(pos: Int) {
        // `pos` comes from the strip adapter, so it indexes the same `devList`.
        currentDev = devList[pos]
        getRoomListToSetRoomName()
        vDevName.text = currentDev!!.devListBean.dev_name
        setIsHide(currentDev!!.devListBean.is_hide == "1")
        refreshIconData(currentDev!!.devListBean.dev_type)
    }

    private fun setIsHide(isHide: Boolean) {
        vConceal.setImageResource(if (isHide) R.drawable.alarm_open_logo else R.drawable.alarm_shut_logo)
    }

    private fun getRoomListToSetRoomName(){
        // Fetches rooms only once. Later selections reuse the stored list.
        if (roomList == null){
            RoomApi.getOriginalRoomList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    roomList  = it.room_list
                    setRoomName()
                }
        } else {
            setRoomName()
        }
    }

    private fun setRoomName(){
        var roomName = ""
        // Scans every room, so if ids repeat, the last match wins. With no match the label is left
        // empty.
        for (item in roomList!!){
            if (item.room_id == currentDev!!.devListBean.room_id){
                roomName = item.room_name
            }
        }
        vRoomName.text =roomName
    }

    private fun refreshIconData(devType: String) {
        DevListApi.getDevIcon(devType)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                iconAdapter.refreshList(it)
                // Posted so the grid has children before the current icon is looked up. The last
                // index whose picture equals the device's `pic` gets a simulated click; if none
                // matches, nothing is selected.
                vDevIconList.post {
                    var position = -1
                    it.forEachIndexed { index, pic ->
                        if (pic == currentDev!!.devListBean.pic) position = index
                    }
                    if (position != -1) {
                        // Looks up the laid-out child at that index, and skips it if no view
                        // exists there.
                        vDevIconList.getChildAt(position)?.let { child ->
                            if (vDevIconList.getChildViewHolder(child) is DeviceIconAdapter.DeviceIconViewHolder) {
                                (vDevIconList.getChildViewHolder(child) as DeviceIconAdapter.DeviceIconViewHolder).clickFirstItem()
                            }
                        }
                    }
                }
            }
    }

    internal fun deleteBind(msg :String) {
        // Waits 500 ms before showing the second dialog. It then builds a new dialog with the
        // server's message, whose confirm retries the delete with the last argument true.
        Observable.timer(500, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                ConfirmDialog(this, msg) {
                    DevListApi.deleteDevice(
                        currentDev!!.devListBean.dev_type,
                        currentDev!!.devListBean.dev_id,
                        currentDev!!.devListBean.mac,true
                    )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            deleteSuccess()
                        }, {})
                } .dialog.show()
            }
    }

    override fun finish() {
        // Every exit path, including back, commit and delete, reports `RESULT_OK` to the caller of
        // `start`.
        setResult(Activity.RESULT_OK)
        super.finish()
    }

    override fun onDestroy() {
        // Stops a running diagnosis timer so it can't show a dialog after the activity is gone.
        devDisepose()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back goes through `finish` so the result is set.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)

    }

    /**
     * 使用缓存数据
     * 更新设备名称、图标和隐藏状态
     */
    internal fun editDevSuccess(devInfo :ArrayList<DevModifyInfo>){
        // Runs on the io scheduler. It matches cached devices to the saved list by `dev_id`,
        // copies name, icon and hidden flag, and writes the whole list back.
        QuickDeviceCache.getCurrentList()
            .subscribeOn(Schedulers.io())
            .subscribe {
                it.forEach { it1 ->
                    devInfo.forEach {dev ->
                        if(it1.devListBean.dev_id == dev.dev_id){
                            it1.devListBean.dev_name = dev.dev_name
                            it1.devListBean.pic = dev.pic
                            it1.devListBean.is_hide =dev.is_hide
                        }
                    }
                }
                QuickDeviceCache.setCurrentList(it)
            }
    }

}
