/*
 * Gives activities, contexts, fragments and views a Glide RequestManager via Glide.with; a
 * fragment uses its host activity, and a view uses its context.
 */
package cn.talrarix.sourdough.context

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

val Activity.glide: RequestManager
    get() = resolve(Glide.with(this))

val FragmentActivity.glide: RequestManager
    get() = resolve(Glide.with(this))

val Context.glide: RequestManager
    get() = resolve(Glide.with(this))

val Fragment.glide: RequestManager
    get() = resolve(Glide.with(this.activity))

val View.glide: RequestManager
    get() = context.glide

/**
 * Returns the manager unchanged, so it is a single point that every getter routes through.
 */
private fun resolve(requestManager: RequestManager): RequestManager {
    return requestManager
}
