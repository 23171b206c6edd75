/*
 * Builds RxJava observers for activity results that call back only when the result code is
 * RESULT_OK. The variants also pull one extra out of the returned Intent.
 */
package cn.talrarix.sourdough.context

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import cn.talrarix.sourdough.rx.SimpleObserver
import io.reactivex.Observer
import java.io.Serializable
import rx_activity_result2.Result

object ActivityResultObserver {
	@JvmStatic
	fun <A : Activity> with(func: (A, Intent) -> Unit): Observer<Result<A>> =
			SimpleObserver.with<Result<A>> {
				// Other result codes, such as a cancel, are dropped without calling func.
				if (it.resultCode() == Activity.RESULT_OK) func(it.targetUI(), it.data())
			}

	@JvmStatic
	fun <A : Activity, D : Serializable> withSerializable(func: (A, D) -> Unit): Observer<Result<A>> =
			with<A> { activity, intent ->
				func(activity, intent.getSerializableExtra(activity.keySelectedItem) as D)
			}

	@JvmStatic
	fun <A : Activity, D : Parcelable> withParcelable(func: (A, D) -> Unit): Observer<Result<A>> =
			with<A> { activity, intent ->
				intent.getParcelableExtra<D>(activity.keySelectedItem)?.also {
					func(activity, it)
				}
			}
}
