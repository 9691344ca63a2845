/*
 * Server reply carrying a list of AdBanner items on top of the ServerResponse base.
 */
package com.velriria.letwee.vo;

import java.util.List;

public class AdBannerResponse extends ServerResponse{

	private List<AdBanner> list;

	public List<AdBanner> getList() {
		return list;
	}

	public void setList(List<AdBanner> list) {
		this.list = list;
	}
	
}
