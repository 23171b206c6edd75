/*
 * Launches activities through RxActivityResult and returns an Observable of the typed Result. It
 * also lets the launched activity send data back with RESULT_OK and then finish.
 */
package cn.talrarix.sourdough.context

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import io.reactivex.Observable
import java.io.Serializable
import kotlin.reflect.KClass
import rx_activity_result2.Result
import rx_activity_result2.RxActivityResult

/**
 * One lazy value is shared by every Activity; it is the extra key that both object overloads of
 * returnResult write under.
 */
val Activity.keySelectedItem: String by lazy { "selected_item" }

fun <A : Activity> KClass<out Activity>.startForResult(
    activity: A, func: Intent.() -> Unit = {}
): Observable<Result<A>> = RxActivityResult.on(activity).startIntent(Intent(activity, java).apply(func))

inline fun <reified A : Activity> A.startActivityForResult(
    func: Intent.() -> Unit
): Observable<Result<A>> = RxActivityResult.on(this).startIntent(Intent(this, A::class.java).apply(func))

fun Activity.returnResult(func: Intent.() -> Unit) {
    // The result is set before finish so that it travels back with the closing activity.
    setResult(Activity.RESULT_OK, Intent().apply(func))
    finish()
}

fun Activity.returnResult(data: Serializable) {
    returnResult { putExtra(keySelectedItem, data) }
}

fun Activity.returnResult(data: Parcelable) {
    returnResult { putExtra(keySelectedItem, data) }
}

inline fun <reified A : Activity> A.startActivityForResult(): Observable<Result<A>> = RxActivityResult.on(this)
    .startIntent(Intent(this, A::class.java))
