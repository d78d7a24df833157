// Stand-in for Banner's OnBannerListener (com.youth.banner.listener): a tap on a banner page.
package com.youth.banner.listener;

public interface OnBannerListener {

    void OnBannerClick(int position);
}
