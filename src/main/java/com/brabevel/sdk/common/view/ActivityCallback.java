/*
 * Hooks a host screen implements to show, push and pop InflatedView pages as a stack.
 */
package com.brabevel.sdk.common.view;

public interface ActivityCallback {
    public void onShowView();


    public void showAsRoot(InflatedView view);


    public void onHideView();

    public void pushView(InflatedView view);

    void onRefresh();

    void popView();
}
