/*
 * Pairs share parameters with their platform name; ShareGridView.getShareParam builds one for each
 * tapped item.
 */
package com.velriria.letwee.constants;

import cn.sharesdk.framework.Platform;

import java.io.Serializable;

public class MyShareParams implements Serializable{
	private static final long serialVersionUID = 6662977415783236934L;
	public Platform.ShareParams paramsToShare;
	public String platform;

}
