/*
 * Base activity that feeds its own lifecycle callbacks into a BehaviorSubject, so RxLifecycle
 * transformers can end streams at a chosen event. It also wraps every content view inside a shared
 * base layout. During inflation it swaps three plain layout tags for their AutoLayout
 * counterparts.
 */
package cn.talrarix.sourdough.context

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import cn.talrarix.sourdough.R
import cn.talrarix.sourdough.etc.init
import com.rey.material.widget.SnackBar
import com.trello.rxlifecycle3.LifecycleProvider
import com.trello.rxlifecycle3.LifecycleTransformer
import com.trello.rxlifecycle3.RxLifecycle
import com.trello.rxlifecycle3.android.ActivityEvent
import com.trello.rxlifecycle3.android.RxLifecycleAndroid
import com.zhy.autolayout.AutoFrameLayout
import com.zhy.autolayout.AutoLinearLayout
import com.zhy.autolayout.AutoRelativeLayout
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import org.norvezo.kdroid.kandy.etc.inflateLayout

abstract class BaseActivity : AppCompatActivity(), LifecycleProvider<ActivityEvent> {
	/**
	 * Looked up lazily in the current layout, so it is usable only after setContentView has run.
	 */
	val snackBar: SnackBar by lazy {
		findViewById<SnackBar>(R.id.vSnackBar).init()
	}
	/**
	 * A BehaviorSubject replays the latest event to new subscribers, so a stream bound mid-life
	 * still sees the current stage.
	 */
	private val lifecycleSubject: BehaviorSubject<ActivityEvent> = BehaviorSubject.create()

	/**
	 * Only these exact tag names match. Qualified or other view names take the default path.
	 */
	override fun onCreateView(
			name: String,
			context: Context,
			attrs: AttributeSet): View? =
			when (name) {
				"FrameLayout" -> AutoFrameLayout(context, attrs)
				"LinearLayout" -> AutoLinearLayout(context, attrs)
				"RelativeLayout" -> AutoRelativeLayout(context, attrs)
				else -> super.onCreateView(name, context, attrs)
			}

	override fun lifecycle(): Observable<ActivityEvent> = lifecycleSubject.hide()

	override fun <T : Any?> bindUntilEvent(event: ActivityEvent): LifecycleTransformer<T> =
			RxLifecycle.bindUntilEvent(lifecycleSubject, event)

	override fun <T : Any?> bindToLifecycle(): LifecycleTransformer<T> =
			RxLifecycleAndroid.bindActivity(lifecycleSubject)

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		lifecycleSubject.onNext(ActivityEvent.CREATE)
	}

	override fun setContentView(layoutResID: Int) {
		// Each content view is nested in vMainContainer of activity_base rather than set as the
		// root view.
		super.setContentView(R.layout.activity_base)
		findViewById<FrameLayout>(R.id.vMainContainer).run {
			inflateLayout(layoutResID)
		}
	}

	override fun setContentView(view: View) {
		super.setContentView(R.layout.activity_base)
		findViewById<FrameLayout>(R.id.vMainContainer).addView(view)
	}

	override fun onStart() {
		super.onStart()
		lifecycleSubject.onNext(ActivityEvent.START)
	}

	override fun onResume() {
		super.onResume()
		lifecycleSubject.onNext(ActivityEvent.RESUME)
	}

	override fun onPause() {
		// Events go out after super on the way up and before super on the way down, so bound
		// streams stop before the activity tears down.
		lifecycleSubject.onNext(ActivityEvent.PAUSE)
		super.onPause()
	}

	override fun onStop() {
		lifecycleSubject.onNext(ActivityEvent.STOP)
		super.onStop()
	}

	override fun onDestroy() {
		lifecycleSubject.onNext(ActivityEvent.DESTROY)
		super.onDestroy()
	}
}
