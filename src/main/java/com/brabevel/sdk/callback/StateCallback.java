/*
 * Two listener hooks, one called on open and one on close.
 */
package com.brabevel.sdk.callback;

public interface StateCallback {

    void onOpen();
    void onClose();
}
