/*
 * Mutable holder for the title, description, link and thumbnail bitmap of one share. Setters store
 * values without checks, so any field may be null until set.
 */
package com.rallevel.managermoney.wxapi;

import android.graphics.Bitmap;

/**
 * 分享内容
 */
public class ShareContentEntity {

	private String shareTitle;// 标题
	private String shareContent;// 描述
	private String shareLink;// 链接
	private Bitmap shareBitmap;// 缩略图

	public String getShareTitle() {
		return shareTitle;
	}
	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}
	public String getShareContent() {
		return shareContent;
	}
	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}
	public String getShareLink() {
		return shareLink;
	}
	public void setShareLink(String shareLink) {
		this.shareLink = shareLink;
	}
	public Bitmap getShareBitmap() {
		return shareBitmap;
	}
	public void setShareBitmap(Bitmap shareBitmap) {
		this.shareBitmap = shareBitmap;
	}
}
