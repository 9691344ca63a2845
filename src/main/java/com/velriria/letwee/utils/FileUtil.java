/*
 * Appends lines to a log file on external storage from a background thread. writeFileToSD copies
 * the lines into a WriteMsg thread. Its run reads the existing file, decodes it from Base64 and
 * trims it to the size limit, puts it before the new lines, and writes everything back
 * Base64-encoded. Each write rereads and replaces the whole file.
 */
package com.velriria.letwee.utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class FileUtil {

	/**日志文件的大小上限，20K*/
	private static final int LogFileSize = 20*1024;

	public FileUtil() {}

	/**写string到文件中*/
	public static void writeFileToSD(String pathStr, String fileName, String msgs) {
		// A null string writes nothing, and the thread started by the list overload is not
		// returned to the caller.
		if (msgs != null) {
			ArrayList<String> msgList = new ArrayList<String>();
			msgList.add(msgs);
			writeFileToSD(pathStr, fileName, msgList);
		}
	}

	/**写ArrayList集合到文件中*/
	public static Thread writeFileToSD(String pathStr, String fileName, ArrayList<String> msg) {
		// Each write runs on a new thread, which is returned; a null or empty list starts no thread.
		if (msg != null && msg.size() != 0) {
			WriteMsg writer = new WriteMsg(msg, pathStr, fileName);
			writer.start();
			return writer;
		}
		return null;
	}
	
	/**写ArrayList集合的信息到文件*/
	private static void handlerWriteToSD(String pathStr, String fileName, ArrayList<String> msg) {
		// pathStr is concatenated directly onto the storage root and fileName onto that, with no
		// separators added, so pathStr needs leading and trailing slashes, as in
		// "/LetweeLogFile/".
		String sdCardDir = Environment.getExternalStorageDirectory().getPath() + pathStr;
		String sta = Environment.getExternalStorageState();
		if(!sta.equals(Environment.MEDIA_MOUNTED)) {
			Log.d("FileUtil", "SD card is not avaiable/writeable right now.");
		} else {
			try {
				File dirsFile = new File(sdCardDir);
				if(!dirsFile.exists()){
					// mkdir creates only the last directory level and its result is not checked; a
					// later failure lands in the catch below.
					dirsFile.mkdir();//建文件夹  
				}
				File file = new File(sdCardDir + fileName);
				if (!file.exists()) {//文件不存在时，创建文件
					file.createNewFile();	
				}
				
				// The same flag controls decoding the old content and encoding the new content, so
				// the file stays wholly Base64.
				boolean useBase64 = true;
				
				//读取文件，文件内容最大长度为LogFileSize
				String oldMsg = readFileMaxSize(file, LogFileSize, useBase64);
				//旧内容放到最前面
				msg.add(0, oldMsg);
				
				// Index 0 of msg now holds the trimmed old content, so it is written first. The
				// false flag truncates the file before the combined text is written. msg is the
				// thread's own copy, so the caller's list is not changed by that insert.
				FileOutputStream fileOutputStream = new FileOutputStream(file, false);
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < msg.size(); i++) {
					// The old content already ends with CRLF from the previous write, so the extra
					// CRLF here leaves a blank line between batches.
					String str = msg.get(i)+"\r\n";
					sb.append(str);
				}
				
				String writeData = sb.toString();
				if (useBase64) {//是否需要编码
					writeData = Base64Util.encode(writeData);
				}
				// Base64 output is ASCII, so the default charset used by getBytes does not change
				// the bytes.
				byte[] bytes = writeData.getBytes();
				try {
					fileOutputStream.write(bytes);
				} finally {
					// The stream is closed even if the write throws; the exception then goes to
					// the outer catch.
					fileOutputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**读取文件到字符串*/
	public static String readFile(File file) {
		// Lines are rejoined with CRLF whatever their original endings. A missing file or a read
		// error returns what was read so far, which is "" if nothing was read.
		StringBuffer readStr = new StringBuffer();
		try { 
			BufferedReader br = new BufferedReader(new FileReader(file));
			String temp = br.readLine();
			while(temp!=null){
				readStr.append(temp+"\r\n");
				temp = br.readLine();
			}
			br.close();
		} catch (Exception e) {
		}
		return readStr.toString();
	}

	/**读取文件，控制文件内容大小*/
	public static String readFileMaxSize(File file, int maxSize, boolean useBase64) {
		String fileData = readFile(file);
		if (useBase64) {//解码
			try {
				// If decoding throws, for example IllegalArgumentException on bad Base64, fileData
				// keeps the raw file text.
				fileData = Base64Util.decode(fileData);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			byte[] fileBt = fileData.getBytes("utf-8");
			// Each pass keeps the second half of the characters until the UTF-8 size fits. For
			// example, 50,000 ASCII bytes with a limit of 20,480 become 25,000 and then 12,500.
			while (fileBt.length > maxSize) {
				// New lines are written at the end, so keeping the later half keeps the newest
				// entries; the cut may fall mid-line.
				fileData = fileData.substring(fileData.length()/2, fileData.length());
				fileBt = fileData.getBytes("utf-8");
			}	
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return fileData;
	}

	private static class WriteMsg extends Thread {
		private ArrayList<String> msgs = null;
		private String pathName = null;
		private String fileName = null;
		public WriteMsg(ArrayList<String> msg, String pathStr, String fileName) {
			super();
			// Copying here lets the caller clear its own list right after start, as
			// DebugUtil.saveDataToFile does.
			this.msgs = cloneStrs(msg);
			this.fileName = fileName;
			this.pathName = pathStr;
		}

		@Override
		public void run() {
			super.run();
			handlerWriteToSD(pathName, fileName, msgs);
		}
	}
	
	/***
	 * 克隆string 数组
	 * @param strs
	 * @return
	 */
	private static ArrayList<String> cloneStrs(ArrayList<String> strs) {
		// Shallow copy into a new list; null or empty input gives an empty list.
		ArrayList<String> msgs = new ArrayList<String>();
		if (strs != null && strs.size() != 0) {
			int len= strs.size();
			for (int i = 0; i < len; i++) {
				msgs.add(strs.get(i));
			}
		}
		return msgs;
	}
}
