/*
 * Builds the URL constants and the form-parameter maps that the request classes send. Calls of a
 * logged-in user start from session(), and task actions add their device and Wi-Fi data through
 * taskAction on top of it. Some builders extend another builder's map, while login, registration,
 * SMS and version calls start from an empty Params. Each builder returns a new map that the caller
 * may still add to. posting is signed instead: its map is a sorted TreeMap whose values are hashed
 * with md5Hex.
 */
package com.velriria.letwee.net;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.velriria.letwee.configs.LeTweeApp;
import com.velriria.letwee.constants.NetMethodConst;
import com.velriria.letwee.constants.ServerParameters;
import com.velriria.letwee.utils.DeviceUtil;
import com.velriria.letwee.vo.CheckItem;
import com.velriria.letwee.vo.DeviceInfo;
import com.velriria.letwee.vo.WifiConnectedItem;
import com.velriria.letwee.vo.WifiScanedItem;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The server's addresses and the parameter maps of its calls. Every call is a form POST to
 * API + method name and answers JSON (see vo). The server comes from the system property
 * letwee.server, read once when this class is first used.
 */
public class ServerManager {

	/**
	 * Every URL constant below is concatenated from this when the class is initialised, so setting
	 * the property afterwards changes none of them.
	 */
	public static final String SERVER_PREFIX = System.getProperty("letwee.server", "http://localhost:8080");
	/**
	 * Ends in a slash, so each method name is appended as is to form a full URL.
	 */
	private static final String API = SERVER_PREFIX + "/backend/app/";

	/**
	 * FastJsonRequest gives its retry policy this timeout with no retries, so a call fails after
	 * 15 s without a second attempt.
	 */
	static final int TIMEOUT_MS = 15000;

	/** Values of the task state the server filters the user's tasks by. */
	public static final String curStateIng = "1";
	public static final String curStateAuditing = "2";
	public static final String curStateSuccess = "3";
	public static final String curStateFail = "4";

	public static final String LEQUAN_INDEX = API + "lequan/index";
	public static final String HOT_EVENT_PAGE = API + "lequan/hotEvent";

	public static final String loginURL = API + NetMethodConst.MethodStrLogin;
	public static final String loginByDeviceIdURL = API + NetMethodConst.MethodStrLoginByDeviceId;
	public static final String registerURL = API + NetMethodConst.MethodStrRegister;
	public static final String getSmsVerifyCodeURL = API + NetMethodConst.MethodStrGetSmsVerifyCode;
	public static final String resetPasswordURL = API + NetMethodConst.MethodStrResetPassword;
	public static final String logoutURL = API + NetMethodConst.MethodStrLogout;
	public static final String getPersonalInfoURL = API + NetMethodConst.MethodStrGetPersonalInfo;
	public static final String withDrawURL = API + NetMethodConst.MethodStrWithdraw;
	/**
	 * These paths are written here directly; the others come from NetMethodConst.
	 */
	public static final String getDuibaSwitchURL = API + "getDuibaSwitch";
	public static final String getDuibaUrlURL = API + "getDuibaUrl";
	public static final String getDuibaUrlURLForClickMoney = API + "getDuibaUrlForClickMoney";
	public static final String getAdBannersURL = API + NetMethodConst.MethodStrGetAdBanners;
	public static final String getTaskDefListURL = API + NetMethodConst.MethodStrGetTaskDefList;
	public static final String getTaskDefURL = API + NetMethodConst.MethodStrGetTaskDef;
	public static final String takeTaskURL = API + NetMethodConst.MethodStrTakeTask;
	public static final String getTaskListURL = API + NetMethodConst.MethodStrGetTaskList;
	public static final String checkInDataURL = API + NetMethodConst.MethodStrCheckIn;
	public static final String saveTextCheckItemsURL = API + NetMethodConst.MethodStrSaveTextCheckItems;
	public static final String savePicCheckItemURL = API + NetMethodConst.MethodStrSavePicCheckItem;
	public static final String submitTaskURL = API + NetMethodConst.MethodStrSubmitTask;
	/**
	 * Its parameters come from getAbandonTaskParamMap, and getPosting's come from posting().
	 */
	public static final String abandonTask = API + "abandonTask";
	public static final String getTaskBillListURL = API + "getTaskBillList";
	public static final String getPosting = API + "posting";
	public static final String getNewestVersionURL = API + "getNewestVersion";

	/** A parameter map that sends null values as "": Volley refuses null values. */
	static class Params extends HashMap<String, String> {
		private static final long serialVersionUID = 1L;

		@Override
		public String put(String key, String value) {
			// For example, session() sends accessToken as "" when the app holds no token.
			return super.put(key, value == null ? "" : value);
		}
	}

	/** The calls of a logged-in user carry its access token and uid. */
	private static Map<String, String> session() {
		// A fresh Params each time, so keys added for one call never appear in another call's map.
		Map<String, String> map = new Params();
		LeTweeApp app = LeTweeApp.getInstance();
		map.put("accessToken", app.getAccessToken());
		map.put("uid", app.getUid());
		return map;
	}

	/** Adds the Wi-Fi, device and scan data of a task action, each as JSON text. */
	private static Map<String, String> taskAction(String taskKey, String id, WifiConnectedItem wifi,
			DeviceInfo device, List<WifiScanedItem> scans) {
		// Built on session(), so every task action also carries the access token and uid.
		Map<String, String> map = session();
		// taskKey names the id: takeTask sends taskDefId, and the other task actions send taskId.
		map.put(taskKey, id);
		map.put("wifiConnected", JSON.toJSONString(wifi));
		map.put("deviceInfo", JSON.toJSONString(device));
		map.put("wifiScaned", JSON.toJSONString(scans));
		return map;
	}

	public static Map<String, String> login(Context context, String userName, String password,
			String imei, String idfa) {
		// An empty Params rather than session(): this call sends no token.
		Map<String, String> map = new Params();
		map.put(ServerParameters.USERNAME, userName);
		map.put("password", password);
		map.put("imei", imei);
		map.put("idfa", idfa);
		return map;
	}

	/** Logs in as the account this device last logged in with. */
	public static Map<String, String> loginByDeviceId(Context context) {
		Map<String, String> map = new Params();
		// The device id from DeviceUtil is the only value sent; there is no token or user name.
		map.put(ServerParameters.DEVICE_ID, DeviceUtil.GetDeviceId(context));
		return map;
	}

	public static Map<String, String> register(String cnName, String userName, String password,
			String smsId, String code, String associateCode, String imei, String idfa) {
		Map<String, String> map = new Params();
		map.put("cnName", cnName);
		map.put(ServerParameters.USERNAME, userName);
		map.put("password", password);
		map.put("smsId", smsId);
		map.put("code", code);
		map.put("associateCode", associateCode);
		map.put("imei", imei);
		map.put("idfa", idfa);
		return map;
	}

	public static Map<String, String> getSmsVerifyCode(String phone) {
		Map<String, String> map = new Params();
		map.put("phone", phone);
		return map;
	}

	public static Map<String, String> resetPassword(String userName, String smsId, String code,
			String password) {
		Map<String, String> map = new Params();
		map.put(ServerParameters.USERNAME, userName);
		map.put("smsId", smsId);
		map.put("code", code);
		map.put("password", password);
		return map;
	}

	public static Map<String, String> logout(Context context) {
		return session();
	}

	public static Map<String, String> getPersonalInfo() {
		return session();
	}

	public static Map<String, String> withDraw(String amount) {
		Map<String, String> map = session();
		map.put("amount", amount);
		return map;
	}

	public static Map<String, String> getDuibaSwitch() {
		return session();
	}

	public static Map<String, String> getDuibaUrl(String userName) {
		Map<String, String> map = session();
		map.put(ServerParameters.USERNAME, userName);
		return map;
	}

	public static Map<String, String> getDuibaUrlForClickMoney(String dianAccountId, String userName) {
		// Starts from getDuibaUrl's map, so it sends the session, the user name and dianAccountId.
		Map<String, String> map = getDuibaUrl(userName);
		map.put("dianAccountId", dianAccountId);
		return map;
	}

	public static Map<String, String> getAdBanners() {
		return session();
	}

	public static Map<String, String> getTaskDefList(int page) {
		Map<String, String> map = session();
		// Sent as decimal text, e.g. page 2 as "2".
		map.put("page", String.valueOf(page));
		return map;
	}

	/** Only the definitions whose name contains name. */
	public static Map<String, String> getTaskDefList(String name, int page) {
		// Reuses the paged map and adds name; a null name goes out as "" because the map is a
		// Params.
		Map<String, String> map = getTaskDefList(page);
		map.put("name", name);
		return map;
	}

	public static Map<String, String> getTaskDef(String taskDefId) {
		Map<String, String> map = session();
		map.put("taskDefId", taskDefId);
		return map;
	}

	public static Map<String, String> takeTask(String taskDefId, WifiConnectedItem wifi,
			DeviceInfo device, List<WifiScanedItem> scans) {
		return taskAction("taskDefId", taskDefId, wifi, device, scans);
	}

	public static Map<String, String> checkIn(String taskId, WifiConnectedItem wifi,
			DeviceInfo device, List<WifiScanedItem> scans) {
		return taskAction("taskId", taskId, wifi, device, scans);
	}

	public static Map<String, String> submitTask(String taskId, WifiConnectedItem wifi,
			DeviceInfo device, List<WifiScanedItem> scans) {
		// Builds exactly the map that checkIn builds for the same arguments.
		return taskAction("taskId", taskId, wifi, device, scans);
	}

	/** The items go as a JSON array of {id, content}. */
	public static Map<String, String> saveTextCheckItems(String taskId, List<CheckItem> items,
			WifiConnectedItem wifi, DeviceInfo device, List<WifiScanedItem> scans) {
		// Each item becomes its own map, so two items go out as a JSON array of two objects, each
		// with id and content.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (CheckItem item : items) {
			Map<String, String> one = new HashMap<String, String>();
			one.put("id", item.getId());
			one.put("content", item.getContent());
			list.add(one);
		}
		// The check items are added after taskAction, next to the same session, task and device
		// fields that the other task actions send.
		Map<String, String> map = taskAction("taskId", taskId, wifi, device, scans);
		map.put("checkItems", JSON.toJSONString(list));
		return map;
	}

	/** For MultipartRequest: the picture's path goes under MultipartRequest.FILE. */
	public static Map<String, String> savePicCheckItem(String taskId, String checkItemId,
			String fileFullName, WifiConnectedItem wifi, DeviceInfo device, List<WifiScanedItem> scans) {
		Map<String, String> map = taskAction("taskId", taskId, wifi, device, scans);
		map.put("checkItemId", checkItemId);
		// MultipartRequest skips this entry as text and uploads the file at this path instead;
		// every other entry, JSON included, becomes a text part.
		map.put(MultipartRequest.FILE, fileFullName);
		return map;
	}

	public static Map<String, String> getAbandonTaskParamMap(String taskId) {
		Map<String, String> map = session();
		map.put("taskId", taskId);
		return map;
	}

	/**
	 * state is one of the curState values above, e.g. curStateAuditing, "2".
	 */
	public static Map<String, String> getTaskListByPageAndState(String state, int page) {
		Map<String, String> map = session();
		map.put("state", state);
		map.put("page", String.valueOf(page));
		return map;
	}

	/** lastTimeStamp 0 asks for the newest bills, otherwise for those older than it. */
	public static Map<String, String> getTaskBillList(long lastTimeStamp, int pageSize) {
		Map<String, String> map = session();
		map.put("lastUpdateTimestamp", String.valueOf(lastTimeStamp));
		map.put("pageSize", String.valueOf(pageSize));
		return map;
	}

	/**
	 * Books the reward of a micro-forward share. Like the wzf page request, the values are joined
	 * in key order, the secret key appended, and only the md5 of that goes out, as "key".
	 */
	public static Map<String, String> posting(String uid, long timestamp, String key, String wzfId) {
		// A TreeMap keeps the keys sorted, so the values join as timestamp, uid, wzfId; nulls are
		// replaced here by hand because this map is not a Params and carries no session.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("uid", uid == null ? "" : uid);
		map.put("timestamp", String.valueOf(timestamp));
		map.put("wzfId", wzfId == null ? "" : wzfId);
		StringBuilder sb = new StringBuilder();
		// E.g. uid "12", timestamp 1000 and wzfId "5" join to "1000125"; with key "k" the hash is
		// md5Hex("1000125k").
		for (String value : map.values()) {
			sb.append(value);
		}
		// Added after the join, so the digest never covers itself, and the key argument goes out
		// only inside it.
		map.put("key", md5Hex(sb + key));
		return map;
	}

	public static Map<String, String> getNewestVersion() {
		Map<String, String> map = new Params();
		// No session, so the version can be checked before login.
		map.put("platform", "android");
		return map;
	}

	/** Lower-case hex md5 of the UTF-8 bytes of s. */
	public static String md5Hex(String s) {
		try {
			// An MD5 digest is 16 bytes, so the result is always 32 hex characters.
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask keeps negative bytes two digits wide, e.g. (byte) -1 prints as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are required on every Java platform, so this wraps checked exceptions
			// that are not expected to occur.
			throw new IllegalStateException(e);
		}
	}
}
