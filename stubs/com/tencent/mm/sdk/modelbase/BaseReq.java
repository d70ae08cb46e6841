// Stand-in for the WeChat SDK class com.tencent.mm.sdk.modelbase.BaseReq: the supertype of requests sent to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
