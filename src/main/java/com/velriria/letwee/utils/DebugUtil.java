/*
 * Sends each message to Logcat and also buffers it, with an MMddHHmmss timestamp, in one static
 * list shared by all callers. saveDataToFile passes that list to FileUtil for writing and then
 * empties it.
 */
package com.velriria.letwee.utils;

import android.util.Log;

import java.util.ArrayList;

public class DebugUtil {

	private static final String Tag = "DebugTag";
	
	private static final String FilePath = "/LetweeLogFile/";
	private static final String FileName = "Log.t";

	/**
	 * Static and unsynchronized, so every caller in the process appends to this same list.
	 */
	private static ArrayList<String> msgs = new ArrayList<String>();
	
	private static int MaxMgsLen = 25;//最大日志条数上限
	
	public static void Debug(String msg) {
		Print(PrintType.D, msg);
	}
	
	public static void DebugE(String msg) {
		Print(PrintType.E, msg);
	}

	private static void Print(PrintType type, String msg) {
		// D goes to Log.d and E to Log.e.
		if (type == PrintType.D) {
			Log.d(Tag, msg);
		}  else if (type == PrintType.E){
			Log.e(Tag, msg);
		}
		
		// The size check runs before the add, so the list can hold 26 entries; the next call
		// clears all of them and starts again from one.
		if (msgs.size() > MaxMgsLen) {//超过MaxMgsLen条日志，自动清除掉之前的
			msgs.clear();
		}
		String curTime = DateUtil.getCurTime(DateUtil.MMddHHmmss);
		//写入日志
		msgs.add(curTime+" "+msg);
	}
	
	/**保存日志信息到文件，记得按需调用；返回写文件的线程（没有可写的日志时为 null）*/
	public static Thread saveDataToFile() {
		//保存日志
		Thread writer = FileUtil.writeFileToSD(FilePath, FileName, msgs);
		//清除写入后的日志
		msgs.clear();
		// Clearing the list does not affect the pending write, because the writer thread copied
		// the list in its constructor.
		return writer;
	}
	private enum PrintType {
		D,E
	}
}
