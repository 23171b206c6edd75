/*
 * Shows a centred dialog for choosing an unlock mode and a member, then passes one combined code
 * string to commit and closes. The radio group sets the mode code and shows or hides the member
 * grid. A tap in the grid turns the member number into an even-length uppercase hex string and
 * commits mode plus user. Remote unlock skips the grid and commits at once with a fixed user.
 */
package com.belnovio.smarthome.module.set.system.scene.dialog.trigger

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.view.GridItemDecoration
import com.belnovio.smarthome.bean.member.MemberResult
import com.belnovio.smarthome.module.set.system.scene.trigger.LockMemberAdapter

class LockDevTriggerDialog(
    context: Context,
    commit: (deveval: String) -> Unit
) {
    /**
     * Declared before the lazy view fields and the init block, so holderView exists when init
     * first reads them.
     */
    val dialog =
        DialogPlus.newDialog(context)
            .setContentHolder(ViewHolder(R.layout.dialog_lock_trigger_unlock)).setGravity(
                Gravity.CENTER
            )
            .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT).setContentBackgroundResource(R.color.transparent)
            .create()

    private val remoteUnlock: RadioButton by lazy { dialog.holderView.findViewById<RadioButton>(R.id.remoteUnlock) }
    private val fingerprintUnlock: RadioButton by lazy { dialog.holderView.findViewById<RadioButton>(R.id.fingerprintUnlock) }
    private val swipeUnlock: RadioButton by lazy { dialog.holderView.findViewById<RadioButton>(R.id.swipeUnlock) }
    private val passwordUnlock: RadioButton by lazy { dialog.holderView.findViewById<RadioButton>(R.id.passwordUnlock) }
    private val lockCheckLayout: RadioGroup by lazy { dialog.holderView.findViewById<RadioGroup>(R.id.lockCheckLayout) }
    private val memberRv: RecyclerView by lazy { dialog.holderView.findViewById<RecyclerView>(R.id.userLock) }
    /**
     * Starts empty; the adapter gets this same list, so its rows come from refreshAdapter.
     */
    private val memberArrayList = ArrayList<MemberResult.AuthListBean>()
    private val memberAdapter: LockMemberAdapter by lazy { LockMemberAdapter(context, memberArrayList) }

    /**
     * Mode and user halves of the committed code; both stay null until something is picked.
     */
    private var unLockMode: String? = null
    private var unLockUser: String? = null

    init {

        memberRv.layoutManager = GridLayoutManager(context, 3)
        memberRv.adapter = memberAdapter
        memberRv.addItemDecoration(GridItemDecoration(3))
        // The click gives an integer member number; for example 10 becomes "a", is padded to "0a"
        // because its length is odd, and is stored as "0A".
        memberAdapter.itemClick().subscribe {
            var user = it.toString(16)
            if (user.length % 2 != 0) {
                user = "0$user"
            }
            unLockUser = user.toUpperCase()

            // A member tap before any mode is chosen only shows a toast and keeps the dialog open;
            // with fingerprint chosen the example above commits "01010A".
            if(unLockMode == null){
                Toast.makeText(context,"请选择开锁模式",Toast.LENGTH_SHORT).show()
                return@subscribe
            } else if (unLockUser == null){
                Toast.makeText(context,"请选择开锁用户",Toast.LENGTH_SHORT).show()
                return@subscribe
            }else{
                commit(unLockMode!! + unLockUser!!)
                dialog.dismiss()
            }
        }
        memberAdapter.refreshAdapter(0x00)
        // Every branch except remote clears the previous user, so a member must be tapped again
        // after switching mode.
        lockCheckLayout.setOnCheckedChangeListener { group, checkedId ->

            if (checkedId == remoteUnlock.id) {
                //远程开锁不用选开锁用户  默认选第一个
                memberRv.visibility = View.GONE
                // Commits "010501" and closes without waiting for a member tap.
                unLockMode = "0105"
                unLockUser = "01"
                memberAdapter.refreshAdapter(0x00)
                commit(unLockMode!! + unLockUser!!)
                dialog.dismiss()
            } else if (checkedId == fingerprintUnlock.id) {
                unLockUser = null
                memberRv.visibility = View.VISIBLE
                unLockMode = "0101"
                // Fingerprint and swipe pass 0x64 to refreshAdapter, password passes 0x1e.
                memberAdapter.refreshAdapter(0x64)
            } else if (checkedId == swipeUnlock.id) {
                unLockUser = null
                memberRv.visibility = View.VISIBLE
                unLockMode = "0103"
                memberAdapter.refreshAdapter(0x64)
            } else if (checkedId == passwordUnlock.id) {
                unLockUser = null
                memberRv.visibility = View.VISIBLE
                unLockMode = "0102"
                memberAdapter.refreshAdapter(0x1e)
            }
        }


    }
}
