/*
 * Receives the outcome of a login flow: success, failure or cancellation.
 */
package com.brabevel.sdk.callback;

import com.brabevel.sdk.LoginResult;

public interface SdkCallback {
    void onSuccess(LoginResult result);

    void onFailure(LoginResult result);

    void onCancel();
}
