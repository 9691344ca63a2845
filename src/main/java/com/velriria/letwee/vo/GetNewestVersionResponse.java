package com.velriria.letwee.vo;

/**
 * The newest published app version and where to download it.
 */
public class GetNewestVersionResponse extends ServerResponse {

	private int versionCode;
	private String url;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
