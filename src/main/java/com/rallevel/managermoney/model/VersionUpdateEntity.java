/*
 * Version-check reply that adds a version-code string and a download path to the fields inherited
 * from AboutManageMoneyEntity.
 */
package com.rallevel.managermoney.model;

/**
 * 版本更新信息
 */
public class VersionUpdateEntity extends AboutManageMoneyEntity {

	private static final long serialVersionUID = 1L;
	private String versionCode;// 版本号
	private String download_url;// 下载路径

	public String getVersionCode() {
		return versionCode;
	}
	public String getDownload_url() {
		return download_url;
	}
}
