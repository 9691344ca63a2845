/*
 * Handles one-key share results. Only when a WeChat Moments share completes does it queue a
 * posting request with the uid, the current timestamp and the wzfId passed to the constructor. A
 * busy toast is shown after the request is queued and cancelled in either response listener. A
 * SUCCESS message or any error hides the share button, while share cancel and share error do
 * nothing.
 */
package com.velriria.letwee.utils;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velriria.letwee.configs.LeTweeApp_;
import com.velriria.letwee.net.FastJsonRequest;
import com.velriria.letwee.net.ServerManager;
import com.velriria.letwee.net.volley.MyRequestQueue;
import com.velriria.letwee.vo.PostingResponse;

import java.util.HashMap;

/**
 * 	一键分享平台回调类，分享到微信朋友圈完成后调用服务端入账接口
 */
public class OneKeyShareCallback implements PlatformActionListener{

	private Button btnShare;
	private Context context;
	private ToastUtil toastUtil;
	private MyRequestQueue mQueue;
	/**
	 * Read once when the object is built, so a later uid change is not seen by this instance.
	 */
	private String uid = LeTweeApp_.getInstance().getUid();
	private String wzfId;
	
	public OneKeyShareCallback(Context context,String wzfId,Button btnShare){
		this.context = context;
		this.wzfId = wzfId;
		this.btnShare = btnShare;
	}
	
	@Override
	public void onCancel(Platform arg0, int arg1) {
	}
	
	@Override
	public void onComplete(Platform platform, int arg1, HashMap<String, Object> arg2) {
		// Completions on other platforms send no request.
		if(platform instanceof WechatMoments){
			// The queue and toast helper are created on the first qualifying completion and reused
			// after that.
			if(mQueue==null){
				mQueue = LeTweeApp_.getInstance().getMyRequestQueue();
			}
			if(toastUtil == null){
				toastUtil = new ToastUtil(context);
			}
			String url = ServerManager.getPosting;
			FastJsonRequest<PostingResponse> postingRequest = new FastJsonRequest<PostingResponse>(
					url, PostingResponse.class,
					ServerManager.posting(uid,System.currentTimeMillis(),"wzfkey",wzfId), new Response.Listener<PostingResponse>() {
						@Override
						public void onResponse(PostingResponse response) {
							toastUtil.cancel();
							// Any other message only cancels the busy toast and leaves the button
							// visible; a null message throws here.
							if(response.getMessage().equals("SUCCESS")){
								ToastUtil.showLongToast(context, "入账成功");
								btnShare.setVisibility(View.INVISIBLE);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							toastUtil.cancel();
							ToastUtil.showLongToast(context, "入账失败");
							// The button is hidden on error as well, so this button cannot resend
							// the posting.
							btnShare.setVisibility(View.INVISIBLE);
						}
					});
			mQueue.add(postingRequest);
			toastUtil.showBusy();
		}
	}
	
	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
	}
}
