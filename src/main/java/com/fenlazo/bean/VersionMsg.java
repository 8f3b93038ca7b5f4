/*
 * Version data: an int versionCode, a free-text versionName, an update log and a download address,
 * all with plain accessors. Only versionCode can be compared numerically.
 */
package com.fenlazo.bean;

/**
 * 版本信息
 */
public class VersionMsg {
	private int versionCode;
	private String versionName;
	private String updateLog;
	private String downloadUrl;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getUpdateLog() {
		return updateLog;
	}

	public void setUpdateLog(String updateLog) {
		this.updateLog = updateLog;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
