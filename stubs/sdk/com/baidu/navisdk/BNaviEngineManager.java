/* Stand-in for the Baidu navigation SDK, which can't be had: holds the engine's init listener. */
package com.baidu.navisdk;

public class BNaviEngineManager {
    public interface NaviEngineInitListener {
        void engineInitStart();

        void engineInitSuccess();

        void engineInitFail();
    }
}
