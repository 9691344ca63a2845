/*
 * Shows the current task record's entries that are in the auditing state, as a pull-to-refresh
 * list that pages further when the user reaches the bottom. onCreateView binds the views and
 * listeners, then actived() clears the list and asks for the first page with the current time. A
 * pull runs the same first-page load, and a load-more calls NextTaskList with lastUpdateTimestamp
 * from the last reply as its cursor. Both loaders queue a Volley POST from a worker thread, and
 * their listeners update listDatas, the adapter and refreshLayout's loading state. Tapping a row
 * or most header buttons broadcasts a fragment id so the host shows another screen.
 */
package com.velriria.letwee.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.velriria.letwee.LeTweeApp;
import com.velriria.letwee.MainActivity;
import com.velriria.letwee.R;
import com.velriria.letwee.activity.BaseActivity;
import com.velriria.letwee.net.FastJsonRequest;
import com.velriria.letwee.net.ServerManager;
import com.velriria.letwee.net.volley.MyImageLoader;
import com.velriria.letwee.ui.MyRefreshLayout;
import com.velriria.letwee.utils.DebugUtil;
import com.velriria.letwee.utils.DisplayUtil;
import com.velriria.letwee.utils.ToastUtil;
import com.velriria.letwee.vo.GetTaskListResponse;
import com.velriria.letwee.vo.Task;
import com.velriria.letwee.constants.FragmentConsts;

import java.util.ArrayList;
import java.util.List;

public class TaskRecordAuditFragment extends BaseFragment
{

    /**
     * Host activity, used as the context for the failure toasts in both loaders.
     */
    private MainActivity mainActivity;
    private ToastUtil    toastUtil;

    /**
     * Rows shown by the adapter, which reads this list directly. A first page replaces it, later
     * pages are appended, and actived() and onRefresh clear it.
     */
    private List<Task>   listDatas;

    private MyRefreshLayout refreshLayout;
    private ListView   listView;

    private BaseAdapter     listViewAdapter;
    /**
     * Paging cursor: set to 0 by actived(), overwritten from every correct reply, and passed to
     * NextTaskList as the start of the next page.
     */
    private long         lastUpdateTimestamp = 0;
    /**
     * Created with the fragment and handed to refreshLayout's stopRefresh and setLoading, so their
     * indicator changes go through this handler.
     */
    private Handler         handler             = new Handler();

    private ImageButton     btnBack;
    // 标题
    private TextView        textViewTitle;
    // 进行中
    private Button          btnUnderWay;
    // 待审核
    private Button          btnAudit;
    // 已通过
    private Button          btnPass;
    // 未通过
    private Button          btnNotPass;

    /**
     * Loads the first page of auditing records for the current task record's definition, starting
     * at timestamp. Callers pass System.currentTimeMillis(). The worker thread only builds and
     * queues the request, and the listeners below handle the reply.
     */
    private void getTaskListinfo(final long timestamp)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    String url = ServerManager.getTaskListByPageURL;
                    // The body names the task definition id, the auditing state, the start
                    // timestamp and DisplayUtil.PageSize as the number of rows wanted.
                    FastJsonRequest<GetTaskListResponse> taskListRequest = new FastJsonRequest<GetTaskListResponse>(Request.Method.POST, url,
                            GetTaskListResponse.class, ServerManager.getTaskListByPage(LeTweeApp.getInstance().currentTaskRecord.getTaskDefId(), ServerManager.curStateAuditing, 
                                    timestamp, DisplayUtil.PageSize), new Response.Listener<GetTaskListResponse>()
                            {
                                @Override
                                public void onResponse(GetTaskListResponse response)
                                {
                                    // Dismisses the busy indicator that was shown once the request
                                    // was queued.
                                    toastUtil.cancel();
                                    if (response.isCorrect())
                                    {
                                        if (response.getList() != null && response.getList().size() > 0)
                                        {
                                            // The first page replaces the list instead of adding
                                            // to it. An empty result leaves the list as it was,
                                            // and actived() or onRefresh has already cleared it.
                                            listDatas = response.getList();
                                            // Only a full page allows another load-more. With a
                                            // page size of 10, a reply of 10 rows turns loading
                                            // on, and a reply of 7 turns it off because no more
                                            // rows are expected.
                                            if (listDatas != null && listDatas.size() == DisplayUtil.PageSize)
                                            {
                                                refreshLayout.setIsOkLoading(true);
                                            } else
                                            {
                                                refreshLayout.setIsOkLoading(false);
                                            }
                                            // Saved so that the next NextTaskList call continues
                                            // from where this page ended.
                                            lastUpdateTimestamp = response.getLastUpdateTimestamp();
                                            listViewAdapter.notifyDataSetChanged();
                                        }
                                    } else
                                    {
                                    	// When the server reports failure, the list is redrawn
                                    	// unchanged, load-more is turned off, and the server's
                                    	// message is toasted and logged.
                                    	listViewAdapter.notifyDataSetChanged();
                                        refreshLayout.setIsOkLoading(false);
                                        ToastUtil.showLongToast(mainActivity, "获取任务记录失败," + response.getMsg());
                                        DebugUtil.DebugE(response.getMsg());
                                    }
                                    // Ends the pull-refresh animation after any reply the server
                                    // accepts or rejects, including an empty page.
                                    refreshLayout.stopRefresh(handler);
                                }
                            }, new Response.ErrorListener()
                            {
                                @Override
                                public void onErrorResponse(VolleyError error)
                                {
                                    // On a network or parse error, no rows change. The indicators
                                    // are stopped and load-more is turned off.
                                    toastUtil.cancel();
                                    ToastUtil.showLongToast(mainActivity, "获取任务记录失败");
                                    refreshLayout.stopRefresh(handler);
                                    refreshLayout.setIsOkLoading(false);
                                }
                            });

                    // Requests go onto the activity's shared queue assigned in onCreateView. The
                    // busy indicator is shown after queuing and cancelled first thing in either
                    // listener.
                    mQueue.add(taskListRequest);
                    toastUtil.showBusy();
                } catch (Exception e)
                {

                }
            }
        }).start();
    }

    /**
     * Loads the page after timestamp, which is lastUpdateTimestamp from the load-more listener,
     * and appends it to listDatas. The loading footer is shown and then held for 600 ms on this
     * worker thread before the request is queued, so the UI thread is not blocked.
     */
    private void NextTaskList(final long timestamp)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    refreshLayout.setLoading(handler, true);
                    // thread.sleep模拟一个耗时操作
                    Thread.sleep(600);
                    String url = ServerManager.getTaskListByPageURL;
                    FastJsonRequest<GetTaskListResponse> taskListRequest = new FastJsonRequest<GetTaskListResponse>(Request.Method.POST, url,
                            GetTaskListResponse.class, ServerManager.getTaskListByPage(LeTweeApp.getInstance().currentTaskRecord.getTaskDefId(), ServerManager.curStateAuditing, 
                                    timestamp, DisplayUtil.PageSize), new Response.Listener<GetTaskListResponse>()
                            {
                                @Override
                                public void onResponse(GetTaskListResponse response)
                                {
                                    toastUtil.cancel();
                                    if (response.isCorrect())
                                    {
                                        // The same full-page rule as the first load decides
                                        // whether another load-more may follow.
                                        List<Task> pdata = response.getList();
                                        if (pdata != null && pdata.size() == DisplayUtil.PageSize)
                                        {
                                            refreshLayout.setIsOkLoading(true);
                                        } else
                                        {
                                            refreshLayout.setIsOkLoading(false);
                                        }
                                        if (pdata != null && pdata.size() > 0)
                                        {
                                            // An empty or null page adds nothing, but the rows are
                                            // still redrawn and the cursor still advances.
                                            listDatas.addAll(pdata);
                                        }
                                        // The cursor moves even when the page is empty, so the
                                        // next load-more asks from the server's new timestamp.
                                        lastUpdateTimestamp = response.getLastUpdateTimestamp();
                                        listViewAdapter.notifyDataSetChanged();
                                    } else
                                    {
                                    	listViewAdapter.notifyDataSetChanged();
                                        refreshLayout.setIsOkLoading(false);
                                        ToastUtil.showLongToast(mainActivity, "获取任务记录失败," + response.getMsg());
                                        DebugUtil.DebugE(response.getMsg());
                                    }
                                    // Hides the loading footer after both correct and rejected
                                    // replies.
                                    refreshLayout.setLoading(handler, false);
                                }
                            }, new Response.ErrorListener()
                            {
                                @Override
                                public void onErrorResponse(VolleyError error)
                                {
                                    toastUtil.cancel();
                                    ToastUtil.showLongToast(mainActivity, "获取任务记录失败");
                                    refreshLayout.stopRefresh(handler);
                                    refreshLayout.setIsOkLoading(false);
                                }
                            });

                    mQueue.add(taskListRequest);
                    toastUtil.showBusy();
                } catch (Exception e)
                {

                }
            }
        }).start();
    }

    /**
     * Binds views and listeners before calling actived(), because actived() clears listDatas,
     * notifies the adapter and starts a request whose listeners use refreshLayout, toastUtil and
     * mQueue.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.task_record_audit_layout, null);
        mainActivity = (MainActivity) getActivity();

        toastUtil = new ToastUtil(getActivity());
        // Reuses the activity's request queue instead of creating one per fragment.
        mQueue = ((BaseActivity) getActivity()).mQueue;
        listDatas = new ArrayList<Task>();

        btnBack = (ImageButton) root.findViewById(R.id.btnBack);
        textViewTitle = (TextView) root.findViewById(R.id.textViewTitle);
        // The title comes from the same current task record whose definition id the loaders send.
        textViewTitle.setText(LeTweeApp.getInstance().currentTaskRecord.getTaskName());

        btnUnderWay = (Button) root.findViewById(R.id.btnUnderWay);
        btnAudit = (Button) root.findViewById(R.id.btnAudit);
        btnPass = (Button) root.findViewById(R.id.btnPass);
        btnNotPass = (Button) root.findViewById(R.id.btnNotPass);

        btnUnderWay.setOnClickListener(viewClickListener);
        btnAudit.setOnClickListener(viewClickListener);
        btnPass.setOnClickListener(viewClickListener);
        btnNotPass.setOnClickListener(viewClickListener);
        btnBack.setOnClickListener(viewClickListener);

        listView = (ListView) root.findViewById(R.id.taskRecordList);
        // The adapter is created before actived() runs, so the first notifyDataSetChanged has a
        // target.
        listViewAdapter = new TaskRecordAuditAdapter();
        listView.setAdapter(listViewAdapter);

        refreshLayout = (MyRefreshLayout) root.findViewById(R.id.refreshLayout);
        // Load-more stays off until a first page arrives with exactly DisplayUtil.PageSize rows.
        refreshLayout.setIsOkLoading(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Disables the layout while reloading, then clears and redraws the rows so that
                // stale entries vanish before the new first page arrives.
                refreshLayout.setEnabled(false);
                listDatas.clear();
                listViewAdapter.notifyDataSetChanged();
                // The current time is the start of the first page. lastUpdateTimestamp is not
                // reset here, because a correct reply overwrites it.
                getTaskListinfo(System.currentTimeMillis());
            }
        });
        refreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener()
        {
            @Override
            public void onLoad()
            {
                // Continues from the cursor that the last correct reply stored.
                NextTaskList(lastUpdateTimestamp);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Stores the tapped task in the app-wide currentTask before sending the broadcast,
                // so the receiver that opens the submit-for-audit screen finds it set.
                Intent intent = new Intent("com.velriria.letwee.fragment.communication.RECEIVER");
                intent.putExtra("fragmentid", FragmentConsts.FragmentIdSubmitTaskForAudit);
                LeTweeApp.getInstance().currentTask = listDatas.get(position);
                getActivity().sendBroadcast(intent);
            }
        });

        actived();
        return root;
    }

    @Override
    public void actived()
    {
        // Resets the rows and the cursor, then reloads from the current time. This is the same
        // first-page path that a pull uses.
        listDatas.clear();
        listViewAdapter.notifyDataSetChanged();
        lastUpdateTimestamp = 0;
        getTaskListinfo(System.currentTimeMillis());
    }

    @Override
    protected void viewClick(View v)
    {
        super.viewClick(v);

        Intent intent = new Intent("com.velriria.letwee.fragment.communication.RECEIVER");

        // Each case puts the target screen's fragment id into the broadcast that the activity's
        // receiver listens for.
        switch (v.getId())
        {
        case R.id.btnBack:
            intent.putExtra("fragmentid", FragmentConsts.FragmentIdTaskRecords);
            getActivity().sendBroadcast(intent);
            break;
        case R.id.btnUnderWay:
            intent.putExtra("fragmentid", FragmentConsts.FragmentIdTaskUnderWay);
            getActivity().sendBroadcast(intent);
            break;
        // This case only sets the extra and sends nothing, so tapping the audit button leaves this
        // screen showing.
        case R.id.btnAudit:
            intent.putExtra("fragmentid", FragmentConsts.FragmentIdTaskAudit);
            break;
        case R.id.btnPass:
            intent.putExtra("fragmentid", FragmentConsts.FragmentIdTaskPass);
            getActivity().sendBroadcast(intent);
            break;

        case R.id.btnNotPass:
            intent.putExtra("fragmentid", FragmentConsts.FragmentIdTaskNotPass);
            getActivity().sendBroadcast(intent);
            break;
        default:
            break;
        }

    }

    private void createTempData()
    {
        listDatas = new ArrayList<Task>();
        for (int i = 0; i < 20; i++)
        {
            Task taskVo = new Task();
            taskVo.getTaskDef().setName("洽谈“乐推”");
            taskVo.getTaskDef().setTimeLimit("8");
            taskVo.getTaskDef().setInstanceReward("80");
            taskVo.getTaskDef().setExpireTime("08:22");
            listDatas.add(taskVo);
        }
    }

    /**
     * Binds each entry of listDatas to a row that shows an icon, a task name and a submit time.
     */
    private class TaskRecordAuditAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            // Guards against listDatas being null, which would otherwise give a count of zero only
            // by throwing.
            return listDatas == null ? 0 : listDatas.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // Views are looked up only when a row is first inflated. A recycled row reuses the
            // holder stored in its tag.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.task_record_audit_item_layout, null);
                holder.imageViewTaskIcon = (ImageView) convertView.findViewById(R.id.imageViewTaskIcon);
                holder.textViewTaskName = (TextView) convertView.findViewById(R.id.textViewTaskName);
                holder.textViewCommitTime = (TextView) convertView.findViewById(R.id.textViewCommitTime);
                convertView.setTag(holder);
            } else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // Reads the list by position directly. Row clicks do the same, so getItem's null is
            // not relied on there.
            Task vo = listDatas.get(position);
            holder.textViewTaskName.setText(vo.getTaskDef().getName());
            holder.textViewCommitTime.setText("提交时间:" + vo.getSubmitTime());
            // The launcher icon is shown both while the image loads and when loading fails. A
            // recycled row cancels its earlier icon request and is rebound with a new listener.
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.imageViewTaskIcon,
                    R.drawable.ic_launcher, R.drawable.ic_launcher);
            if (holder.imageContainer != null)
            {
                holder.imageContainer.cancelRequest();
            }
            // The returned container is kept in the holder so that the next bind of this row can
            // cancel the request.
            holder.imageContainer = MyImageLoader.getImageLoader().get(vo.getTaskDef().getIcon(), listener);

            return convertView;
        }
    }

    /**
     * Cached child views of one row, stored in its tag, plus the image request currently loading
     * into its icon.
     */
    public final class ViewHolder
    {
        // 任务图标
        public ImageView imageViewTaskIcon;
        // 任务名称
        public TextView  textViewTaskName;
        // 提交时间
        public TextView  textViewCommitTime;
        /**
         * Null until the row's first bind. Afterwards it holds the latest icon request for this
         * row.
         */
        public ImageLoader.ImageContainer imageContainer;

    }
}
