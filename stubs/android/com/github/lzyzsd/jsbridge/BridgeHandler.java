// Stand-in for JsBridge's (com.github.lzyzsd.jsbridge) BridgeHandler: code that answers one kind of page message.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    /** Gets the page's data; an answer given to function goes back to the page. */
    void handler(String data, CallBackFunction function);
}
