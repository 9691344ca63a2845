/*
 * Searches task definitions by the typed name and shows them in a paged, pull-to-refresh list
 * whose rows let the user take a task or open its details. Pressing search or pulling down calls
 * getListHome, which resets to page 1 and replaces listDatas. Reaching the list end calls
 * getListNext, which advances currentPage and appends results through the shared voListener field.
 * Both send through getList, which reads currentPage when it builds the request, so the page must
 * be set first. Taking a task waits for a location fix, then posts location, Wi-Fi and device
 * data. A details screen that returns RESULT_OK swaps its TaskDef in at clickedPosition.
 */
package com.velriria.letwee.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.galteto.SimpleBaseAdapter;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.velriria.letwee.R;
import com.velriria.letwee.configs.Keys;
import com.velriria.letwee.net.FastJsonRequest;
import com.velriria.letwee.net.ServerManager;
import com.velriria.letwee.net.volley.MyImageLoader;
import com.velriria.letwee.ui.MyRefreshLayout;
import com.velriria.letwee.utils.DeviceUtil;
import com.velriria.letwee.utils.ToastUtil;
import com.velriria.letwee.utils.WifiUtils;
import com.velriria.letwee.vo.DeviceInfo;
import com.velriria.letwee.vo.ServerResponse;
import com.velriria.letwee.vo.TaskDef;
import com.velriria.letwee.vo.TaskDefListResponse;
import com.velriria.letwee.vo.WifiConnectedItem;
import com.velriria.letwee.vo.WifiScanedItem;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

/**
 * Rows, paging and the adapter all read the same listDatas field, so any code that replaces or
 * edits it must then call listViewAdapter.notifyDataSetChanged for the screen to match.
 */
@SuppressWarnings("rawtypes")
@EActivity(R.layout.activity_search)
public class SearchActivity extends BaseActivity {

    @ViewById
    ImageView vBack;
    @ViewById
    EditText searchText;
    @ViewById
    LinearLayout tipContent;

    /**
     * Created in init. Each list response cancels its pending toast before handling the result.
     */
    private ToastUtil toastUtil;

    /**
     * 功能：任务搜索界面下拉刷新控件和搜索的界面列表控件
     */
    @ViewById
    MyRefreshLayout refreshLayout;
    @ViewById
    ListView lv;
    /**
     * Backing list for the adapter. The first-page response may replace this reference with the
     * server's list, so code must read the field each time rather than keep its own copy.
     */
    private List<TaskDef> listDatas = new ArrayList<TaskDef>();
    private TaskDescListViewAdapter listViewAdapter;

    /**
     * 1-based page that getList requests. getListHome resets it to 1, and getListNext increments
     * it before sending.
     */
    private int currentPage = 1;
    /**
     * Set only by the first-page response. The append listener compares currentPage against it to
     * turn load-more off.
     */
    private int totalPage;
    int taskDefPosition;
    /**
     * clickedPosition用在详情页返回后替换任务（resplaceList）中
     */
    private int clickedPosition;


    /**
     * Clears the list and redraws it before the request, so stale rows vanish at once. It uses its
     * own listener instead of the voListener field because the first page must replace listDatas
     * and learn totalPage rather than append.
     */
    private void getListHome() {
        currentPage = 1;
        listDatas.clear();
        listViewAdapter.notifyDataSetChanged();
        Response.Listener<TaskDefListResponse> voListener = new Response.Listener<TaskDefListResponse>() {

            @Override
            public void onResponse(TaskDefListResponse response) {
                toastUtil.cancel();
                if (response.isSuccessful()) {
                    // A null list keeps the cleared listDatas, so the screen shows an empty list.
                    if (response.getList() != null) {
                        listDatas = response.getList();
                    }
                    totalPage = response.getTotalPageCount();
                    // Load-more stays on while pages remain. For example, 3 total pages on page 1
                    // enables it, and 1 or 0 total pages disable it.
                    if( currentPage < totalPage){
                        refreshLayout.setIsOkLoading(true);
                    }else{
                        refreshLayout.setIsOkLoading(false);
                    }
                    listViewAdapter.notifyDataSetChanged();
                } else {
                    // A failed first page turns load-more off, so reaching the end of the list
                    // cannot ask for page 2.
                    refreshLayout.setIsOkLoading(false);
                    ToastUtil.showLongToast(SearchActivity.this, "数据解析错误，请重试。" + response.getMsg());
                }
                refreshLayout.stopRefresh();
            }
        };
        // The query is read from the box now, so later edits do not change this request.
        getList(searchText.getText().toString(), voListener);
    }

    /**
     * Shows the load-more indicator through handler, then advances currentPage before getList so
     * the request asks for the next page. For example, after page 1 has loaded, the next call
     * sends page 2.
     */
    private void getListNext() {
        refreshLayout.setLoading(handler, true);
        currentPage++;
        getList(searchText.getText().toString(),voListener);
    }

    /**
     * Builds a FastJsonRequest to the task list URL with ServerManager parameters for the name and
     * current page, and adds it to the Volley queue. The caller's listener decides whether the
     * result replaces the list or appends to it. The shared error path stops the refresh spinner
     * and turns load-more off, whichever call started the request.
     */
    @SuppressWarnings("unchecked")
    protected void getList(String name,Response.Listener voListener) {
        String url = ServerManager.getTaskDefListURL;
        FastJsonRequest<TaskDefListResponse> fastJsonTaskDefList = new FastJsonRequest<TaskDefListResponse>(url,
                TaskDefListResponse.class, ServerManager.getTaskDefList(name, currentPage),
                voListener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        toastShort("网络错误，请确认你能上网。");
                        refreshLayout.stopRefresh();
                        refreshLayout.setIsOkLoading(false);
                    }
                });
        mQueue.add(fastJsonTaskDefList);
    }

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the activity. It is
     * passed to setLoading to switch the loading footer on and off.
     */
    private final Handler handler = new Handler();

    /**
     * Appends later pages to listDatas. A null or empty page adds nothing, but the list still
     * redraws.
     */
    private  final Response.Listener<TaskDefListResponse> voListener = new Response.Listener<TaskDefListResponse>() {

        @Override
        public void onResponse(TaskDefListResponse response) {
            toastUtil.cancel();
            if (response.isSuccessful()) {
                List<TaskDef> list = response.getList();
                if(null != list && list.size() > 0){
                    listDatas.addAll(list);
                }
                // This is an exact equality check: with totalPage 3, only the response for page 3
                // turns load-more off.
                if( currentPage == totalPage){
                    refreshLayout.setIsOkLoading(false);
                }
                listViewAdapter.notifyDataSetChanged();
            } else {
                refreshLayout.setIsOkLoading(false);
                ToastUtil.showLongToast(SearchActivity.this, "服务器返回错误，请重试。" + response.getMsg());
            }
            // The loading footer is hidden on both success and failure.
            refreshLayout.setLoading(handler, false);
        }
    };


    /**
     * Runs after the views are injected, so lv and refreshLayout are non-null here. The adapter
     * must be set before any request, since both listeners call
     * listViewAdapter.notifyDataSetChanged.
     */
    @AfterViews
    void init() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        toastUtil = new ToastUtil(this);
        listViewAdapter = new TaskDescListViewAdapter();
        lv.setAdapter(listViewAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 跳转至任务详情界面
                toActivityTaskDetails(position);
            }
        });

        // Load-more starts enabled. The first-page response then sets it from totalPage.
        refreshLayout.setIsOkLoading(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onRefresh() {
                // The layout is disabled while the first page loads.
                refreshLayout.setEnabled(false);
                getListHome();
            }
        });

        refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                getListNext();
            }
        });
    }

    @Click
    void btnBack() {
        finish();
    }

    /**
     * 搜索按钮
     */
    @Click
    void vSearch() {
        // Hides the keyboard and swaps the tip area for the result list, then loads page 1. Every
        // search therefore starts from a cleared list.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        tipContent.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        getListHome();
    }

    /**
     * Reads listDatas on each call, so a replaced list field or edited items show up after
     * notifyDataSetChanged.
     */
    public class TaskDescListViewAdapter extends SimpleBaseAdapter {

        @Override
        public int getCount() {
            return listDatas.size();
        }

        /**
         * Reuses the row view and its ViewHolder tag when one is given. Only a new row inflates
         * the layout, looks up its children and sizes the icon. Every call rebinds text, icon,
         * state, progress and buttons, since a recycled row still shows the previous task.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = iLayInflater.inflate(R.layout.child_task_show, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
                holder.tvPeriod = (TextView) convertView.findViewById(R.id.tvPeriod);
                holder.tvTotal = (TextView) convertView.findViewById(R.id.tvTotal);
                holder.tvProgress = (TextView) convertView.findViewById(R.id.tvProgress);
                holder.tvRemainder = (TextView) convertView.findViewById(R.id.tvTaskRemainder);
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

            // The launcher drawable shows while the icon loads and when loading fails.
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.icon, R.drawable.ic_launcher,
                    R.drawable.ic_launcher);

            TaskDef taskDef = listDatas.get(position);
            // A recycled row's earlier icon request must not land in it.
            if (holder.iconContainer != null) {
                holder.iconContainer.cancelRequest();
            }
            // The container is kept so the next rebind of this row can cancel the load.
            holder.iconContainer = MyImageLoader.getImageLoader().get(taskDef.getIcon(), listener);
            holder.tvTitle.setText(taskDef.getName());
            holder.tvDescription.setText(taskDef.getOwnerName());
            holder.tvPeriod.setText(taskDef.getTimeLimit());
            holder.tvTotal.setText(taskDef.getTotalInstanceCount());
            setChildView(convertView, taskDef);

            // Click handlers are attached on each bind so they capture this row's current
            // position.
            setBtnsClick(holder, convertView, position);

            return convertView;
        }

        /**
         * One listener serves the take button, the visible details button and the row itself, and
         * it branches on the view id. It reads listDatas at click time, using the position
         * captured at bind.
         */
        private void setBtnsClick(final ViewHolder holder, final View convertView, final int position) {

            View.OnClickListener btnClick = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    TaskDef taskDef = listDatas.get(position);
                    switch (v.getId()) {
                        case R.id.vReceive:
                            // A logged-out user is sent to login. A task whose remaining count is
                            // "0" is refused locally. Otherwise the button stays unclickable until
                            // the location listener or the request outcome re-enables it, which
                            // blocks double takes.
                            if (mApp.isLogined()) {
                                if ("0".equals(taskDef.getRemainingInstanceCount())) {
                                    ToastUtil.showShortToast(SearchActivity.this, "任务已被全部领取完毕");
                                } else {
                                    // 领取任务
                                    holder.vReceive.setClickable(false);
                                    mApp.getBDLocationUtil().start(
                                            new ReceiveTaskBDLocationListener(position, convertView, holder,
                                                    taskDef));
                                }
                            } else {
                                LoginActivity_.intent(SearchActivity.this).start();
                            }
                            break;
                        // Both details ids open the same screen. holder.vDetails points at
                        // whichever button setBtnsAppearance made visible.
                        case R.id.vDetailsGreen:
                        case R.id.vDetailsOrange:
                            toActivityTaskDetails(listDatas.get(position));
                            break;
                        default:
                            break;
                    }
                    // Every click records the position, including plain row clicks.
                    clickedPosition = position;
                }

            };

            holder.vReceive.setOnClickListener(btnClick);
            // At this point vDetails already points at the green or orange button, because getView
            // calls setChildView first. Only that button receives the listener.
            holder.vDetails.setOnClickListener(btnClick);
            convertView.setOnClickListener(btnClick);
        }

        /**
         * Caches a row's child views in its tag. vDetails is repointed on each bind to the green
         * or orange button, and iconContainer holds the row's pending icon load.
         */
        public final class ViewHolder {
            public ImageView icon;
            public ImageLoader.ImageContainer iconContainer;
            public TextView tvTitle;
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
    }

    /**
     * 说明：taskDef中包含：总：TotalInstanceCount，剩余：RemainingInstanceCount，我的：MyInstanceCount
     * 
     * @param taskDef
     * @param convertView
     */
    protected void setChildView(View convertView, TaskDef taskDef) {
        // The holder tag must already be set, as getView does before calling this. State,
        // progress, remaining count and button look are all redone on every bind. The take button
        // is made clickable again because a recycled row may still be disabled from an earlier
        // take.
        setState(convertView, taskDef);

        setProgress(convertView, taskDef);
        TaskDescListViewAdapter.ViewHolder holder = (TaskDescListViewAdapter.ViewHolder) convertView.getTag();

        holder.tvRemainder.setText(taskDef.getRemainingInstanceCount());
        setBtnsAppearance(taskDef, convertView);
        convertView.setEnabled(false);
        holder.vReceive.setClickable(true);
    }

    /**
     * 设置任务状态：3为暂停，其余显示为正常
     */
    protected void setState(View convertView, TaskDef taskDef) {
        TaskDescListViewAdapter.ViewHolder holder = (TaskDescListViewAdapter.ViewHolder) convertView.getTag();
        // Only "3" shows as paused with a gray background. Every other value shows as normal on
        // white.
        if (taskDef.getState().equals("3")) {// 暂停
            holder.tvState.setText("暂停");
            holder.tvState.setTextColor(getResources().getColor(R.color.gray));
            holder.tvState.setBackgroundResource(R.drawable.taskdef_paused_border);
            convertView.setBackgroundResource(R.color.lightGray);
        } else {// 正常
            holder.tvState.setText("正常");
            holder.tvState.setTextColor(getResources().getColor(R.color.orange_receive_num));
            holder.tvState.setBackgroundResource(R.drawable.taskdef_normal_border);
            convertView.setBackgroundResource(R.color.white);
        }
    }

    /**
     * setProgress
     * 
     * @param convertView
     * @param taskDef
     */
    protected void setProgress(View convertView, final TaskDef taskDef) {
        // Progress is the taken fraction, (total − remaining) / total. For example, total 10 and
        // remaining 4 give 0.6. If pbBG is 200 px wide, the bar becomes 120 px. The width is set
        // in a pre-draw listener because pbBG has no width before layout.
        final TaskDescListViewAdapter.ViewHolder holder = (TaskDescListViewAdapter.ViewHolder) convertView.getTag();
        final TextView tvProgress = holder.tvProgress;
        final int countTotal = str2int(taskDef.getTotalInstanceCount());
        final int countRemainder = str2int(taskDef.getRemainingInstanceCount());
        final float progress = divide(countTotal - countRemainder, countTotal);
        vtObserver(tvProgress).addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // The listener removes itself first so it runs once per bind. Returning false
                // skips this frame, so the new width is drawn on the next pass.
                vtObserver(tvProgress).removeOnPreDrawListener(this);
                int standardWidth = (int) ((holder.pbBG.getWidth()) * progress);
                tvProgress.getLayoutParams().width = standardWidth;
                tvProgress.requestLayout();
                return false;
            }
        });

    }

    /**
     * Button 显示效果变化
     * 
     * @param taskDef
     * @param convertView
     */
    private void setBtnsAppearance(TaskDef taskDef, View convertView) {
        // A non-zero mine count selects the orange take background and the orange details button
        // and shows the count. A count of "0" selects green and hides the count. The old vDetails
        // is hidden before the chosen button is shown, so if both are the same button it stays
        // visible.
        String myInstanceCount = taskDef.getMyInstanceCount();
        TaskDescListViewAdapter.ViewHolder holder = (TaskDescListViewAdapter.ViewHolder) convertView.getTag();
        if (!myInstanceCount.equals("0")) {
            holder.vReceive.setBackgroundResource(R.drawable.selector_corner_orange_receive_task);
            // 获得浏览详情按钮
            holder.vDetails.setVisibility(View.INVISIBLE);
            Button btnDetails = (Button) convertView.findViewById(R.id.vDetailsOrange);
            btnDetails.setVisibility(View.VISIBLE);
            holder.vDetails = btnDetails;
            TextView tvMine = holder.tvMine;
            tvMine.setVisibility(View.VISIBLE);
            tvMine.setText(myInstanceCount);
        } else {

            holder.vReceive.setBackgroundResource(R.drawable.selector_corner_green_receive_task);
            // 获得浏览详情按钮
            holder.vDetails.setVisibility(View.INVISIBLE);
            Button btnDetails = (Button) convertView.findViewById(R.id.vDetailsGreen);
            btnDetails.setVisibility(View.VISIBLE);
            holder.vDetails = btnDetails;
            TextView tvNum = holder.tvMine;
            tvNum.setVisibility(View.INVISIBLE);
        }

    }
    

    @OnActivityResult(Keys.reqToDetails)
    void onResult(int resultCode, @OnActivityResult.Extra TaskDef taskDef) {
        // Only RESULT_OK replaces a row. The details screen's TaskDef goes in at clickedPosition,
        // the last position clicked in this list.
        if (resultCode == RESULT_OK) {
            resplaceList(taskDef);
            listViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 用新的TaskDef替换被点击位置的数据
     */
    protected void resplaceList(TaskDef taskDef) {
        // Remove-then-insert at the same index keeps the list order. clickedPosition must be a
        // valid index, or remove throws IndexOutOfBoundsException.
        listDatas.remove(clickedPosition);
        listDatas.add(clickedPosition, taskDef);
    }

    /**
     * Created for each take click. It holds the row view, holder and TaskDef so the location
     * callback and request outcome can update that task.
     */
    public class ReceiveTaskBDLocationListener implements BDLocationListener {
        View convertView;
        TaskDef taskDef;
        TaskDescListViewAdapter.ViewHolder holder;

        public ReceiveTaskBDLocationListener(int position, View convertView,
                TaskDescListViewAdapter.ViewHolder holder, TaskDef taskDef) {
            this.convertView = convertView;
            this.taskDef = taskDef;
            this.holder = holder;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Coordinates stay 0.0 unless a GPS, network or offline fix arrives. On error types
            // the toast asks for a retry and no request is sent.
            double longitude = 0.0;
            double latitude = 0.0;
            // Location types not listed below fall through with the coordinates left at 0.0, and
            // the request is still sent.
            switch (location.getLocType()) {
                case BDLocation.TypeGpsLocation:
                case BDLocation.TypeNetWorkLocation:
                case BDLocation.TypeOffLineLocation:
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                    break;
                case BDLocation.TypeServerError:
                case BDLocation.TypeNetWorkException:
                case BDLocation.TypeCriteriaException:
                    ToastUtil.showShortToast(SearchActivity.this, "获取定位数据失败，请重试。");
                    // Re-enables the take button and stops location updates so this listener is
                    // not called again.
                    holder.vReceive.setClickable(true);
                    mApp.getBDLocationUtil().stop(this);
                    return;
                default:
                    break;
            }
            // 获取wifi信息
            WifiConnectedItem connectedItem = WifiUtils.getInstance(SearchActivity.this).getConnectWifiInfo();
            List<WifiScanedItem> list = WifiUtils.getInstance(SearchActivity.this).getScanResults();
            // 获取设备信息
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.setDeviceId(DeviceUtil.GetDeviceId(SearchActivity.this));
            // Coordinates are sent as strings built by concatenation, so 0.0 is sent as "0.0".
            deviceInfo.setLatitude(latitude + "");
            deviceInfo.setLongitude(longitude + "");
            deviceInfo.setMac(WifiUtils.getInstance(SearchActivity.this).getMacAddr());

            // 向服务器递交数据
            String url = ServerManager.takeTaskURL;
            FastJsonRequest<ServerResponse> takeTaskRequest = new FastJsonRequest<ServerResponse>(url,
                    ServerResponse.class,
                    ServerManager.takeTask(taskDef.getId(), connectedItem, deviceInfo, list),
                    new Response.Listener<ServerResponse>() {
                        @Override
                        public void onResponse(ServerResponse response) {
                            // On failure the button is re-enabled so the user can retry. On
                            // success it stays unclickable until the rebind from
                            // notifyDataSetChanged, where setChildView re-enables it.
                            if (response.isSuccessful()) {
                                refreshNew();
                            } else {
                                toastShort("领取任务失败," + response.getMsg());
                                holder.vReceive.setClickable(true);
                            }
                        }

                        /**
                         * 领取成功后，在本地更新被点击任务的数量并刷新列表
                         */
                        protected void refreshNew() {
                            // Broadcasts on the task action with the list-diff extra so receivers
                            // of that action can refresh.
                            Intent intent = new Intent(Keys.actiongTask).putExtra(Keys.exListDiff, Keys.listDiffIng);
                            sendBroadcast(intent);
                            // Updates the taskDef this take was sent for. If the user mine count
                            // is 2 and remaining is 5, they become 3 and 4.
                            String myInstanceCount = taskDef.getMyInstanceCount();
                            int countMine = str2int(myInstanceCount);
                            taskDef.setMyInstanceCount(int2str(++countMine));
                            String remainingInstanceCount = taskDef.getRemainingInstanceCount();
                            int countRemainder = str2int(remainingInstanceCount);
                            taskDef.setRemainingInstanceCount(int2str(--countRemainder));
                            listViewAdapter.notifyDataSetChanged();
                        }
                        
                        // Updates counts and row views in place instead of rebinding. A green row
                        // is switched to the orange look, the new counts are written, and
                        // remaining / total is set as tvProgress text.
                        protected void refreshOriginal() {
                            // 设置我的任务数量为原有的值加1
                            taskDef.setMyInstanceCount(String.valueOf(Integer.parseInt(taskDef.getMyInstanceCount()) + 1));
                            // 设置剩余任务数量为原有的值减1
                            taskDef.setRemainingInstanceCount(String.valueOf(Integer.parseInt(taskDef
                                    .getRemainingInstanceCount()) - 1));
                            View btnGreen = convertView.findViewById(R.id.vDetailsGreen);
                            TextView tvNum = holder.tvMine;// 我的任务数量
                            TextView tvRemainder = holder.tvRemainder;// 剩余任务数量
                            if (btnGreen.getVisibility() == View.VISIBLE) {
                                // 改变领取按钮的背景选择器
                                holder.vReceive.setBackgroundResource(R.drawable.selector_corner_orange_receive_task);
                                // 隐藏绿色的查看详情；
                                holder.vDetails.setVisibility(View.INVISIBLE);
                                // 显示橙色的查看详情；
                                Button btnDetails = (Button) convertView.findViewById(R.id.vDetailsOrange);
                                btnDetails.setVisibility(View.VISIBLE);
                                holder.vDetails = btnDetails;
                                tvNum.setVisibility(View.VISIBLE);
                            }
                            tvNum.setText(taskDef.getMyInstanceCount());
                            holder.tvRemainder.setText(taskDef.getRemainingInstanceCount());
                            // 进度条
                            final float progress = divide(Integer.parseInt(taskDef.getRemainingInstanceCount()),
                                    Integer.parseInt(taskDef.getTotalInstanceCount()));
                            holder.tvProgress.setText(String.valueOf(progress));
                            holder.vReceive.setClickable(true);
                            Intent intent = new Intent(Keys.actiongTask).putExtra(Keys.exListDiff, Keys.listDiffIng);
                            sendBroadcast(intent);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            toastShort("网络错误，请重试");
                            holder.vReceive.setClickable(true);
                        }
                    });
            mQueue.add(takeTaskRequest);
            // Location updates stop after the request is queued, so each take click sends at most
            // one request.
            mApp.getBDLocationUtil().stop(this);
        }
    }

    /**
     * Plain float division. Callers pass int counts, which widen to float, so 6 and 10 give 0.6
     * rather than 0.
     */
    private float divide(float remainder, float total) {
        return remainder / total;
    }

    // 带参跳转无参回调
    private void toActivityTaskDetails(int position) {
        // Opens details for the row with reqToDetails, so onResult receives the reply.
        // overridePendingTransition must follow the start call to apply the bottom slide-in.
        TaskDetailsActivity_.intent(this).extra(Keys.exTaskDef, listDatas.get(position)).startForResult(Keys.reqToDetails);
        overridePendingTransition(R.anim.in_from_bottom, 0);
        taskDefPosition = position;
    }

    // 带参跳转无参回调
    protected void toActivityTaskDetails(TaskDef taskDef) {

        // The same launch, taking a TaskDef directly; the details buttons use this one.
        TaskDetailsActivity_.intent(this).extra(Keys.exTaskDef, taskDef).startForResult(Keys.reqToDetails);
        overridePendingTransition(R.anim.in_from_bottom, 0);
    }
    
}
