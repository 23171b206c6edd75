/*
 * Shows a menu of five scene step kinds and turns each tap into a true value on that kind's own
 * Observable. Each clickAdd method returns an Observable whose subscription stores its emitter in
 * the matching field. The click listeners installed in onCreateView push through that field. A
 * host should subscribe before the user taps, since a click while the field is null is dropped,
 * and subscribing again to the same method replaces the earlier emitter.
 */
package com.belnovio.smarthome.module.set.system.scene.step

import android.view.View

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.context.BaseFragment
import com.belnovio.smarthome.base.view.VerticalImgTextView

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class StepTypeFragment : BaseFragment() {

    /**
     * Each emitter stays null until its Observable is subscribed. This class never completes them,
     * so subscribers receive only true values.
     */
    private var clickAddDevObservableEmitter: ObservableEmitter<Boolean>? = null
    private var clickAddMsgObservableEmitter: ObservableEmitter<Boolean>? = null
    private var clickAddDefenseObservableEmitter: ObservableEmitter<Boolean>? = null
    private var clickAddMusicObservableEmitter: ObservableEmitter<Boolean>? = null
    private var clickAddSceneExitObservableEmitter: ObservableEmitter<Boolean>? = null

    companion object {
        @JvmStatic
        fun newInstance() = StepTypeFragment()
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_step_type
    }

    /**
     * Subscribing emits nothing by itself; values come only from taps on vDevice.
     */
    fun clickAddDev(): Observable<Boolean> {
        return Observable.create<Boolean> {
            clickAddDevObservableEmitter = it
        }
    }

    fun clickAddMsg(): Observable<Boolean> {
        return Observable.create<Boolean> {
            clickAddMsgObservableEmitter = it
        }
    }

    fun clickAddDefense(): Observable<Boolean> {
        return Observable.create<Boolean> {
            clickAddDefenseObservableEmitter = it
        }
    }

    fun clickAddMusic(): Observable<Boolean> {
        return Observable.create<Boolean> {
            clickAddMusicObservableEmitter = it
        }
    }

    fun clickAddSceneExit(): Observable<Boolean> {
        return Observable.create<Boolean> {
            clickAddSceneExitObservableEmitter = it
        }
    }

    override fun onCreateView(view: View) {
        super.onCreateView(view)
        // The listeners read the emitter fields at click time, so a subscription made after
        // onCreateView still receives later taps.
        view.findViewById<VerticalImgTextView>(R.id.vDevice).setOnClickListener{
            clickAddDevObservableEmitter?.onNext(true)
        }
        view.findViewById<VerticalImgTextView>(R.id.vMsg).setOnClickListener{
            clickAddMsgObservableEmitter?.onNext(true)
        }
        view.findViewById<VerticalImgTextView>(R.id.vDefense).setOnClickListener{
            clickAddDefenseObservableEmitter?.onNext(true)
        }
        view.findViewById<VerticalImgTextView>(R.id.vMusic).setOnClickListener{
            clickAddMusicObservableEmitter?.onNext(true)
        }
        view.findViewById<VerticalImgTextView>(R.id.vExit).setOnClickListener{
            clickAddSceneExitObservableEmitter?.onNext(true)
        }
    }


}
