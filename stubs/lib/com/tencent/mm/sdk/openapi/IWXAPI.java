/*
 * Stand-in for the WeChat SDK's IWXAPI (the SDK is not served by any registry here): the calls the
 * app makes to hand a message to the WeChat app.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(SendMessageToWX.Req req);
}
