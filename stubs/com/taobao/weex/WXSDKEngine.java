// Stand-in for the Weex engine's WXSDKEngine, the host's module base class: only what FaceWXModule uses.
package com.taobao.weex;

public class WXSDKEngine {

    public abstract static class DestroyableModule {
        // 宿主创建模块后设置的实例
        public WXSDKInstance mWXSDKInstance;

        public abstract void destroy();
    }
}
