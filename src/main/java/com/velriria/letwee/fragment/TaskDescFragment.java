/*
 * Shows a home screen with an ad banner carousel above a paged list of task definitions that a
 * user can take. After the views are injected, the banner request fills parallel lists of image
 * views and indicator dots, and the list adapter binds each TaskDef row. The refresh layout drives
 * two paths: pull-to-refresh replaces the list from page 1, and load-more appends the next page
 * through the shared voListener. currentPage, totalPage and listDatas are shared by those paths
 * and the adapter. Taking a task runs from a click through a login check, a location fix and a
 * take request, then updates the local counts and sends a broadcast; two receivers trigger
 * refreshFromNetwork.
 */
package com.velriria.letwee.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.galteto.GalteTo;
import com.galteto.SimpleBaseAdapter;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.ta.utdid2.android.utils.StringUtils;
import com.velriria.letwee.R;
import com.velriria.letwee.activity.LoginActivity_;
import com.velriria.letwee.activity.SearchActivity_;
import com.velriria.letwee.activity.TaskDetailsActivity_;
import com.velriria.letwee.activity.WebViewActivity_;
import com.velriria.letwee.activity.WzfWebViewActivity_;
import com.velriria.letwee.configs.Keys;
import com.velriria.letwee.configs.LeTweeApp_;
import com.velriria.letwee.net.FastJsonRequest;
import com.velriria.letwee.net.ServerManager;
import com.velriria.letwee.net.volley.MyImageLoader;
import com.velriria.letwee.ui.MyRefreshLayout;
import com.velriria.letwee.utils.DeviceUtil;
import com.velriria.letwee.utils.DisplayUtil;
import com.velriria.letwee.utils.ToastUtil;
import com.velriria.letwee.utils.WifiUtils;
import com.velriria.letwee.vo.AdBanner;
import com.velriria.letwee.vo.AdBannerResponse;
import com.velriria.letwee.vo.DeviceInfo;
import com.velriria.letwee.vo.ServerResponse;
import com.velriria.letwee.vo.TaskDef;
import com.velriria.letwee.vo.TaskDefListResponse;
import com.velriria.letwee.vo.WifiConnectedItem;
import com.velriria.letwee.vo.WifiScanedItem;
import com.velriria.letwee.constants.FragmentConsts;
import com.velriria.letwee.constants.NotificationActions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@SuppressLint("InflateParams")
@EFragment(R.layout.task_desc_layout)
public class TaskDescFragment extends BaseV4Fragment {

	/**
	 * The adapter reads listDatas directly, so every change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	private TaskDescListViewAdapter lvAdapter;
	private PagerAdapter mPageAdapter;
	/**
	 * One ImageView per banner, kept at the same index as adBanners and dots; BannerPageAdapter
	 * takes its page count from this list.
	 */
	private final List<ImageView> listIVs = new ArrayList<ImageView>();
	/**
	 * Not final because GetListHome's listener and refreshFromNetwork replace the reference; the
	 * adapter reads the field on each call, so it sees the new list.
	 */
	private List<TaskDef> listDatas = new ArrayList<TaskDef>();
	private final List<View> dots = new ArrayList<View>();

	@ViewById
	ListView lv;
	@ViewById
	ViewPager vp;
	@ViewById
	ViewGroup layDots;
	@ViewById
	TextView tv_title;
	@ViewById
	MyRefreshLayout refreshLayout;

	private BroadcastReceiver taskBroadcast;
	private BroadcastReceiver umBroadcast;

	/**
	 * Page count from the last successful list reply; compared with currentPage to decide whether
	 * load-more stays on.
	 */
	private int totalPage;

	/**
	 * 1-based page number that getList sends; it is read when the request is built, so it must be
	 * set before getList is called.
	 */
	private int currentPage = 1;

	private final Handler handler = new Handler();

	/**
	 * Shared listener for load-more and refreshFromNetwork that appends instead of replacing.
	 * Example: 10 rows and a page-2 reply of 10 gives 20 rows, and with totalPage 3 and
	 * currentPage 2, load-more stays on.
	 */
	private final Response.Listener<TaskDefListResponse> voListener = new Response.Listener<TaskDefListResponse>() {
		@Override
		public void onResponse(TaskDefListResponse response) {
			if (response.isSuccessful()) {
				List<TaskDef> list = response.getList();
				if (list != null && list.size() > 0) {
					listDatas.addAll(list);
				}
				// Every reply carries the page count, so load-more stays on while pages remain.
				totalPage = response.getTotalPageCount();
				refreshLayout.setIsOkLoading(currentPage < totalPage);
				lvAdapter.notifyDataSetChanged();
			} else {
				// A server-side failure turns load-more off so the footer does not keep retrying.
				refreshLayout.setIsOkLoading(false);
				ToastUtil.showLongToast(getActivity(), "服务器返回错误，请重试。"
						+ response.getMsg());
			}
			// The loading footer is cleared on both branches; network errors are handled instead
			// by the error listener in getList.
			refreshLayout.setLoading(handler, false);
		}
	};

	@Click
	void ivQTIOne() {
		toastShort("评论暂未开放");
	}

	@Click
	void ivQTITwo() {
		requestWZF();
	}

	@Click
	void ivQTIThree() {
		toastShort("微关注暂未开放");
	}

	@Click
	void ivQTIFore() {
		toastShort("点击暂未开放");
	}

	@Click
	void vSearch() {
		nextActivity(SearchActivity_.class);
	}

	@Click
	void vShare() {
		DisplayUtil.showAppDownloadShare(fragActivity);
	}

	/**
	 * The adapter is set before the receivers are registered because a broadcast can call
	 * refreshFromNetwork, which uses both lv and lvAdapter.
	 */
	@AfterViews
	void init() {
		initBanner();
		lvAdapter = new TaskDescListViewAdapter();
		lv.setAdapter(lvAdapter);
		initMyRefreshLayout();
		registerBroadcast();
	}

	protected void initBanner() {
		mPageAdapter = new BannerPageAdapter();
		vp.setAdapter(mPageAdapter);
		vp.setOnPageChangeListener(new BannerPageChangeListener());
		// 随手机分辨率变化
		vp.getLayoutParams().height = SCH >> 2;

		// The request is sent only after the adapter is set, so the notifyDataSetChanged in its
		// callback has an adapter; the height above is SCH divided by 4, e.g. 1920 gives 480.
		GetAdBannerList();
	}

	protected void initMyRefreshLayout() {
		// Load-more starts enabled before any totalPage is known; the first list reply corrects
		// it.
		refreshLayout.setIsOkLoading(true);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshLayout.setEnabled(false);
				// GetListHome restarts from page 1; its listener calls stopRefresh when the reply
				// arrives, and the error listener in getList also stops the refresh.
				GetListHome();
			}
		});
		refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				// Fetches the page after currentPage and appends it.
				getListNext();
			}
		});
	}

	protected void registerBroadcast() {
		registerUMeng();
		registerTaskBroad();
	}

	protected void registerTaskBroad() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Keys.actiongTask);
		taskBroadcast = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only an exListDiff equal to Keys.indexDiff reloads the list; any other value
				// falls to default and is ignored.
				int listDiff = intent.getIntExtra(Keys.exListDiff, 0);
				switch (listDiff) {
				case Keys.indexDiff:
					refreshFromNetwork();
					break;
				default:
					break;
				}
			}
		};
		fragActivity.registerReceiver(taskBroadcast, filter);
	}

	protected void registerUMeng() {
		IntentFilter umFilter = new IntentFilter();
		umFilter.addAction(NotificationActions.BROADCAST_ACTION);
		umBroadcast = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getStringExtra(NotificationActions.ACTION_KEY);
				// The constant is on the left of equals, so an intent without the action extra
				// simply does not match.
				if (NotificationActions.NEW_TASK_PUBLISHED.equals(action)) {
					refreshFromNetwork();
				}
			}
		};
		fragActivity.registerReceiver(umBroadcast, umFilter);
	}

	/*
	 * 打开微转发页面，按键名排序拼接参数值和 key 后做 md5 签名
	 */
	private void requestWZF() {
		String url = ServerManager.SERVER_PREFIX + "/api.php/Index/wzfTask";
		String key = "YOUR_WZF_TASK_KEY";
		String uid = LeTweeApp_.getInstance().getUid();
		// The same millisecond string goes into both the signature and the query, so it is read
		// only once.
		String timestamp = System.currentTimeMillis() + "";
		String md5Key = "";
		// TreeMap iterates in key order, so "timestamp" comes before "uid". Example: timestamp
		// "1000" and uid "42" concatenate to "100042", and key is appended before hashing. With no
		// uid, only the timestamp value is signed.
		Map<String, String> mapTmp = new TreeMap<String, String>();
		if (!StringUtils.isEmpty(uid)) {
			mapTmp.put("uid", uid);
		}
		mapTmp.put("timestamp", timestamp);
		for (Map.Entry<String, String> entry : mapTmp.entrySet()) {
			md5Key += entry.getValue();
		}
		md5Key = ServerManager.md5Hex(md5Key + key);
		url += ("?timestamp=" + timestamp + "&key=" + md5Key);
		// uid joins the query only when it was part of the signed string, which keeps the
		// parameters and the signature consistent.
		if (!StringUtils.isEmpty(uid)) {
			url += ("&uid=" + uid);
		}
		intoWZFViewActivity(url, "微转发");
	}

	private void intoWZFViewActivity(String url, String title) {
		WzfWebViewActivity_.intent(getActivity()).extra("url", url)
		.extra("title", title).start();
	}
	
	private void intoWebViewActivity(String url, String title) {
		WebViewActivity_.intent(getActivity()).extra("url", url)
				.extra("title", title).start();
	}

	private void GetAdBannerList() {
		String url = ServerManager.getAdBannersURL;
		FastJsonRequest<AdBannerResponse> fastJsonGetAdBannerList = new FastJsonRequest<AdBannerResponse>(
				url, AdBannerResponse.class, ServerManager.getAdBanners(),
				new Response.Listener<AdBannerResponse>() {
					@Override
					public void onResponse(final AdBannerResponse response) {
						if (response.isSuccessful()) {
							// Both views lists are cleared so their indices line up with the new
							// adBanners; each banner adds one dot and one image at index i.
							adBanners = response.getList();
							listIVs.clear();
							dots.clear();
							for (int i = 0; i < adBanners.size(); i++) {
								int dpValue = 5;
								View dot = new View(getActivity());
								dot.setBackgroundResource(R.drawable.dot_normal);
								// Adding 0.5 before the int cast rounds to the nearest pixel
								// instead of truncating, e.g. 12.6 becomes 13.
								int pxValue = (int) (DisplayUtil.dip2px(
										getActivity(), dpValue) + 0.5f);
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pxValue,
										pxValue);
								// This margin is in raw pixels, not dp.
								params.leftMargin = 10;
								dot.setLayoutParams(params);
								dots.add(dot);
								layDots.addView(dot);
								ImageView imageView = new ImageView(
										getActivity());
								imageView
										.setScaleType(ImageView.ScaleType.CENTER_CROP);
								listIVs.add(imageView);
								// ic_launcher serves as both the placeholder and the error image;
								// the loader fills imageView when the picture arrives.
								ImageLoader.ImageListener listener = ImageLoader
										.getImageListener(
												imageView,
												R.drawable.ic_launcher,
												R.drawable.ic_launcher);
								MyImageLoader.getImageLoader().get(
										adBanners.get(i).getPicUrl(), listener);
							}
							// Page 0 is the one shown first, and the page listener's oldPosition
							// also starts at 0, so the first dot is focused to match.
							if (dots.size() > 0) {
								dots.get(0).setBackgroundResource(
										R.drawable.dot_focused);
							}
							// getItemPosition returns POSITION_NONE, so this rebuilds every page
							// from the new listIVs.
							mPageAdapter.notifyDataSetChanged();
						} else {
							ToastUtil.showLongToast(getActivity(),
									"服务器返回错误，请重试。" + response.getMsg());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network failure the previous banner lists stay as they were.
						ToastUtil.showLongToast(getActivity(),
								"网络错误，请确认你能上网。");
					}
				});
		mQueue.add(fastJsonGetAdBannerList);
	}

	private void GetListHome() {
		// The page is reset and the list is emptied at once; the local listener below shadows the
		// field one and replaces the list instead of appending.
		currentPage = 1;
		listDatas.clear();
		lvAdapter.notifyDataSetChanged();

		Response.Listener<TaskDefListResponse> voListener = new Response.Listener<TaskDefListResponse>() {
			@Override
			public void onResponse(TaskDefListResponse response) {
				if (response.isSuccessful()) {
					if (response.getList() != null) {
						// A null list in the reply leaves the freshly cleared list in place.
						listDatas = response.getList();
					}
					totalPage = response.getTotalPageCount();
					// More pages can be loaded only while pages remain after page 1.
					if (currentPage < totalPage) {
						refreshLayout.setIsOkLoading(true);
					} else {
						refreshLayout.setIsOkLoading(false);
					}
					lvAdapter.notifyDataSetChanged();
				} else {
					refreshLayout.setIsOkLoading(false);
					ToastUtil.showLongToast(getActivity(), "数据解析错误，请重试。"
							+ response.getMsg());
				}
				// Ends the pull-to-refresh spinner; the load-more state was set above.
				refreshLayout.stopRefresh();
			}
		};
		getList(voListener);
	}

	private void getListNext() {
		// The footer is shown before the page is incremented, and the shared voListener appends
		// the reply and clears the footer.
		refreshLayout.setLoading(handler, true);
		currentPage++;
		getList(voListener);
	}

	/**
	 * The parameter shadows the field, so each caller chooses the replace or the append behaviour.
	 * A network error stops the refresh spinner and turns load-more off, but leaves currentPage
	 * unchanged.
	 */
	protected void getList(Response.Listener<TaskDefListResponse> voListener) {
		String url = ServerManager.getTaskDefListURL;
		FastJsonRequest<TaskDefListResponse> fastJsonTaskDefList = new FastJsonRequest<TaskDefListResponse>(
				url, TaskDefListResponse.class,
				ServerManager.getTaskDefList(currentPage), voListener,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						toastShort("网络错误，请确认你能上网。");
						refreshLayout.stopRefresh();
						refreshLayout.setIsOkLoading(false);
					}
				});
		mQueue.add(fastJsonTaskDefList);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both receivers were registered in init, so each is unregistered once here; this needs
		// the fragment to still be attached to its activity.
		getActivity().unregisterReceiver(umBroadcast);
		getActivity().unregisterReceiver(taskBroadcast);
	}

	private void receiveTask(int position) {
		// The selected definition is stored on the app object, and a broadcast asks the main
		// screen to show the task-get fragment.
		mApp.currentTaskDef = listDatas.get(position);
		Intent intent = new Intent(Keys.actionMain);
		intent.putExtra("fragmentid", FragmentConsts.FragmentIdTaskGet);
		getActivity().sendBroadcast(intent);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {// hidden为false的时将该fragment显示出来
			refreshComplete();
		}
	}

	@Override
	protected void refreshFromNetwork() {
		// The scroll state is captured before the list is emptied, because clearing it changes
		// what lv reports.
		int lvScrollY = GalteTo.getLVScrollY(lv);
		int firstVisiblePosition = lv.getFirstVisiblePosition();
		// A new list is used instead of clear(); the appending voListener then fills it page by
		// page.
		listDatas = new ArrayList<TaskDef>();
		lvAdapter.notifyDataSetChanged();
		// getList sends the page currentPage holds, so it walks pages 1..currentPage.
		int pages = currentPage;
		for (currentPage = 1; currentPage <= pages; currentPage++) {
			getList(voListener);
		}
		// Example: with currentPage 3, requests for pages 1, 2 and 3 are queued and currentPage is
		// set back to 3, so load-more continues from page 4. Rows append in the order the replies
		// arrive.
		currentPage = pages;
		// 回到原位
		lv.smoothScrollToPosition(firstVisiblePosition, lvScrollY);
	}

	/**
	 * Puts taskDef in place of the row last clicked and redraws; this relies on clickedPosition
	 * still indexing the same list.
	 */
	public void onResult(TaskDef taskDef) {
		resplaceList(taskDef);
		lvAdapter.notifyDataSetChanged();
	}

	protected void resplaceList(TaskDef taskDef) {
		// Removing and then adding at the same index keeps the size and order; an index outside
		// the list throws IndexOutOfBoundsException.
		listDatas.remove(clickedPosition);
		listDatas.add(clickedPosition, taskDef);
	}

	public class TaskDescListViewAdapter extends SimpleBaseAdapter {

		/**
		 * Caches row views; vDetails is reassigned on each bind by setBtnsAppearance to either the
		 * green or the orange details button.
		 */
		public final class ViewHolder {
			public ImageView icon;
			public ImageLoader.ImageContainer iconContainer;
			public TextView tvTitle;
			public TextView tvReward;
			public TextView tvDescription;
			public TextView tvPeriod;
			public TextView tvTotal;
			public TextView tvProgress;
			public TextView tvRemainder;
			public TextView tvMine;
			public View pbBG;
			public View vReceive;
			public View vDetails;
			public TextView tvState;
		}

		@Override
		public int getCount() {
			return listDatas.size();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated, looked up and sized only when new; recycled rows reuse the holder
			// from their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = iLayInflater.inflate(R.layout.child_task_show,
						null);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.tvTitle);
				holder.tvReward = (TextView) convertView
						.findViewById(R.id.tvReward);
				holder.tvDescription = (TextView) convertView
						.findViewById(R.id.tvDescription);
				holder.tvPeriod = (TextView) convertView
						.findViewById(R.id.tvPeriod);
				holder.tvTotal = (TextView) convertView
						.findViewById(R.id.tvTotal);
				holder.tvProgress = (TextView) convertView
						.findViewById(R.id.tvProgress);
				holder.tvRemainder = (TextView) convertView
						.findViewById(R.id.tvTaskRemainder);
				holder.tvMine = (TextView) convertView.findViewById(R.id.tvMine);
				holder.pbBG = convertView.findViewById(R.id.vPbBG);
				holder.vReceive = convertView.findViewById(R.id.vReceive);
				holder.vDetails = convertView.findViewById(R.id.vDetailsGreen);
				holder.tvState = (TextView) convertView.findViewById(R.id.tvState);
				convertView.setTag(holder);
				setIconSize(holder.icon);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.icon,
					R.drawable.ic_launcher, R.drawable.ic_launcher);
			TaskDef taskDef = listDatas.get(position);
			// A recycled row's earlier icon request must not land in it.
			if (holder.iconContainer != null) {
				holder.iconContainer.cancelRequest();
			}
			// The container is kept so the next bind of this row can cancel the request.
			holder.iconContainer = MyImageLoader.getImageLoader().get(taskDef.getIcon(), listener);
			holder.tvTitle.setText(taskDef.getName());
			holder.tvReward.setText(taskDef.getInstanceReward());
			holder.tvDescription.setText(taskDef.getOwnerName());
			holder.tvPeriod.setText(taskDef.getTimeLimit());
			holder.tvTotal.setText(taskDef.getTotalInstanceCount());
			// setChildView runs first because its setBtnsAppearance picks holder.vDetails, and
			// setBtnsClick then attaches the listener to the chosen button.
			setChildView(convertView, taskDef);
			setBtnsClick(holder, convertView, position);
			return convertView;
		}
	}

	/**
	 * Float division; with a total of 0 it returns NaN or infinity instead of throwing.
	 */
	private float divide(float remainder, float total) {
		return remainder / total;
	}

	protected void setChildView(View convertView, TaskDef taskDef) {
		setState(convertView, taskDef);
		setProgress(convertView, taskDef);
		TaskDescListViewAdapter.ViewHolder holder = (TaskDescListViewAdapter.ViewHolder) convertView.getTag();
		holder.tvRemainder.setText(taskDef.getRemainingInstanceCount());
		// 每个按钮的外观
		setBtnsAppearance(taskDef, convertView);

		convertView.setEnabled(false);
		// A recycled row may carry a take button disabled by an earlier take, so each bind makes
		// it clickable again.
		holder.vReceive.setClickable(true);
	}

	protected void setState(View convertView, TaskDef taskDef) {
		TaskDescListViewAdapter.ViewHolder holder = (TaskDescListViewAdapter.ViewHolder) convertView.getTag();
		// 3暂停，灰色显示
		if (taskDef.getState().equals("3")) {
			holder.tvState.setText("暂停");
			holder.tvState.setTextColor(getResources().getColor(R.color.gray));
			holder.tvState
					.setBackgroundResource(R.drawable.taskdef_paused_border);
			convertView.setBackgroundResource(R.color.lightGray);
		} else {
			holder.tvState.setText("正常");
			holder.tvState.setTextColor(getResources().getColor(
					R.color.orange_receive_num));
			holder.tvState
					.setBackgroundResource(R.drawable.taskdef_normal_border);
			convertView.setBackgroundResource(R.color.white);
		}
	}

	protected void setProgress(View convertView, TaskDef taskDef) {
		final TaskDescListViewAdapter.ViewHolder holder = (TaskDescListViewAdapter.ViewHolder) convertView.getTag();
		final TextView tvProgress = holder.tvProgress;
		int countTotal = str2int(taskDef.getTotalInstanceCount());
		int countRemainder = str2int(taskDef.getRemainingInstanceCount());
		// The fraction already taken. Example: total 10 and remaining 4 give 6/10 = 0.6, and a 200
		// px background makes the bar 120 px.
		final float progress = divide(countTotal - countRemainder, countTotal);
		// 绘制前按背景宽度设置进度条宽度
		vtObserver(tvProgress).addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// The listener removes itself so it runs once per bind; returning false
						// skips this frame so the next draw uses the new width.
						vtObserver(tvProgress).removeOnPreDrawListener(this);
						int standardWidth = (int) (holder.pbBG.getWidth() * progress);
						tvProgress.getLayoutParams().width = standardWidth;
						tvProgress.requestLayout();
						return false;
					}

				});
	}

	/**
	 * Index of the last clicked row, read by resplaceList.
	 */
	int clickedPosition;

	private void setBtnsClick(final TaskDescListViewAdapter.ViewHolder holder, final View convertView,
			final int position) {
		// One listener serves the take button, the details button and the row, and branches on the
		// view id; position is fixed at bind time.
		View.OnClickListener btnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TaskDef taskDef = listDatas.get(position);
				switch (v.getId()) {
				case R.id.vReceive:
					if (mApp.isLogined()) {
						// A task with remaining count "0" is refused before any location request
						// is made.
						if("0".equals(taskDef.getRemainingInstanceCount())){
							ToastUtil.showShortToast(fragActivity, "任务已被全部领取完毕");
							break;
						}
						// The button stays disabled until the location listener or the take reply
						// turns it back on.
						holder.vReceive.setClickable(false);
						mApp.getBDLocationUtil().start(
								new ReceiveTaskBDLocationListener(position,convertView,
										holder,taskDef));
					} else {
						LoginActivity_.intent(fragActivity).start();
					}
					break;
				case R.id.vDetailsGreen:
				// The orange id is handled too because holder.vDetails can be the orange button.
				case R.id.vDetailsOrange:
					toActivityTaskDetails(listDatas.get(position));
					break;
				default:
					break;
				}
				// Recorded for every click, including the row itself. resplaceList later uses it to
				// find the task to update.
				clickedPosition = position;
			}
		};
		holder.vReceive.setOnClickListener(btnClick);
		holder.vDetails.setOnClickListener(btnClick);
		convertView.setOnClickListener(btnClick);
	}

	protected void toActivityTaskDetails(TaskDef taskDef) {
		TaskDetailsActivity_.intent(fragActivity)
				.extra(Keys.exTaskDef, taskDef).startForResult(Keys.reqToDetails);
		// The transition is applied right after the start call so it animates this launch.
		fragActivity.overridePendingTransition(R.anim.in_from_bottom,
				R.anim.out_fade);
	}

	private void setBtnsAppearance(TaskDef taskDef, View convertView) {
		String myInstanceCount = taskDef.getMyInstanceCount();
		TaskDescListViewAdapter.ViewHolder holder = (TaskDescListViewAdapter.ViewHolder) convertView.getTag();
		// getMyInstanceCount must not be null. Example: "2" selects orange and tvMine shows 2,
		// while "0" selects green and hides tvMine.
		if (!myInstanceCount.equals("0")) {
			holder.vReceive
					.setBackgroundResource(R.drawable.selector_corner_orange_receive_task);
			// The details button held so far is hidden before the other one is shown and stored,
			// so one details button is visible.
			holder.vDetails.setVisibility(View.INVISIBLE);
			Button btnDetails = (Button) convertView
					.findViewById(R.id.vDetailsOrange);
			btnDetails.setVisibility(View.VISIBLE);
			holder.vDetails = btnDetails;
			TextView tvMine = holder.tvMine;
			tvMine.setVisibility(View.VISIBLE);
			tvMine.setText(myInstanceCount);
		} else {
			holder.vReceive
					.setBackgroundResource(R.drawable.selector_corner_green_receive_task);
			holder.vDetails.setVisibility(View.INVISIBLE);
			Button btnDetails = (Button) convertView
					.findViewById(R.id.vDetailsGreen);
			btnDetails.setVisibility(View.VISIBLE);
			holder.vDetails = btnDetails;
			holder.tvMine.setVisibility(View.INVISIBLE);
		}
	}

	private class BannerPageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return listIVs.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are the prebuilt ImageViews, added here and removed in destroyItem;
			// isViewFromObject compares by identity because the key is the view itself.
			ImageView iv = listIVs.get(position);

			container.addView(iv);
			final AdBanner adDomain = adBanners.get(position);

			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// A null, blank or "#" redirect means the banner has no link, so the tap is
					// ignored.
					if (adDomain.getRedirectUrl() == null
							|| adDomain.getRedirectUrl().trim().length() == 0
							|| adDomain.getRedirectUrl().equals("#")) {
						return;
					}
					WebViewActivity_.intent(getActivity())
							.extra("url",
									adDomain.getRedirectUrl())
							.extra("title", adDomain.getTitle())
							.start();
				}
			});

			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	private class BannerPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// The focus moves from the dot at oldPosition to the new page's dot, and oldPosition
			// is then updated for the next change.
			currentViewPagerItem = position;
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			tv_title.setText("");
			oldPosition = position;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		private int oldPosition = 0;
	}

	private int currentViewPagerItem = 0;
	/**
	 * Null until the first successful banner reply; instantiateItem indexes it in step with
	 * listIVs.
	 */
	private List<AdBanner> adBanners;

	/**
	 * Sends the take request once a location fix arrives; the position argument is not stored.
	 */
	public class ReceiveTaskBDLocationListener implements BDLocationListener {
		View convertView;
		TaskDef taskDef;
		TaskDescListViewAdapter.ViewHolder holder;

		public ReceiveTaskBDLocationListener(final int position,
				View convertView, TaskDescListViewAdapter.ViewHolder holder, TaskDef taskDef) {
			this.convertView = convertView;
			this.taskDef = taskDef;
			this.holder = holder;
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			// If no fix is available, 0 is sent for both coordinates. After a location error the
			// toast asks for a retry and no take request is made.
			double longitude = 0;
			double latitude = 0;
			// Any other location type falls to default and keeps the coordinates at 0.
			switch (location.getLocType()) {
			case BDLocation.TypeGpsLocation:
			case BDLocation.TypeNetWorkLocation:
			case BDLocation.TypeOffLineLocation:
				longitude = location.getLongitude();
				latitude = location.getLatitude();
				break;
			case BDLocation.TypeNetWorkException:
			case BDLocation.TypeCriteriaException:
			case BDLocation.TypeServerError:
				ToastUtil.showShortToast(fragActivity, "获取定位数据失败，请重试。");
				holder.vReceive.setClickable(true);
				// The listener is stopped on a failure so that it does not fire again.
				mApp.getBDLocationUtil().stop(this);
				return;
			default:
				break;
			}

			// The Wi-Fi and device data are read when the fix arrives and sent together with the
			// coordinates.
			WifiConnectedItem connectedItem = WifiUtils.getInstance(fragActivity)
					.getConnectWifiInfo();
			List<WifiScanedItem> scanResults = WifiUtils.getInstance(fragActivity)
					.getScanResults();

			DeviceInfo deviceInfo = new DeviceInfo();
			deviceInfo.setDeviceId(DeviceUtil.GetDeviceId(fragActivity));
			// The coordinates are sent as decimal strings, e.g. "0.0" when no fix was available.
			deviceInfo.setLatitude(latitude + "");
			deviceInfo.setLongitude(longitude + "");
			deviceInfo.setMac(WifiUtils.getInstance(fragActivity)
					.getMacAddr());

			String url = ServerManager.takeTaskURL;

			FastJsonRequest<ServerResponse> takeTaskRequest = new FastJsonRequest<ServerResponse>(
					url, ServerResponse.class, ServerManager.takeTask(
							taskDef.getId(), connectedItem, deviceInfo,
							scanResults), new Response.Listener<ServerResponse>() {
						@Override
						public void onResponse(final ServerResponse response) {
							if (response.isSuccessful()) {
								// No clickable reset is needed here because the
								// notifyDataSetChanged in refreshNew rebinds the row, and
								// setChildView re-enables the button.
								refreshNew();
							} else {
								toastShort("领取任务失败," + response.getMsg());
								holder.vReceive.setClickable(true);
							}
						}

						protected void refreshNew() {
							// 通知其它Frag刷新数据。
							Intent intent = new Intent(Keys.actiongTask)
									.putExtra(Keys.exListDiff, Keys.listDiffIng);
							fragActivity.sendBroadcast(intent);

							// taskDef is the definition this take was sent for.
							int countMine = str2int(taskDef.getMyInstanceCount());
							taskDef.setMyInstanceCount(int2str(++countMine));
							int countRemainder = str2int(taskDef.getRemainingInstanceCount());
							taskDef.setRemainingInstanceCount(int2str(--countRemainder));

							lvAdapter.notifyDataSetChanged();
						}

						protected void refreshOriginal() {
							taskDef.setMyInstanceCount(String.valueOf(Integer
									.parseInt(taskDef.getMyInstanceCount()) + 1));
							taskDef.setRemainingInstanceCount(String
									.valueOf(Integer.parseInt(taskDef
											.getRemainingInstanceCount()) - 1));
							View btnGreen = convertView
									.findViewById(R.id.vDetailsGreen);
							TextView tvNum = holder.tvMine;
							TextView tvRemainder = holder.tvRemainder;
							if (btnGreen.getVisibility() == View.VISIBLE) {
								holder.vReceive
										.setBackgroundResource(R.drawable.selector_corner_orange_receive_task);
								holder.vDetails.setVisibility(View.INVISIBLE);
								Button btnDetails = (Button) convertView
										.findViewById(R.id.vDetailsOrange);
								btnDetails.setVisibility(View.VISIBLE);
								holder.vDetails = btnDetails;
								tvNum.setVisibility(View.VISIBLE);
							}
							tvNum.setText(taskDef.getMyInstanceCount());
							holder.tvRemainder.setText(taskDef
									.getRemainingInstanceCount());
							// percent
							float progress = divide(Integer.parseInt(taskDef
									.getRemainingInstanceCount()),
									Integer.parseInt(taskDef
											.getTotalInstanceCount()));
							holder.tvProgress.setText(String.valueOf(progress));

							holder.vReceive.setClickable(true);
							// 通知其它Frag刷新数据。
							Intent intent = new Intent(Keys.actiongTask)
									.putExtra(Keys.exListDiff, Keys.listDiffIng);
							fragActivity.sendBroadcast(intent);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							toastShort("网络错误，请重试");
							holder.vReceive.setClickable(true);
						}
					});
			mQueue.add(takeTaskRequest);
			// The listener is stopped after the request is queued, so one fix leads to a single
			// take request.
			mApp.getBDLocationUtil().stop(this);
		}
	}
}
