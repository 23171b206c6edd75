/*
 * Shows Material SnackBars with a close action, a single line and a default 1500 ms duration. A
 * BaseActivity reuses its own snackBar; any other activity or view group gets a new bar.
 */
package cn.talrarix.sourdough.etc

import android.app.Activity
import android.view.ViewGroup
import cn.talrarix.sourdough.context.BaseActivity
import com.rey.material.R
import com.rey.material.widget.SnackBar

/**
 * 默认显示时长
 */
private const val defaultDuration = 1500L

/**
 * 显示一个 [SnackBar]
 */
fun ViewGroup.snack(text: CharSequence, duration: Long = defaultDuration): SnackBar =
    SnackBar.make(this.context).init().text(text).duration(duration).also { it.show(this) }

/**
 * 显示一个 [SnackBar]
 */
fun Activity.snack(text: CharSequence, duration: Long = defaultDuration): SnackBar =
    (if (this is BaseActivity) this.snackBar else SnackBar.make(this).init()).text(text).duration(duration).also { it.show(this) }

/**
 * Only newly made bars pass through here; the reused BaseActivity bar does not.
 */
fun SnackBar.init(): SnackBar = this.actionText("关闭").singleLine(true).applyStyle(R.style.Material_Widget_SnackBar_Mobile)
