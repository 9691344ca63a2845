package com.velriria.letwee.utils;

/**
 * Generic callback shapes that differ only in their arguments: one object, two objects, none, or
 * an index plus an object.
 */
public class ObjectInterface {

	/**
	 * 返回的接口
	 */
	public static interface ObjReturnMet {

		/**
		 * 回调接口  动作里定义
		 * 
		 * @param obj
		 */
		public void callback(Object obj);

	}
	
	/**
	 * 返回的接口
	 */
	public static interface ObjReturnMet2 {

		/**
		 * 回调接口  动作里定义
		 * 
		 * @param arg0
		 * @param arg1
		 */
		public void callback(Object arg0, Object arg1);

	}

	/**
	 * 返回的接口，无参数返回
	 */
	public static interface ObjReturnMet3 {

		/**
		 * 回调接口  动作里定义
		 */
		public void callback();

	}
	
	/**
	 * 返回的接口
	 */
	public static interface ObjReturnMet4 {

		/**
		 * 回调接口  动作里定义
		 * 
		 * @param index
		 * @param obj
		 */
		public void callback(int index, Object obj);

	}
}
