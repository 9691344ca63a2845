/*
 * Declares a single no-argument callback for implementers to supply.
 */
package com.velriria.letwee.utils;

public interface DisblayUtilCallBack {

	public void disblayUtilcallBack();
}
