// Stand-in for JsBridge's (com.github.lzyzsd.jsbridge) DefaultHandler: takes messages whose handler name is not registered.
package com.github.lzyzsd.jsbridge;

import android.util.Log;

/** Logs the unclaimed message and answers the page with an empty string so its callback is released. */
public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        Log.d("JsBridge", "no handler for page message: " + data);
        if (function != null) {
            function.onCallBack("");
        }
    }
}
