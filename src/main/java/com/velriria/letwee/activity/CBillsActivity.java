/*
 * Shows a paged list of bill entries in a pull-to-refresh list, under a header with the current
 * year and month and the string passed in the "yue" extra. A refresh calls GetBillDefList(0),
 * which replaces listDatas with the first page. A load-more calls NextBillDefList with
 * lastUpdateTimestamp, which appends the next page. Both methods use a worker thread only to build
 * a FastJsonRequest and add it to mQueue; the response listeners then update listDatas,
 * lastUpdateTimestamp and the refresh layout. TaskBillListViewAdapter reads listDatas directly, so
 * every change to that list is followed by notifyDataSetChanged or by a new adapter.
 */
package com.velriria.letwee.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velriria.letwee.R;
import com.velriria.letwee.net.FastJsonRequest;
import com.velriria.letwee.net.ServerManager;
import com.velriria.letwee.ui.MyRefreshLayout;
import com.velriria.letwee.utils.DisplayUtil;
import com.velriria.letwee.utils.ToastUtil;
import com.velriria.letwee.vo.BillsListResponse;
import com.velriria.letwee.vo.TaskBill;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CBillsActivity extends BaseActivity {
    private ListView lv_bill;
    private TextView tv_time, tv_zhye;

    /**
     * Acts as the paging cursor: every successful response overwrites it, and the load-more
     * listener passes it as the start point of the next request.
     */
    private long lastUpdateTimestamp;// 最后一次更新时的时间戳
    private final Handler handler = new Handler();
    /**
     * Sent with every request; a reply holding exactly this many items is the only case that turns
     * load-more on.
     */
    private final int pageSize = DisplayUtil.PageSize;
    private Context mContext;
    /**
     * Shared with the adapter: a refresh replaces it and a load-more appends to it. It is null
     * until the first successful refresh.
     */
    private List<TaskBill> listDatas;// 数据
    private TaskBillListViewAdapter listViewAdapter;// 自定义适配器
    private MyRefreshLayout refreshLayout;
    private String yue = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bills_layout);
        mContext = this;
        // Read before init, which puts it into tv_zhye; a missing extra is null, and string
        // concatenation then shows the text null in the label.
        yue = getIntent().getStringExtra("yue");
        init();
    }

    @SuppressLint("SimpleDateFormat")
    private void init() {
        toastUtil = new ToastUtil(mContext);
        tv_time = findViewById(R.id.tv_time);
        tv_zhye = findViewById(R.id.tv_zhye);
        // The pattern gives a four-digit year and a two-digit month with unit characters between
        // them; the @SuppressLint on init silences the lint warning about a SimpleDateFormat
        // without an explicit locale.
        tv_time.setText(new SimpleDateFormat("yyyy年MM月").format(new Date()));
        tv_zhye.setText("账户余额：" + yue + "元");
        lv_bill = findViewById(R.id.lv_bill);
        refreshLayout = findViewById(R.id.refreshLayout);
        // Load-more starts off and is turned on only when a refresh returns a full page.
        refreshLayout.setIsOkLoading(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Disables the layout, then requests from timestamp 0, so the list restarts from
                // the first page.
                refreshLayout.setEnabled(false);
                GetBillDefList(0);
            }
        });
        refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Continues from the cursor stored by the latest successful response.
                NextBillDefList(lastUpdateTimestamp);
            }
        });
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * 获取账单
     */
    private void GetBillDefList(final long lastTimeStamp) {
        // The thread only builds and enqueues the request; results arrive through the listeners
        // below, not on this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = ServerManager.getTaskBillListURL;
                    FastJsonRequest<BillsListResponse> billListRequest = new FastJsonRequest<BillsListResponse>(
                            url, BillsListResponse.class, ServerManager.getTaskBillList(lastTimeStamp, pageSize),
                            new Response.Listener<BillsListResponse>() {
                                @Override
                                public void onResponse(
                                        BillsListResponse response) {
                                    toastUtil.cancel();
                                    if (response.isSuccessful()) {
                                        listDatas = response.getList();
                                        // Example: with a pageSize of 10, a reply of 10 items
                                        // turns load-more on, while 7 items or a null list turns
                                        // it off.
                                        if (listDatas != null && listDatas.size() == pageSize) {
                                            refreshLayout.setIsOkLoading(true);
                                        } else {
                                            refreshLayout.setIsOkLoading(false);
                                        }
                                        lastUpdateTimestamp = response.getLastUpdateTimestamp();

                                        // 如果尚未建立适配器则创建
                                        if (listViewAdapter == null) {
                                            listViewAdapter = new TaskBillListViewAdapter(
                                                    mContext);
                                            lv_bill.setAdapter(listViewAdapter);
                                        } else {
                                            // Later refreshes reuse the adapter; because it reads
                                            // the listDatas field on every call, notifying it is
                                            // enough to show the replaced list.
                                            listViewAdapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        // On a server-reported failure listDatas stays as it was;
                                        // the adapter may not exist yet if no refresh has
                                        // succeeded.
                                        if (listViewAdapter != null) {
                                            listViewAdapter.notifyDataSetChanged();
                                        }
                                        refreshLayout.setIsOkLoading(false);
                                        ToastUtil.showLongToast(mContext, "服务器返回错误，请重试。"
                                                + response.getMsg());
                                    }
                                    // Ends the refresh indicator on both success and
                                    // server-reported failure.
                                    refreshLayout.stopRefresh();
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            toastUtil.cancel();
                            ToastUtil.showLongToast(mContext, "网络错误，请确认你能上网。");
                            refreshLayout.stopRefresh();
                            refreshLayout.setIsOkLoading(false);
                        }
                    });
                    // Enqueued before showBusy; each listener starts with toastUtil.cancel(),
                    // which pairs with that call.
                    mQueue.add(billListRequest);
                    toastUtil.showBusy();
                } catch (Exception e) {
                }
            }
        }).start();
    }

    // 加载更多
    private void NextBillDefList(final long lastTimeStamp) {
        // Load-more path. It assumes a refresh has already succeeded, since listDatas and
        // listViewAdapter are used below without null checks.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Called from the worker thread with the handler the Activity created on the
                    // main thread; the 600 ms sleep runs after it and before the request is built.
                    refreshLayout.setLoading(handler, true);
                    Thread.sleep(600);
                    String url = ServerManager.getTaskBillListURL;
                    FastJsonRequest<BillsListResponse> billListRequest = new FastJsonRequest<BillsListResponse>(
                            url, BillsListResponse.class, ServerManager.getTaskBillList(lastTimeStamp, pageSize),
                            new Response.Listener<BillsListResponse>() {
                                @Override
                                public void onResponse(
                                        BillsListResponse response) {
                                    toastUtil.cancel();
                                    if (response.isSuccessful()) {
                                        List<TaskBill> pdata = response
                                                .getList();
                                        if (pdata != null && pdata.size() == pageSize) {
                                            refreshLayout.setIsOkLoading(true);
                                        } else {
                                            refreshLayout.setIsOkLoading(false);
                                        }
                                        // 加载更多后数据条数大于0，才追加数据
                                        if (pdata != null && pdata.size() > 0) {
                                            // Appending in place keeps the adapter reading the
                                            // same list; for example, 10 rows shown plus 4 fetched
                                            // gives a getCount of 14.
                                            listDatas.addAll(pdata);
                                        }
                                        // The cursor advances even when the page is empty, so the
                                        // next load starts from the value the server returned.
                                        lastUpdateTimestamp = response
                                                .getLastUpdateTimestamp();
                                        listViewAdapter.notifyDataSetChanged();
                                    } else {
                                        listViewAdapter.notifyDataSetChanged();
                                        refreshLayout.setIsOkLoading(false);
                                        ToastUtil.showLongToast(mContext, "服务器返回错误，请重试。"
                                                + response.getMsg());
                                    }
                                    // Clears the loading state after both success and server
                                    // failure; the error listener below calls stopRefresh and
                                    // turns load-more off instead.
                                    refreshLayout.setLoading(handler, false);
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            toastUtil.cancel();
                            ToastUtil.showLongToast(mContext, "网络错误，请确认你能上网。");
                            refreshLayout.stopRefresh();
                            refreshLayout.setIsOkLoading(false);
                        }
                    });
                    mQueue.add(billListRequest);
                    toastUtil.showBusy();
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Row adapter bound to the outer listDatas field rather than to its own list, so callers must
     * notify it after changing that field.
     */
    public class TaskBillListViewAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;

        public TaskBillListViewAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Returns 0 before any data exists, so the list asks getItem and getView for no rows
            // while listDatas is null.
            return listDatas == null ? 0 : listDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return listDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; BaseAdapter's default of no stable ids is left unchanged.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated, and its four child views are cached in a ViewHolder tag, only
            // when no recycled view is offered; recycled rows reuse the cached holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.bill_item_layout, null);
                holder.img_left = convertView.findViewById(R.id.img_left);
                holder.tv_monney = convertView.findViewById(R.id.tv_monney);
                holder.tv_detail = convertView.findViewById(R.id.tv_detail);
                holder.tv_time = convertView.findViewById(R.id.tv_time);

                convertView.setTag(holder);// 绑定ViewHolder对象
            } else {
                holder = (ViewHolder) convertView.getTag();// 取出ViewHolder对象
            }
            TaskBill data = listDatas.get(position);
            holder.tv_time.setText(data.createTime);
            holder.tv_detail.setText(data.remark);
            // Sign by type: "1" prints "+", and any other value, null included, prints "-". For
            // example, amount 5 shows +5 with type "1" and -5 with type "2".
            if ("1".equals(data.type)) {
                holder.tv_monney.setText("+" + data.amount);
            } else {
                holder.tv_monney.setText("-" + data.amount);
            }
            // Icon by opType: "2" picks tixian, "3" picks tuikuan, and anything else falls back to
            // yongjin. Every branch sets an image, so a recycled row never keeps the previous
            // row's icon.
            if ("2".equals(data.opType)) {
                holder.img_left.setImageResource(R.drawable.tixian);
            } else if ("3".equals(data.opType)) {
                holder.img_left.setImageResource(R.drawable.tuikuan);
            } else {
                holder.img_left.setImageResource(R.drawable.yongjin);
            }
            return convertView;
        }

        /**
         * Holds a row's child views so that recycled rows skip the repeated findViewById calls.
         */
        public final class ViewHolder {
            public ImageView img_left;
            public TextView tv_monney, tv_detail, tv_time;
        }
    }
}
