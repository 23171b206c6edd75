/*
 * Lists the home's members and keeps that list current whenever the screen is visible. The
 * RecyclerView is wired once in onCreate. onResume fetches MemberApi.getMemberList on the io
 * scheduler and hands auth_list to the adapter on the main thread. onPause disposes the pending
 * request so no result is applied after the screen leaves the foreground.
 */
package com.belnovio.smarthome.module.set.system.member

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.socketapi.member.MemberApi

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_member_manager.*

/**
 * 家庭成员权限管理
 */
class MemberManagerActivity : BaseActivity() {
    private val memberAdapter = MemberAdapter(arrayListOf())
    private var memberDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member_manager)
        initialize()
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume picks up level changes or removals made on screens opened from
        // this list.
        initData()
    }

    override fun onPause() {
        memberDisposable?.dispose()
        super.onPause()
    }

    private fun initialize() {
        vMemberList.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = memberAdapter
        }
    }

    private fun initData() {
        memberDisposable = MemberApi.getMemberList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                memberAdapter.refreshList(it.auth_list)
            }, { it.printStackTrace() })
    }
}
