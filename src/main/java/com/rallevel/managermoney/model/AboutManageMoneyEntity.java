/*
 * Holds the version name, summary, force-update flag and success flag of a version reply as a
 * plain serializable bean; its setters and getters store and return values without checks.
 */
package com.rallevel.managermoney.model;

import java.io.Serializable;

public class AboutManageMoneyEntity implements Serializable {

	/**
	 * Fixed so serialized copies stay readable while the class shape stays compatible.
	 */
	private static final long serialVersionUID = 4527242414861230999L;
	// android 版本
	private String version;// 版本名称
	private String summary;// 版本描述
	/**
	 * Stored as an int rather than a boolean, so any code reading it decides which numbers count
	 * as forced.
	 */
	private int isForceUpdate;// 是否需要强制更新
	private int successful;// 是否成功

	public void setVersion(String version) {
		this.version = version;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public void setIsForceUpdate(int isForceUpdate) {
		this.isForceUpdate = isForceUpdate;
	}
	public void setSuccessful(int successful) {
		this.successful = successful;
	}
	public String getVersion() {
		return version;
	}
	public String getSummary() {
		return summary;
	}
	public int getIsForceUpdate() {
		return isForceUpdate;
	}
	public int getSuccessful() {
		return successful;
	}

}
