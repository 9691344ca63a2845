// Stand-in for UMeng push's UMessage (com.umeng.message.entity): a pushed message; the app reads
// only its custom string.
package com.umeng.message.entity;

public class UMessage {
	public String custom;
}
