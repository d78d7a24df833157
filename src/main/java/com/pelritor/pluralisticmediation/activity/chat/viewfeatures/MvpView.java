package com.pelritor.pluralisticmediation.activity.chat.viewfeatures;

/**
 * Base interface that any class that wants to act as a View in the MVP (Model View Presenter)
 * pattern must implement.
 * <p>
 * Generally this interface will be extended by a more specific interface that then usually
 * will be implemented by an {@link android.app.Activity} or {@link android.support.v4.app.Fragment}
 */
public interface MvpView {

}
