/*
 * One share target shown in ShareGridView; typeName holds the platform NAME that getShareParam
 * switches on.
 */
package com.velriria.letwee.constants;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ShareComponent implements Serializable {
	private static final long serialVersionUID = -8786336185390179171L;

	public String appName;

	public String packageName;
	
	public String clsname;
	
	public String typeName;

	public Bitmap icon;

}
