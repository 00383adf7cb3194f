/* Stand-in for the WeChat SDK (old packages), which can't be had: a request to WeChat. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
