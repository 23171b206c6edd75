/*
 * Translates RefreshDelegate mode constants into the pull-to-refresh library's Mode values.
 */
@file:JvmName("PullToRefreshDelegateKt")

package cn.talrarix.sourdough.irefresh.delegate

import cn.talrarix.sourdough.irefresh.RefreshDelegate

import com.handmark.pulltorefresh.library.PullToRefreshBase

internal fun convertDelegateTypeToMode(mode: Int): PullToRefreshBase.Mode {
    // An unrecognised mode value falls back to BOTH, so both pull directions stay enabled.
    return when (mode) {
        RefreshDelegate.NONE -> PullToRefreshBase.Mode.DISABLED
        RefreshDelegate.REFRESH -> PullToRefreshBase.Mode.PULL_FROM_START
        RefreshDelegate.LOAD_MORE -> PullToRefreshBase.Mode.PULL_FROM_END
        RefreshDelegate.BOTH -> PullToRefreshBase.Mode.BOTH
        else -> PullToRefreshBase.Mode.BOTH
    }
}
