/* Stand-in for the WeChat SDK (old packages), which can't be had: told WeChat's answer. */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}
