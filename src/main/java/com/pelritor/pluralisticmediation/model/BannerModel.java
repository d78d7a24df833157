package com.pelritor.pluralisticmediation.model;

/**
 * A banner item.
 */
public class BannerModel {

    private String picture_url;
    private String news_title;

    public String getPicture_url() {
        return picture_url;
    }

    public void setPicture_url(String picture_url) {
        this.picture_url = picture_url;
    }

    public String getNews_title() {
        return news_title;
    }

    public void setNews_title(String news_title) {
        this.news_title = news_title;
    }
}
