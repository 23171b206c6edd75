package com.belnovio.smarthome.base.context

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.trello.rxlifecycle3.components.support.RxFragment

/**
 * Fragment bound to RxLifecycle: bindToLifecycle() and bindUntilEvent(FragmentEvent) come from
 * RxFragment. The subclass names its layout, and onCreateView(view) runs once it is inflated.
 */
abstract class BaseFragment : RxFragment() {

    @LayoutRes
    protected abstract fun getLayoutResource(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(getLayoutResource(), container, false)
        onCreateView(view)
        return view
    }

    /**
     * Runs before getView() is set, so the views are looked up in the view passed here.
     */
    open fun onCreateView(view: View) {
    }
}
