/*
 * Content to share: title, text, image url and target url, read by ShareGridView.getShareParam for
 * every platform.
 */
package com.velriria.letwee.constants;

import java.io.Serializable;

public class ShareInfo implements Serializable{
	private static final long serialVersionUID = -7809780476046577404L;
	public String share_title;
	public String share_content;
	public String share_img_url;
	public String share_url;
}
