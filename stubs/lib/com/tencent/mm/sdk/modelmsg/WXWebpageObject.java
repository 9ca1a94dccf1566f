/*
 * Stand-in for the WeChat SDK's WXWebpageObject (the SDK is not served by any registry here): the
 * web page a shared message links to.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {

    public String webpageUrl;
}
