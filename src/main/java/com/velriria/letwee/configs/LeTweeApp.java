/*
 * Application object that holds process-wide state: the current task selections, the request and
 * image-loader queues, the location helper and a static instance reference. onCreate runs init
 * once, which publishes the instance, builds the queues, installs the crash handler, creates the
 * location helper and registers a push-notification click handler. Login data (access token, uid
 * and user name) is kept in local storage rather than in fields, and is read or written there on
 * every call. A notification click launches the main activity with an action extra and also
 * broadcasts that action.
 */
package com.velriria.letwee.configs;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velriria.letwee.activity.MainActivity_;
import com.velriria.letwee.constants.NotificationActions;
import com.velriria.letwee.net.volley.MyImageLoader;
import com.velriria.letwee.net.volley.MyRequestQueue;
import com.velriria.letwee.utils.BDLocUtil;
import com.velriria.letwee.utils.CrashHandler;
import com.velriria.letwee.utils.DebugUtil;
import com.velriria.letwee.utils.LocalDataUtil;
import com.velriria.letwee.vo.Task;
import com.velriria.letwee.vo.TaskDef;
import com.velriria.letwee.vo.TaskRecordListItem;
import com.velriria.letwee.constants.FragmentConsts;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import org.androidannotations.annotations.EApplication;

@EApplication
public class LeTweeApp extends Application {

    public LeTweeApp(){
    }

    /*初始化主体变量*/
    public int currentFragment = FragmentConsts.FragmentIdTaskDesc;
    /**
     * volatile makes a replacement of these references visible to other threads at once.
     * currentFragment lacks this and starts at the task description fragment.
     */
    public volatile TaskDef currentTaskDef = null;
    public volatile TaskRecordListItem currentTaskRecord = null;
    public volatile Task currentTask=null;



    private MyRequestQueue mRequestQueue;
    private MyImageLoader mImageLoader ;
    /**
     * Set only in init, so getInstance returns null until onCreate has run.
     */
    private static LeTweeApp instance ;
    public Activity curActivity;

    public boolean isLogined(){
        // Any stored token that getStrData returns, other than the empty string, counts as logged
        // in.
        return !"".equals(LocalDataUtil.getStrData(this, "accessToken"));
    }

    public String getAccessToken(){
        return LocalDataUtil.getStrData(this,"accessToken");
    }
    public void setAccessToken(String accessToken){
        LocalDataUtil.saveDataStr(this,"accessToken",accessToken);
    }

    public String getUid(){
        return LocalDataUtil.getStrData(this,"uid");
    }

    public void setUid(String uid){
        LocalDataUtil.saveDataStr(this,"uid",uid);
    }

    public String getUserName(){
        return LocalDataUtil.getStrData(this,"userName");
    }

    public void setUserName(String userName){
        LocalDataUtil.saveDataStr(this,"userName",userName);
    }


    BDLocUtil mBDLocationUtil;

    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }

    public static LeTweeApp getInstance(){
        return instance;
    }

    /**
     * Only logs; nothing is released here.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        DebugUtil.Debug("内存过低，回收App");
    }

    /**
     * 初始化一次
     * */
    private void init() {
        // Publishing the instance before building the helpers means getInstance is already valid
        // by the time any of them runs.
        instance = this;
        initVolleyUtils();
        CrashHandler.getInstance().init(this);
        mBDLocationUtil = new BDLocUtil(this);
        initUmentMessageHandler();

    }

    private void initUmentMessageHandler(){
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler(){
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                super.dealWithCustomAction(context, msg);
                String action = msg.custom;
                // msg.custom selects the action. Because the constants are the receivers of
                // equals, a null custom value falls through to the default branch instead of
                // throwing.
                if(NotificationActions.NEW_TASK_PUBLISHED.equals(action)){
                    openAndRefreshTaskDefs();
                }else if(NotificationActions.TASK_CHANGED.equals(action)){
                    openAndRefreshTasks();
                }else{
                    openApp(NotificationActions.DEFAULT);
                }
            }
        };
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
    }

    private void openAndRefreshTasks(){
        openApp(NotificationActions.TASK_CHANGED);
    }

    private void openAndRefreshTaskDefs(){
        openApp(NotificationActions.NEW_TASK_PUBLISHED);
    }

    private void openApp(String action){
        Intent mIntent = new Intent(this, MainActivity_.class);
        // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called from the application
        // context, not from an activity.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.setAction(Intent.ACTION_MAIN);
        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        Log.i("letweeapp", "action================" + action);
        mIntent.putExtra(NotificationActions.ACTION_KEY,action);
        Log.i("letweeapp", "action extra================" + mIntent.getStringExtra(NotificationActions.ACTION_KEY));
        startActivity(mIntent);
        // The same action is also broadcast, so any receiver registered for BROADCAST_ACTION gets
        // it alongside the activity launch.
        Intent broadcastIntent = new Intent(NotificationActions.BROADCAST_ACTION);
        broadcastIntent.putExtra(NotificationActions.ACTION_KEY, action);
        this.sendBroadcast(broadcastIntent);
    }

    /**
     * 初始化网络请求队列，初始化图片加载队列
     * */
    private void initVolleyUtils(){
        mImageLoader = new MyImageLoader(this);
        mRequestQueue = new MyRequestQueue(this);
    }

    /**
     * 取得RequestQueue这个对象
     */
    public MyRequestQueue getMyRequestQueue() {
        return mRequestQueue;
    }

    public BDLocUtil getBDLocationUtil(){
        return mBDLocationUtil;
    }

}
