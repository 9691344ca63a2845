/*
 * Application subclass that holds process-wide state for the app's screens. On creation it stores
 * itself in a static field, then builds the shared Volley request queue and image loader, installs
 * the crash handler and creates the location helper. Login state is read from and written to local
 * storage under the "accessToken" and "userName" keys on every call rather than held in fields.
 * Screens share the selected task definition, task record and task through public volatile fields,
 * plus the current fragment id that MainActivity reads when it starts.
 */
package com.velriria.letwee;

import android.app.Activity;
import android.app.Application;

import com.velriria.letwee.net.volley.MyImageLoader;
import com.velriria.letwee.net.volley.MyRequestQueue;
import com.velriria.letwee.utils.BDLocationUtil;
import com.velriria.letwee.utils.CrashHandler;
import com.velriria.letwee.utils.DebugUtil;
import com.velriria.letwee.utils.LocalDataUtil;
import com.velriria.letwee.vo.Task;
import com.velriria.letwee.vo.TaskDef;
import com.velriria.letwee.vo.TaskRecordListItem;
import com.velriria.letwee.constants.FragmentConsts;

import org.androidannotations.annotations.EApplication;

/**
 * @类名 : LeTweeApp
 * @类功能描述: Application
 */
@EApplication
public class LeTweeApp extends Application {
    /**
     * Stays null until onCreate has run init, so getInstance returns null before that point.
     */
    private static LeTweeApp instance;
    /**
     * Defaults to the task description screen; MainActivity checks this in onCreate to open on the
     * user tab instead of the home tab.
     */
    public int currentFragment = FragmentConsts.FragmentIdTaskDesc;
    /**
     * 全局请求队列
     */
    private MyRequestQueue mRequestQueue;
    /**
     * 全局图片请求队列
     */
    private MyImageLoader mImageLoader;
    /**
     * 定位
     */
    BDLocationUtil mBDLocationUtil;

    /**
     * 根据本地保存的Token判断用户是否已登录
     */
    public boolean isLogined() {
        // A stored token that differs from the empty string counts as logged in; MainActivity uses
        // this to show the login screen in place of the task records.
        return !"".equals(LocalDataUtil.getStrData(this, "accessToken"));
    }

    public String getAccessToken() {
        return LocalDataUtil.getStrData(this, "accessToken");
    }

    public void setAccessToken(String accessToken) {
        LocalDataUtil.saveDataStr(this, "accessToken", accessToken);
    }

    public String getUserName() {
        return LocalDataUtil.getStrData(this, "userName");
    }

    public void setUserName(String userName) {
        LocalDataUtil.saveDataStr(this, "userName", userName);
    }

    /**
     * 当前活动的Activity
     */
    public Activity curActivity;
    /**
     * 选中的任务定义信息
     */
    public volatile TaskDef currentTaskDef = null;
    /**
     * 选中的任务记录
     */
    public volatile TaskRecordListItem currentTaskRecord = null;
    /**
     * 选中的具体任务详情
     */
    public volatile Task currentTask = null;


    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }


    public static LeTweeApp getInstance() {
        return instance;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        DebugUtil.Debug("内存过低，回收App");
    }

    private void init() {
        // Assigned before the helpers below are built, so getInstance is already non-null while
        // they are created.
        instance = this;

        initVolleyUtils();
        CrashHandler.getInstance().init(this);
        mBDLocationUtil = new BDLocationUtil(this);
    }


    /**
     * App自定义的 volley请求队列
     */
    private void initVolleyUtils() {
        mImageLoader = new MyImageLoader(this);
        mRequestQueue = new MyRequestQueue(this);
    }

    public MyRequestQueue getMyRequestQueue() {
        return mRequestQueue;
    }

    public BDLocationUtil getBDLocationUtil() {
        return mBDLocationUtil;
    }
}
