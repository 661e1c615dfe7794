// Stand-in for the WeChat SDK BaseReq: the common type of requests sent to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
