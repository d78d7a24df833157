// Stand-in for PullToRefresh's ILoadingLayout (com.handmark.pulltorefresh.library):
// the texts shown by a pull-to-refresh indicator.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    void setLastUpdatedLabel(CharSequence label);

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
