/*
 * Plain holder for one banner: a title, a picture address and a link target, each stored and
 * returned as given, with no checks or defaults.
 */
package com.velriria.letwee.vo;

public class AdBanner {

	private String title;
	private String picUrl;
	/**
	 * "#" (or blank) means the banner links nowhere.
	 */
	private String redirectUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}
}
