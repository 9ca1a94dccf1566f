/*
 * Stand-in for the WeChat SDK's SendMessageToWX (the SDK is not served by any registry here): the
 * request that carries a message to a chat or to the moments feed.
 */
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {

    public static class Req {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
