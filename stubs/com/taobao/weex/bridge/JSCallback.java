// Stand-in for the Weex engine's JSCallback, through which a module answers the page script.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
