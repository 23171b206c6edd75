/*
 * Drives the personal tab: it shows the signed-in user's avatar, name and member level card,
 * builds a settings list whose sections depend on the cached gateway type and user level, and
 * opens the matching screen when an entry is picked. User details come from UserHomeCache, MyUser
 * or a UserApi.getInfo call, and member details arrive through LiveDataBus. Reloads are gated by
 * isRefresh, which turns true once refreshData has run, and by refreshNum, which allows one list
 * reload per view until onDestroyView clears it. An "auth" notification re-reads the user's level
 * and shows a dialog. For level 0 or any unlisted value, that dialog path also disconnects the
 * local socket, clears the cache and signals logout.
 */
package com.belnovio.smarthome.module.user.ui

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.trello.rxlifecycle3.android.FragmentEvent
import com.belnovio.smarthome.MainActivity
import com.belnovio.smarthome.R
import com.belnovio.smarthome.app.App
import com.belnovio.smarthome.base.dialog.ConfirmDialog
import com.belnovio.smarthome.base.socket.SocketApiManager
import com.belnovio.smarthome.base.view.BarPercentView
import com.belnovio.smarthome.base.view.CircleImageView
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.module.about.AboutActivity
import com.belnovio.smarthome.module.about.EggActivity
import com.belnovio.smarthome.module.about.FeedbackActivity
import com.belnovio.smarthome.module.box.AddElectricBoxActivity
import com.belnovio.smarthome.module.camera.add.CameraPromptActivity
import com.belnovio.smarthome.module.gateway.SwitchGatewayActivity
import com.belnovio.smarthome.module.gateway.config.GatewayConfigChooseActivity
import com.belnovio.smarthome.module.main.MainFragment
import com.belnovio.smarthome.module.message.MessageActivity
import com.belnovio.smarthome.module.scan.auto.AutoScanActivity
import com.belnovio.smarthome.module.set.character.quickdev.QuickDeviceActivity
import com.belnovio.smarthome.module.set.character.quickscene.QuickSceneActivity
import com.belnovio.smarthome.module.set.character.room.RoomManagerActivity
import com.belnovio.smarthome.module.set.system.bind.BindListActivity
import com.belnovio.smarthome.module.set.system.defense.DefenseManagerActivity
import com.belnovio.smarthome.module.set.system.devmanager.DevManagerActivity
import com.belnovio.smarthome.module.set.system.infrared.InfraredDevActivity
import com.belnovio.smarthome.module.set.system.member.MemberManagerActivity
import com.belnovio.smarthome.module.set.system.room.RoomSetActivity
import com.belnovio.smarthome.module.set.system.scene.SceneManagerActivity
import com.belnovio.smarthome.module.set.system.signal.SignalManagerActivity
import com.belnovio.smarthome.module.set.system.timing.TimingManagerActivity
import com.belnovio.smarthome.module.user.MyUser
import com.belnovio.smarthome.module.user.PerSetEnum
import com.belnovio.smarthome.module.user.PersonSetObservable
import com.belnovio.smarthome.module.user.WiFiPerSetEnum
import com.belnovio.smarthome.module.wifi.WIFIProductsActivity
import com.belnovio.smarthome.socketapi.notify.NotifyApi
import com.belnovio.smarthome.socketapi.user.UserApi
import com.belnovio.smarthome.utils.DateUtils
import com.belnovio.smarthome.utils.LiveDataBus

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.NumberFormat

import org.norvezo.kdroid.kandy.etc.toast

class PersonalFragment : MainFragment() {

    /**
     * Counts the list reloads done by onResume and onActivityResult. Only a value of 0 lets one
     * happen, and onDestroyView sets it back to 0, so each view gets at most one such reload.
     */
    var refreshNum: Int = 0
    /**
     * Stays false until refreshData runs once, and nothing here sets it back. While it is false,
     * onResume and onActivityResult reload nothing.
     */
    private var isRefresh = false
    /**
     * Holds the gateway level from the latest "auth" notification, parsed from the server's
     * string; -1 means none has arrived yet.
     */
    internal var level = -1

    private val layoutResource = R.layout.fragment_personal
    override fun getLayoutResource(): Int = layoutResource

    /**
     * Does nothing unless the fragment has a view and is attached, which is what makes the view!!
     * below hold.
     */
    override fun refreshBaseData() {
        if (view != null && isAdded) {
            refreshUserData(view!!)
        }
    }

    /**
     * Sets isRefresh even when there is no view, so later resumes still reload data although this
     * call did not.
     */
    override fun refreshData() {
        isRefresh = true
        if (view != null && isAdded) {
            refreshSnData(view!!)
        }
    }

    override fun onCreateView(view: View) {
        super.onCreateView(view)
        initUserInfo(view)

        //帮助
        view.findViewById<TextView>(R.id.vHelp).setOnClickListener {
            context?.toast(resources.getString(R.string.develop_wait))
        }
        //消息
        view.findViewById<ImageView>(R.id.vMessage).setOnClickListener {
            MessageActivity::class.start(view.context)
        }
        //彩蛋
        view.findViewById<TextView>(R.id.vEgg).setOnClickListener {
            EggActivity::class.start(view.context)
        }
        //关于
        view.findViewById<TextView>(R.id.vAbout).setOnClickListener {
            AboutActivity::class.start(context!!)
        }
        //反馈
        view.findViewById<TextView>(R.id.vFeedback).setOnClickListener {
            FeedbackActivity::class.start(context!!)
        }

        initSetList(view)
        refreshList()

        // Listens for server notifications until detach. Only one with no error and a data type of
        // "auth" triggers a fresh UserApi.getInfo for the current user. That user's level then
        // drives levelDialog and a list reload through refreshData.
        NotifyApi.notify_2().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DETACH))
                .subscribe {
                    if (it.e == null) {
                        if (null != it.data && it.data?.type == "auth") {
                            UserApi.getInfo(MyUser.getUid()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(bindUntilEvent(FragmentEvent.DETACH)).subscribe({
                                // The level arrives as text and is parsed base 10, e.g. "3"
                                // becomes 3, which levelDialog turns into the member title.
                                level = Integer.parseInt(it.level)
                                levelDialog(level)
                                refreshData()
                            }, {})
                        }
                    }
                }
    }



    /**
     * On each resume after refreshData has run, user data reloads only when App.identifyIsOk is
     * set, and the list reloads at most once per view. The member observer is registered again
     * each time. The view!! calls assume the fragment resumes with a view.
     */
    override fun onResume() {
        super.onResume()
        if (isRefresh) {
            if (App.identifyIsOk) {
                refreshUserData(view!!)
            }
            if (refreshNum == 0) {
                refreshNum += 1
                refreshSnData(view!!)
            }
            // This replaces the observer on every such resume.
            initMemberInfo()
        }
    }

    /**
     * Resetting the counter lets the next view created for this fragment do its one list reload
     * again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        refreshNum = 0
    }

    /**
     * Avatar and name both open UserModifyActivity with request code 1, using the same Intent.
     * onActivityResult handles the return without checking that code.
     */
    private fun initUserInfo(view: View) {
        val intent = Intent().apply { setClass(activity!!, UserModifyActivity::class.java) }
        view.findViewById<CircleImageView>(R.id.vAvatar).setOnClickListener {
            startActivityForResult(intent,1)
        }
        view.findViewById<TextView>(R.id.vUserName).setOnClickListener {
            startActivityForResult(intent,1)
        }
    }

    //会员标签
    private fun initMemberInfo() {
        // Removing first keeps a single observer. Observing with the fragment itself, not its view
        // lifecycle, ties delivery to the fragment's own start and stop.
        LiveDataBus.memberInfoMutableLiveData.removeObservers(this)
        LiveDataBus.memberInfoMutableLiveData.observe(this, Observer {result->
            val personalLayout = view!!.findViewById<View>(R.id.personalLayout)
            val hiView = personalLayout.findViewById<TextView>(R.id.vHi)
            // The greeting is the hi string plus DateUtils.getPeriod(), and it is set even when
            // the result carries no member_info.
            hiView.text = getString(R.string.hi)+ DateUtils.getPeriod()
            // A null result or null member_info leaves the level card as it was, apart from the
            // greeting.
            result?.member_info?.let {memberInfo ->
                personalLayout.findViewById<TextView>(R.id.vStart).text = memberInfo.levename
                personalLayout.findViewById<TextView>(R.id.vUpperLevel).text = memberInfo.promotion_name
                val intimacyView = personalLayout.findViewById<TextView>(R.id.vIntimacy)
                intimacyView.text = getString(R.string.intimacy) + memberInfo.points + "/" + memberInfo.max_points
                personalLayout.findViewById<TextView>(R.id.vTime).text = getString(R.string.time)+memberInfo.points+getString(R.string.day)
                // The card background is picked by matching the level name against localized
                // strings in getBackgroundImg.
                personalLayout.setBackgroundResource(getBackgroundImg(memberInfo.levename))

                //会员等级的点数最大值
                var maxPoints = memberInfo.max_points.toInt()
                //会员等级的点数最小值
                var minPoints = memberInfo.min_points.toInt()
                //当前用户有多少点数积分
                var curPoints = memberInfo.points.toInt()


                // Progress is measured within the current level's band. For example, min 100, max
                // 300 and points 150 give maxBettwen 200 and curBettwen 50. The intimacy text set
                // just below replaces the one above with "50/300".
                var maxBettwen = maxPoints-minPoints
                var curBettwen = curPoints-minPoints

                //显示当前用户点数积分
                intimacyView.text = getString(R.string.intimacy) + curBettwen + "/" + memberInfo.max_points

                //计算占比
                if (curBettwen > 0){
                    var numberFormat = NumberFormat.getInstance()
                    numberFormat.maximumFractionDigits=2
                    // The division is done on Ints before formatting. In the example, 50*100/200 =
                    // 25, which is formatted as "25" and parsed back to 25.0f for the bar.
                    val percent = numberFormat.format(curBettwen * 100 / maxBettwen )
                    personalLayout.findViewById<BarPercentView>(R.id.barPercentView).setPercentage(percent.toFloat())
                }else{
                    // Points at or below the band's minimum (curBettwen of 0 or less) show an
                    // empty bar.
                    personalLayout.findViewById<BarPercentView>(R.id.barPercentView).setPercentage(0f)
                }


            }
        })
    }

    /**
     * Compares the server's level name with the current locale's resource strings, so only an
     * exact text match changes the result. Any other name, including an empty one, keeps the
     * bronze background.
     */
    private fun getBackgroundImg(level: String):Int {
        var background = R.drawable.background_bronze
        when(level){
            getString(R.string.bronze)->  background = R.drawable.background_bronze
            getString(R.string.silver)-> background = R.drawable.background_silver
            getString(R.string.gold)->background = R.drawable.background_gold
            getString(R.string.platinum)-> background = R.drawable.background_platinum
            getString(R.string.masonry)-> background = R.drawable.background_masonry
            getString(R.string.king)->background = R.drawable.background_king
        }
        return background
    }

    /**
     * Repeats onResume's reload steps but does not register the member observer again. Every
     * request code and result code is treated alike.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (isRefresh) {
            if (App.identifyIsOk) {
                refreshUserData(view!!)
            }
            if (refreshNum == 0) {
                refreshNum += 1
                refreshSnData(view!!)
            }
        }
    }

    /**
     * Tries sources in order: first the cached identifyInfo, then MyUser's stored picture and name
     * when the picture is non-empty, and only then the network. A fetched user is stored in
     * MyUser, so the next call skips the request.
     */
    private fun refreshUserData(view: View) {
        if (UserHomeCache.identifyInfo == null) {
            if (!MyUser.pic.isEmpty()) {
                Glide.with(activity)
                        .load(MyUser.pic)
                        .error(R.drawable.icon_default_avatar)
                        .into(view.findViewById(R.id.vAvatar))
                view.findViewById<TextView>(R.id.vUserName).text = MyUser.name
            } else {
                // Errors from this request are ignored, and a failed image load falls back to the
                // default avatar drawable.
                UserApi.getInfo(MyUser.getUid()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(bindUntilEvent(FragmentEvent.DETACH)).subscribe({ user ->
                    Glide.with(activity)
                            .load(user.pic)
                            .error(R.drawable.icon_default_avatar)
                            .into(view.findViewById(R.id.vAvatar))
                    view.findViewById<TextView>(R.id.vUserName).text = user.user_name
                    MyUser.pic = user.pic
                    MyUser.name = user.user_name
                }, {})
            }
        } else {
            // identifyInfo may hold a null user_info, in which case the name is set to null and
            // the TextView shows empty text.
            val userInfo = UserHomeCache.identifyInfo?.user_info
            Glide.with(activity)
                    .load(userInfo?.pic)
                    .error(R.drawable.icon_default_avatar)
                    .into(view.findViewById(R.id.vAvatar))
            view.findViewById<TextView>(R.id.vUserName).text = userInfo?.user_name
        }
    }



    private fun refreshSnData(view: View) {
        refreshList()
    }

    /**
     * The adapter does not report clicks directly. Selections come back through
     * PersonSetObservable.setTwoObservable, which is handled below.
     */
    private fun initSetList(view: View) {
        val setList = view.findViewById<RecyclerView>(R.id.vSetList)
        setList.adapter = setAdapter
        setList.layoutManager = LinearLayoutManager(setList.context)
        // Posting defers the lookup until after the first layout, so child 0 exists when the list
        // has items. It then acts as if the first item were clicked; with an empty list nothing
        // happens.
        setList.post {
            val child = setList.getChildAt(0)
            if (child != null) {
                val holder = setList.getChildViewHolder(child)
                if (holder is SetAdapter.SetViewHolder) {
                    holder.clickFirstItem()
                }
            }
        }
        // Each emission is an array whose first element picks the section and whose second picks
        // the entry in it. Unmatched values are ignored. The subscription ends at DESTROY_VIEW, so
        // a recreated view does not stack a second handler.
        PersonSetObservable.setTwoObservable.compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW)).subscribe {
            val parent = it[0]
            val child = it[1]
            when (parent) {
                1 -> {
                    when (child) {
                        0 -> {
                            QuickDeviceActivity::class.start(context!!)
                        }
                        1 -> {
                            RoomManagerActivity.start(context!!)
                        }
                        2 -> {
                            SwitchGatewayActivity::class.start(context!!)
                        }
                        3 -> {
                            GatewayConfigChooseActivity::class.start(context!!)
                        }
                        4 -> {
                            WIFIProductsActivity::class.start(context!!)
                        }
                        5 -> {
                            QuickSceneActivity::class.start(context!!)
                        }
                    }
                }
                2 -> {
                    when (child) {
                        0 -> {
                            // With a gateway of type "0", entries 0 and 1 open DevManager and
                            // RoomSet. Otherwise they open MemberManager and DevManager, and
                            // missing gateway info is treated the same as a non-"0" type.
                            if (UserHomeCache.gatewayInfo != null) {
                                val gatewayType = UserHomeCache.gatewayInfo!!.gw_info.type
                                if (gatewayType == "0") {
                                    DevManagerActivity::class.start(context!!)
                                } else {
                                    MemberManagerActivity::class.start(context!!)
                                }
                            } else {
                                MemberManagerActivity::class.start(context!!)
                            }
                        }
                        1 -> {
                            if (UserHomeCache.gatewayInfo != null) {
                                val gatewayType = UserHomeCache.gatewayInfo!!.gw_info.type
                                if (gatewayType == "0") {
                                    RoomSetActivity::class.start(context!!)
                                } else {
                                    DevManagerActivity::class.start(context!!)
                                }
                            } else {
                                DevManagerActivity::class.start(context!!)
                            }
                        }
                        2 -> {
                            RoomSetActivity::class.start(context!!)
                        }
                        3 -> {
                            TimingManagerActivity::class.start(context!!)
                        }
                        4 -> {
                            SceneManagerActivity::class.start(context!!)
                        }
                        5 -> {
                            DefenseManagerActivity::class.start(context!!)
                        }
                        6 -> {
                            BindListActivity::class.start(context!!)
                        }
                        7 -> {
                            SignalManagerActivity::class.start(context!!)
                        }
                        8 -> {
                            InfraredDevActivity.start(context!!, 1)
                        }
                    }
                }
                3 -> {
                    when (child) {
                        0 -> {
                            // The Wi-Fi list's only device entry is its Wi-Fi device list.
                            if (UserHomeCache.gatewayInfo?.gw_info?.type == "0") {
                                WIFIProductsActivity::class.start(context!!)
                            } else {
                                AutoScanActivity::class.start(context!!)
                            }
                        }
                        1 -> {
                            InfraredDevActivity.start(context!!)
                        }
                        2 -> {
                            CameraPromptActivity::class.start(context!!)
                        }
                        3 -> {
                            AddElectricBoxActivity::class.start(context!!)
                        }
                    }
                }
            }
        }
    }

    /**
     * Chooses one of three lists from the cached gateway. Type "0" gets the Wi-Fi sections. Levels
     * "1" and "2" get every section. Everyone else, and the case with no gateway cached, gets only
     * sections with id 1.
     */
    private fun refreshList() {
        if (UserHomeCache.gatewayInfo != null) {
            val userLevel = UserHomeCache.gatewayInfo!!.user_info.level
            val gatewayType = UserHomeCache.gatewayInfo!!.gw_info.type
            if (gatewayType == "0") {
                setAdapter.refreshListAdapter(wifiPerSetList)
            } else if ("1" == userLevel || "2" == userLevel) {
                setAdapter.refreshListAdapter(perSetList)
            } else {
                setAdapter.refreshListAdapter(ArrayList<SetMode>().apply {
                    addAll(perSetList.filter {
                        it.id == 1
                    })
                })
            }
        } else {
            setAdapter.refreshListAdapter(ArrayList<SetMode>().apply {
                addAll(perSetList.filter { it.id == 1 })
            })
        }
    }

    /**
     * Lazy because building it needs resources, so it is built on first use, in enum order, and
     * then reused. Each refresh passes this same instance to the adapter.
     */
    private val perSetList: ArrayList<SetMode> by lazy {
        val list = ArrayList<SetMode>()
        PerSetEnum.values().forEach {
            val setMode = SetMode()
            setMode.title = resources.getString(it.titleRes)
            setMode.list = it.array
            setMode.id = it.id
            list.add(setMode)
        }
        list
    }

    private val wifiPerSetList: ArrayList<SetMode> by lazy {
        val list = ArrayList<SetMode>()
        WiFiPerSetEnum.values().forEach {
            val setMode = SetMode()
            setMode.title = resources.getString(it.titleRes)
            setMode.list = it.array
            setMode.id = it.id
            list.add(setMode)
        }
        list
    }

    /**
     * Starts with an empty list until refreshList supplies one.
     */
    private val setAdapter: SetAdapter by lazy { SetAdapter(ArrayList()) }


    /**
     * Created once with an empty title, and its confirm action only dismisses it. levelDialog
     * rewrites vTitle before every show.
     */
    private val notifyDialog: ConfirmDialog by lazy {
        ConfirmDialog(this.activity!!, "") {
            it.dialog.dismiss()
        }
    }

    /**
     * Levels 1 to 4 only change the title. Level 0 and any other value, including the initial -1,
     * disconnect the local socket, clear UserHomeCache and push true to
     * logoutRefreshObservableEmitter when one is set.
     */
    internal fun levelDialog(levelType: Int) {
        when (levelType) {
            0 -> {
                SocketApiManager.socketClient.localSocketClient.disconnect()
                notifyDialog.vTitle.text = getString(R.string.gateway_current_admin_not)
                UserHomeCache.clearCache()
                MainActivity.logoutRefreshObservableEmitter?.onNext(true)
            }
            1 -> notifyDialog.vTitle.text = getString(R.string.gateway_current_level, getString(R.string.gateway_current_admin))
            2 -> notifyDialog.vTitle.text = getString(R.string.gateway_current_level, getString(R.string.gateway_current_admin_temporary))
            3 -> notifyDialog.vTitle.text = getString(R.string.gateway_current_level, getString(R.string.gateway_current_admin_member))
            4 -> notifyDialog.vTitle.text = getString(R.string.gateway_current_level, getString(R.string.gateway_current_admin_experience))
            else -> {
                SocketApiManager.socketClient.localSocketClient.disconnect()
                notifyDialog.vTitle.text = getString(R.string.gateway_current_admin_not)
                UserHomeCache.clearCache()
                MainActivity.logoutRefreshObservableEmitter?.onNext(true)
            }
        }
        // The dialog is shown for every level, after any logout steps above.
        notifyDialog.dialog.show()
    }

    /**
     * newInstance takes no arguments and only constructs the fragment.
     */
    companion object {
        @JvmStatic
        fun newInstance(): PersonalFragment {
            return PersonalFragment()
        }
    }
}
