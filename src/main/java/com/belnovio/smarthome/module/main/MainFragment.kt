package com.belnovio.smarthome.module.main

import android.content.res.Resources
import com.belnovio.smarthome.base.context.BaseFragment
import com.trello.rxlifecycle3.android.FragmentEvent
import io.reactivex.Observable

/**
 * One tab of the main screen. MainActivity asks every tab to refresh after a gateway switch or a
 * reconnection.
 */
abstract class MainFragment : BaseFragment() {

    abstract fun refreshData()

    abstract fun refreshBaseData()

    /**
     * Emits the resources once, as soon as the fragment is attached (at once if it already is),
     * so a late reply never reads them from a detached fragment.
     */
    val resourcesObservable: Observable<Resources>
        get() = lifecycle().filter { it != FragmentEvent.DETACH && isAdded }.take(1).map { resources }
}
