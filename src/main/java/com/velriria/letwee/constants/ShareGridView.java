/*
 * Compound view that shows a grid of four fixed share targets, WeChat, WeChat Moments, QQ and
 * QZone, each with a label and an icon. Construction inflates the grid layout and fills the list
 * and adapter at once, and the adapter tags each item view with a ViewHolder. A tap reads the
 * platform name from that holder, builds platform-specific share parameters from the ShareInfo
 * given to setShareInfo, and hands them to the click listener. Call setShareInfo before the first
 * tap while a listener is set, because getShareParam reads mShareInfo fields directly.
 */
package com.velriria.letwee.constants;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.velriria.letwee.R;
import com.velriria.letwee.utils.ImageUtil;
import com.velriria.letwee.utils.ObjectInterface;

import java.util.ArrayList;
import java.util.List;

public class ShareGridView extends LinearLayout implements
		android.view.View.OnClickListener {
	GridView grid = null;

	List<ShareComponent> list;

	Adapter adapter;

	Context mContext;
	
	ShareInfo mShareInfo;
	
	/**
	 * Optional; with no listener, onClick does nothing and no parameters are built.
	 */
	ObjectInterface.ObjReturnMet2 clickListener;
	
	public ShareGridView(Context context) {
		super(context);
		init(context);
	}

	public ShareGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public void setClickListener(ObjectInterface.ObjReturnMet2 listener){
		clickListener = listener;
	}

	private void init(Context pContext) {
		mContext = pContext;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the layout to this LinearLayout, so the
		// gridview is found inside it.
		View layout = inflater.inflate(R.layout.view_share_grid, this);
		grid = (GridView) layout.findViewById(R.id.gridview);

		initListData();

	}
	
	public void setShareInfo(ShareInfo s){
		mShareInfo = s;
	}

	public void initListData() {
		// Each call replaces the list and the adapter, so a second call rebuilds the grid rather
		// than appending four more items.
		list = new ArrayList<ShareComponent>();
		
		// typeName uses the SDK platform NAME constant so getShareParam can match it; packageName
		// and clsname are left null here.
		ShareComponent wechat = new ShareComponent();
		wechat.typeName = Wechat.NAME;
		wechat.appName = mContext.getResources().getString(
				R.string.share2wechat);
		wechat.icon = ImageUtil.readBitMap(mContext, R.drawable.logo_wechat);
		list.add(wechat);
		
		ShareComponent wechatmoments = new ShareComponent();
		wechatmoments.typeName = WechatMoments.NAME;
		wechatmoments.appName = mContext.getResources()
				.getString(R.string.share2wechat_moments);
		wechatmoments.icon = ImageUtil.readBitMap(mContext,
				R.drawable.logo_wechatmoments);
		list.add(wechatmoments);

		ShareComponent qq = new ShareComponent();
		qq.typeName = QQ.NAME;
		qq.appName = mContext.getResources().getString(R.string.share2qq);
		qq.icon = ImageUtil.readBitMap(mContext, R.drawable.logo_qq);
		list.add(qq);

		ShareComponent qzone = new ShareComponent();
		qzone.typeName = QZone.NAME;
		qzone.appName = mContext.getResources().getString(R.string.share2qzone);
		qzone.icon = ImageUtil.readBitMap(mContext, R.drawable.logo_qzone);
		list.add(qzone);

		adapter = new Adapter();
		grid.setAdapter(adapter);

	}

	public MyShareParams getShareParam(String platform) {
		Platform.ShareParams paramsToShare = new Platform.ShareParams();
		// QZone needs a title link, a comment, and a site name and address in addition to text and
		// image. Both WeChat targets share as a web page with a plain url, and QQ uses a title
		// link. A platform name matching none of the four yields empty parameters, still wrapped
		// with that name.
		if (QZone.NAME.equals(platform)) {
			paramsToShare.setTitle(mShareInfo.share_title);
			paramsToShare.setTitleUrl(mShareInfo.share_url);
			paramsToShare.setText(mShareInfo.share_content);
			paramsToShare.setImageUrl(mShareInfo.share_img_url);
			paramsToShare.setComment(mShareInfo.share_content);
			paramsToShare.setSite(mContext.getString(R.string.app_name));
			paramsToShare.setSiteUrl("http://www.share-site.example");
		} else if (Wechat.NAME.equals(platform)) {
			paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
			paramsToShare.setTitle(mShareInfo.share_title);
			paramsToShare.setText(mShareInfo.share_content);
			paramsToShare.setImageUrl(mShareInfo.share_img_url);
			paramsToShare.setUrl(mShareInfo.share_url);
		} else if (WechatMoments.NAME.equals(platform)) {
			paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
			paramsToShare.setTitle(mShareInfo.share_title);
			paramsToShare.setText(mShareInfo.share_content);
			paramsToShare.setImageUrl(mShareInfo.share_img_url);
			paramsToShare.setUrl(mShareInfo.share_url);	
		} else if (QQ.NAME.equals(platform)) {
			paramsToShare.setTitle(mShareInfo.share_title);
			paramsToShare.setTitleUrl(mShareInfo.share_url);
			paramsToShare.setText(mShareInfo.share_content);
			paramsToShare.setImageUrl(mShareInfo.share_img_url);
		}
		
		MyShareParams myShareParams = new MyShareParams();
		myShareParams.paramsToShare = paramsToShare;
		myShareParams.platform = platform;
		
		return myShareParams;
	}

	class ViewHolder {
		ImageView img_applogo;
		TextView tv_content;
		RelativeLayout rl_share_item;

		public String packageName;

		public String clsname;

		public String typeName;
		
	}

	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// getView reads items from list directly rather than through this method.
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, e.g. QQ at index 2 has id 2.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A new row gets its click listener and holder once. The holder is set as the tag on
			// both the row and rl_share_item, because onClick receives rl_share_item and reads the
			// holder from its tag.
			if (null == convertView) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_share_view, null);
				holder = new ViewHolder();
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.img_applogo = (ImageView) convertView
						.findViewById(R.id.img_applogo);
				holder.rl_share_item = (RelativeLayout) convertView
						.findViewById(R.id.rl_share_item);
				holder.rl_share_item.setOnClickListener(ShareGridView.this);
				holder.rl_share_item.setTag(holder);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ShareComponent item = list.get(position);
			
			holder.tv_content.setText(item.appName);
			holder.img_applogo.setImageBitmap(item.icon);
			// The holder fields are refreshed on every bind, so a recycled row's tag always
			// describes the item now at this position and a click shares the right platform.
			holder.packageName = item.packageName;
			holder.clsname = item.clsname;
			holder.typeName = item.typeName;

			return convertView;
		}

	}

	@Override
	public void onClick(View pView) {
		if (clickListener != null) {
			// pView is rl_share_item, whose tag is the ViewHolder set in getView; e.g. tapping the
			// third item yields QQ.NAME as typeName.
			ViewHolder holder = (ViewHolder) pView.getTag();
			String platform = holder.typeName;
			clickListener.callback(getShareParam(platform), false);
		}
	}
}
