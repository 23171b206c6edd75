// Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh.library), which no registry serves: written from this app's callers.
package com.handmark.pulltorefresh.library;

/** Labels of the pull header/footer. */
public interface ILoadingLayout {
    void setPullLabel(CharSequence pullLabel);

    void setReleaseLabel(CharSequence releaseLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);
}
