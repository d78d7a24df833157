package com.pelritor.pluralisticmediation.activity.home;

/**
 * Third tab of MoreNewsActivity (新闻发布会): the same paging list as ImageNewsFragment, for category
 * 11 under parent category 4.
 */
public class NewsFbhFragment extends ImageNewsFragment {
    @Override
    protected String getCategoryId() {
        return "11";
    }
}
