/*
 * Shares a web link to WeChat through the WeChat SDK, either into a chat with a friend or onto the
 * Moments timeline. Each static method creates its own API handle and registers the app id. If
 * WeChat is missing it shows a toast and stops. Otherwise it wraps the entity's link, title,
 * description and optional thumbnail in a webpage message and sends it. The two methods differ
 * only in the scene they set on the request.
 */
package com.rallevel.managermoney.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.rallevel.managermoney.wxapi.ShareContentEntity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ShareManager {
	public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

	private ShareContentEntity contentEntity;
	
	/**
	 * 分享給朋友
	 */
	public static void ShareToWxFriend(Context context,ShareContentEntity contentEntity){
        final IWXAPI iwxapi = WXAPIFactory.createWXAPI(context,WEIXIN_APP_ID);
        // Registers this app id with WeChat before the installed check and the send below use the
        // handle.
        iwxapi.registerApp(WEIXIN_APP_ID);  
        // Without WeChat nothing can receive the request, so the user gets a toast and no message
        // is built.
        if (!iwxapi.isWXAppInstalled()) {  
            ToastUtils.showToast(context, "您的设备未安装微信");  
            return;
        }  
  
        WXWebpageObject localWXWebPageObject = new WXWebpageObject();  
        localWXWebPageObject.webpageUrl = contentEntity.getShareLink();  
        WXMediaMessage localWXMediaMessage = new WXMediaMessage(localWXWebPageObject);  
        localWXMediaMessage.title = contentEntity.getShareTitle();  
        localWXMediaMessage.description = contentEntity.getShareContent();

		Bitmap bitmap = contentEntity.getShareBitmap();
       // The thumbnail is optional; without a bitmap the message carries only link, title and
       // description.
       if (bitmap != null){
		   localWXMediaMessage.setThumbImage(bitmap);  
        }
        
        SendMessageToWX.Req localReq = new SendMessageToWX.Req();  
        // Tags the request with the current time in milliseconds plus "WX", for example 12345
        // gives "12345WX", so requests made at different moments get different tags.
        localReq.transaction = System.currentTimeMillis() + "WX";  
        localReq.message = localWXMediaMessage;  
        // The session scene opens a chat with a single friend or group.
        localReq.scene = SendMessageToWX.Req.WXSceneSession;  
        iwxapi.sendReq(localReq); 
	}
	
	/**
	 * 分享到微信圈
	 */
	public static void ShareToWxCircle(Context context,ShareContentEntity contentEntity) {
        final IWXAPI iwxapi = WXAPIFactory.createWXAPI(context,WEIXIN_APP_ID);
        iwxapi.registerApp(WEIXIN_APP_ID);  
        if (!iwxapi.isWXAppInstalled()) {  
            ToastUtils.showToast(context, "您的设备未安装微信");  
            return;
        }  
  
        WXWebpageObject localWXWebpageObject = new WXWebpageObject();  
        localWXWebpageObject.webpageUrl = contentEntity.getShareLink();  
        WXMediaMessage localWXMediaMessage = new WXMediaMessage(localWXWebpageObject);  
        localWXMediaMessage.title = contentEntity.getShareTitle();  
        localWXMediaMessage.description = contentEntity.getShareContent();
        Bitmap bitmap = contentEntity.getShareBitmap();
       if (bitmap != null){
		   localWXMediaMessage.setThumbImage(bitmap);   
        }
        
        SendMessageToWX.Req localReq = new SendMessageToWX.Req();
        localReq.transaction = System.currentTimeMillis() + "WX";  
        localReq.message = localWXMediaMessage;
        // The timeline scene posts to Moments instead of a chat; this is the only difference from
        // ShareToWxFriend.
        localReq.scene = SendMessageToWX.Req.WXSceneTimeline;  
        iwxapi.sendReq(localReq);  
	}
}
