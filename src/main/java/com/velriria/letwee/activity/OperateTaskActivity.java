/*
 * Handles submitting a task's check items. A tap on submit starts a location lookup, and the
 * location listener calls back to build the submit request. Building it first checks that required
 * items are filled. It then queues picture uploads and one text save, and counts them in
 * savesPending. With saves queued, the submit request is parked and sent only after every save has
 * succeeded. A failed save clears it, so nothing is submitted. A successful submit broadcasts a
 * task-list refresh and closes the screen. The screen also receives picked or captured images and
 * stores their path on the check item that was tapped.
 */
package com.velriria.letwee.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galteto.BitmapUtils;
import com.baidu.location.BDLocationListener;
import com.velriria.letwee.bdlocationlistener.TaskActionBDLocationListener;
import com.velriria.letwee.configs.Keys;
import com.velriria.letwee.net.FastJsonRequest;
import com.velriria.letwee.net.MultipartRequest;
import com.velriria.letwee.net.ServerManager;
import com.velriria.letwee.utils.DebugUtil;
import com.velriria.letwee.utils.ToastUtil;
import com.velriria.letwee.vo.CheckItem;
import com.velriria.letwee.vo.DeviceInfo;
import com.velriria.letwee.vo.ServerResponse;
import com.velriria.letwee.vo.TaskDef;
import com.velriria.letwee.vo.WifiConnectedItem;
import com.velriria.letwee.vo.WifiScanedItem;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity
public class OperateTaskActivity extends ReadTaskActivity {

	/**
	 * Holds the task definition's name, which is shown as the screen title.
	 */
	protected String strTitle;
	
	/**
	 * When this equals Keys.reqIng, a successful submit sets the result code Keys.retIngSubmit for
	 * the caller.
	 */
	@Extra int reqCode;
	
	/**
	 * Created once on the first tap and reused afterwards. This way each bdLocUtil.stop call
	 * targets the same listener that start registered.
	 */
	private BDLocationListener submitTaskListener;
	/**
	 * Saves not yet answered, and the submit that waits for them; a failed save drops it.
	 */
	private int savesPending;
	/**
	 * Holds the parked submit request. Null means no submit is waiting, either because none was
	 * parked or because a save failed.
	 */
	private FastJsonRequest<ServerResponse> submitRequest;

	@AfterViews void initOperate(){
		TaskDef taskDef = task.getTaskDef();
		strTitle = taskDef.getName();
		tvTitle.setText(strTitle);		
	}
	
	/**
	 * The submit request is not built here. It is built later, when the location listener calls
	 * createFastJsonRequest with the device and Wi-Fi data.
	 */
	@Click void vSubmit(){
		if(submitTaskListener == null){
			submitTaskListener = new TaskActionBDLocationListener(this){
				@Override
				protected FastJsonRequest<ServerResponse> createFastJsonRequest(
						DeviceInfo deviceInfo,
						WifiConnectedItem wifiConnected, List<WifiScanedItem> wifisScaned)
				{
					return createSubmitTaskRequest(deviceInfo, wifiConnected, wifisScaned);
				}
			};
		}
		bdLocUtil.start(submitTaskListener);
	}
	
	/**
	 * Returns null and stops location updates when a required check item is empty, or when the
	 * submit waits for the saves.
	 */
	private FastJsonRequest<ServerResponse> createSubmitTaskRequest(DeviceInfo deviceInfo,
			WifiConnectedItem wifiConnected, List<WifiScanedItem> wifisScaned)
	{
		FastJsonRequest<ServerResponse> reqs = null;
		// Picture and text uploads are queued here, before the submit request is built; when any
		// are queued, the submit is sent once all of them have succeeded, and not after a failure.
		savesPending = 0;
		submitRequest = null;
		// Only when this returns true are any save requests queued; savesPending is their count.
		boolean submitEnable = saveCheckItems(wifiConnected, deviceInfo, wifisScaned);
		if(submitEnable){
			String url = ServerManager.submitTaskURL;
			reqs = new FastJsonRequest<ServerResponse>(
					url,
					ServerResponse.class,
					ServerManager.submitTask(task.getId(), wifiConnected, deviceInfo, wifisScaned),
					new Response.Listener<ServerResponse>() {
						@Override
						public void onResponse(ServerResponse response) { 
							OperateTaskActivity.this.toastUtil.cancel();						
							// On success, shows a toast, optionally sets the result, and
							// broadcasts Keys.actiongTask with Keys.listDiffOthers so other
							// screens can refresh. The screen finishes last.
							if(response.isSuccessful()){
								toastShort("提交任务成功");
								if(reqCode==Keys.reqIng)
									OperateTaskActivity.this.setResult(Keys.retIngSubmit);
								
								Intent intent = new Intent(Keys.actiongTask);
								intent.putExtra(Keys.exListDiff, Keys.listDiffOthers);
								sendBroadcast(intent);
			
								finish();
							}else{
								toastShort("提交任务失败,"+response.getMsg());
								DebugUtil.DebugE(response.getMsg());
							}
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							OperateTaskActivity.this.toastUtil.cancel();
							toastShort("提交任务失败");
						}
					});
		}
		else{
			// Validation failed, so location updates are stopped and null is returned. A toast has
			// already named the missing item.
			bdLocUtil.stop(submitTaskListener);
		}
		// Example: two new local pictures plus some filled text give savesPending 3. The submit is
		// parked, location is stopped, and null is returned. With no saves queued, the request is
		// returned to the listener.
		if(submitEnable && savesPending > 0){
			submitRequest = reqs;
			bdLocUtil.stop(submitTaskListener);
			return null;
		}
		return reqs;
	}

	/**
	 * Each successful save decrements the count. With 3 saves, the third success reaches 0 and
	 * queues the parked submit. After a failure, submitRequest is null, so later successes send
	 * nothing.
	 */
	private void submitWhenSaved(){
		if(--savesPending == 0 && submitRequest != null){
			mQueue.add(submitRequest);
			toastUtil.showBusy();
		}
	}

	/**
	 * Picture uploads are queued before the text save, and neither is queued unless validation
	 * passes.
	 */
	private boolean saveCheckItems(WifiConnectedItem wifiConnected, DeviceInfo deviceInfo,
			List<WifiScanedItem> wifisScaned)
	{
		boolean submitEnable = validateCheckItems();
		if(submitEnable){
			savePicCheckItems(wifiConnected, deviceInfo, wifisScaned);
			saveTextCheckItems(wifiConnected, deviceInfo, wifisScaned);
		}
		return submitEnable;
	}
	
	/**
	 * Picture items are checked on content, while text items are checked on str, the live edited
	 * text. Whitespace-only counts as empty. The check stops at the first required empty item and
	 * names it in a long toast.
	 */
	private boolean validateCheckItems(){
		boolean isEmpty;
		for(CheckItem item : itemsPic){
			isEmpty = (item.getContent()==null || item.getContent().trim().length()==0);
			if(item.isRequired() && isEmpty){
				ToastUtil.showLongToast(activity, "请选择"+item.getTitle());
				return false;
			}
		}
		boolean isEmptyStr;
		for(CheckItem item : itemsText){
			isEmptyStr = (item.getStr()==null || item.getStr().trim().length()==0);
			if(item.isRequired() && isEmptyStr){
				ToastUtil.showLongToast(activity, "请填写"+item.getTitle());
				return false;
			}
		}
		return true;
	}

	private void savePicCheckItems(WifiConnectedItem wifiConnected, DeviceInfo deviceInfo,
			List<WifiScanedItem> wifisScaned)
	{
		// Items with null content have no picture and are skipped.
		for(CheckItem item : itemsPic){
			if(item.getContent() != null)
				savePicCheckItem(item.getId(), item.getContent(), wifiConnected, deviceInfo, wifisScaned);
		}
	}

	private void savePicCheckItem(String checkItemId, String fileFullName, WifiConnectedItem wifiConnected,
			DeviceInfo deviceInfo, List<WifiScanedItem> wifisScaned)
	{
		// Already uploaded images are remote URLs and need no upload
		if(fileFullName.startsWith("http://") || fileFullName.startsWith("https://"))
			return;
		
		String url = ServerManager.savePicCheckItemURL;
		MultipartRequest savePicRequest = 
				new MultipartRequest(
						Request.Method.POST,
						url, 
						ServerManager.savePicCheckItem(task.getId(), checkItemId,
								fileFullName, wifiConnected, deviceInfo, wifisScaned)  ,
						new Response.Listener<ServerResponse>() {
							
							@Override
							public void onResponse(ServerResponse response) {
								OperateTaskActivity.this.toastUtil.cancel();						
								
								if(response.isSuccessful()){
									DebugUtil.DebugE("提交任务成功.");
									submitWhenSaved();
								}
								else{
									// Clearing the parked submit blocks the whole submission. The
									// counter is not decremented here.
									submitRequest = null;
									toastShort("保存图片失败,"+response.getMsg());
									DebugUtil.DebugE(response.getMsg());
								}
							}
						}, new Response.ErrorListener() {
							
							@Override
							public void onErrorResponse(VolleyError error) {
								OperateTaskActivity.this.toastUtil.cancel();
								submitRequest = null;
								toastShort("保存图片失败");
								DebugUtil.DebugE("保存图片失败");
							}
						});
		
		// The save is counted as it is queued, so that createSubmitTaskRequest sees the full count
		// once saveCheckItems returns.
		savesPending++;
		mQueue.add(savePicRequest);
		toastUtil.showBusy();
	}

	private void saveTextCheckItems(WifiConnectedItem wifiConnected, DeviceInfo deviceInfo,
			List<WifiScanedItem> wifisScaned)
	{
		// With no text items, nothing is saved and the count is not changed.
		if(itemsText.size()==0)
			return;
		
		ArrayList<CheckItem> list = new ArrayList<CheckItem>();
		for(CheckItem item : itemsText){
			String str = item.getStr();
			// Copies each non-blank edited text into content, so all filled text items go in one
			// request. Blank items are left out.
			if(str!=null && str.trim().length()!=0){
				item.setContent(str);
				list.add(item);
			}
		}
		
		if(list.size()==0)
			return;
		
		String url = ServerManager.saveTextCheckItemsURL;
		FastJsonRequest<ServerResponse> saveTextRequest = 
				new FastJsonRequest<ServerResponse>(
				url,
				ServerResponse.class,
				ServerManager.saveTextCheckItems(task.getId(), list,
						wifiConnected, deviceInfo, wifisScaned),
				new Response.Listener<ServerResponse>() {
					@Override
					public void onResponse(ServerResponse response) {
						OperateTaskActivity.this.toastUtil.cancel();						
						
						if(response.isSuccessful()){
							DebugUtil.DebugE("保存文本成功.");
							submitWhenSaved();
						}
						else{
							submitRequest = null;
							ToastUtil.showLongToast(OperateTaskActivity.this.activity, "保存文本失败,"+response.getMsg());
							DebugUtil.DebugE(response.getMsg());
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						OperateTaskActivity.this.toastUtil.cancel();
						submitRequest = null;
						ToastUtil.showLongToast(OperateTaskActivity.this.activity, "保存文本失败");
					}
				});
		
		savesPending++;
		mQueue.add(saveTextRequest);
		toastUtil.showBusy();
	}
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks and results without data are ignored.
		if (resultCode == Activity.RESULT_OK && data !=null) {
			if (requestCode == reqAlbum) {
				Uri selectedImage = data.getData();
				// An encoded path under /storage is used directly as a file path. Any other URI is
				// resolved through the MediaStore DATA column.
				String filePath = selectedImage.getEncodedPath();
				
				if(!filePath.startsWith("/storage"))
					filePath = getPathFromUri(selectedImage);
				
				setImage(filePath);
				
			} else if (requestCode == reqCamera) {
				// The camera screen returns only a file name, which is resolved inside the app's
				// private files directory.
				String fileName = data.getStringExtra(Keys.exFileName);
				String filePath = getFileStreamPath(fileName).getAbsolutePath();
				
				setImage(filePath);
			}
		}
	}
	
	/**
	 * Reads the DATA column from the first row of the query result for the given URI.
	 */
	protected String getPathFromUri(Uri selectedImage) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(selectedImage,
				proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		cursor.close();
		return path;
	}

	protected void setImage(String filePath) {		
		// Sizes the image button as a square one fifth of SCH; for example, SCH 1920 gives 384 by
		// 384. The bitmap is decoded at that size.
		int vSize = SCH/5;
		ViewGroup.LayoutParams layoutParams = currentImageButton.getLayoutParams();
		layoutParams.width = vSize;
		layoutParams.height = vSize;
		
		Bitmap bitmap = BitmapUtils.getBitmapFromFile(filePath, vSize, vSize);
		currentImageButton.setImageBitmap(bitmap);
		
		// Storing the local path as content makes savePicCheckItem upload it on the next submit.
		currentCheckItem.setContent(filePath);
	}

}
