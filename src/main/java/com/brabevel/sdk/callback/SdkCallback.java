package com.brabevel.sdk.callback;

import com.brabevel.sdk.SdkMessage;

/**
 * onCancel takes no message, unlike the success and failure results.
 */
public interface SdkCallback {
    void onSuccess(SdkMessage msg);

    void onFailure(SdkMessage msg);

    void onCancel();
}
