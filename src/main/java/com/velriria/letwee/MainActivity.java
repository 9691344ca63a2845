/*
 * Main screen with four bottom tabs that swap fragments inside R.id.fragmentContent through a
 * broadcast rather than by direct calls. A tab click goes viewClick, then bottomClickHanlder,
 * which highlights the tab and broadcasts an intent with a "fragmentid" extra. MsgReceiver,
 * registered in onCreate and unregistered in onDestroy, hides the current fragment, picks the
 * target by id, and either adds it or shows it again. The receiver also handles ids for
 * sub-screens such as task get, record lists and submit pages, which this class itself never
 * sends. Pressing back twice within two seconds finishes the activity.
 */
package com.velriria.letwee;

import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velriria.letwee.activity.BaseActivity;
import com.velriria.letwee.fragment.AwardToTheAccountFragment;
import com.velriria.letwee.fragment.BaseFragment;
import com.velriria.letwee.fragment.LoginFragment;
import com.velriria.letwee.fragment.RankinglistFragment;
import com.velriria.letwee.fragment.SubmitTaskForAuditFragment;
import com.velriria.letwee.fragment.SubmitTaskForNotPassFragment;
import com.velriria.letwee.fragment.SubmitTaskFragment;
import com.velriria.letwee.fragment.SubmitTaskNotSignFragment;
import com.velriria.letwee.fragment.TaskDescFragment;
import com.velriria.letwee.fragment.TaskGetFragment;
import com.velriria.letwee.fragment.TaskGetFragment_;
import com.velriria.letwee.fragment.TaskRecordAuditFragment;
import com.velriria.letwee.fragment.TaskRecordFragment;
import com.velriria.letwee.fragment.TaskRecordNotPassFragment;
import com.velriria.letwee.fragment.TaskRecordPassFragment;
import com.velriria.letwee.fragment.TaskRecordUnderWayFragment;
import com.velriria.letwee.fragment.UserInfoFragment;
import com.velriria.letwee.net.FastJsonRequest;
import com.velriria.letwee.net.ServerManager;
import com.velriria.letwee.utils.ToastUtil;
import com.velriria.letwee.vo.LoginByDeviceIdResponse;
import com.velriria.letwee.constants.FragmentConsts;
import com.velriria.update.UpdateCheckUtil;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import org.android.agoo.client.BaseRegistrar;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity {
    /**
     * Each fragment is created once along with the activity and then reused; switching only hides
     * and shows them, so their state survives tab changes.
     */
    private TaskDescFragment taskDescFragment = new TaskDescFragment();
    private TaskRecordFragment taskRecordFragment = new TaskRecordFragment();
    private UserInfoFragment userInfoFragment = new UserInfoFragment();
    /**
     * Created through the TaskGetFragment_ subclass while the field keeps the base type.
     */
    TaskGetFragment taskGetFragment = new TaskGetFragment_();
    private RankinglistFragment rankinglistFragment = new RankinglistFragment();
    private LoginFragment loginFragment = new LoginFragment();
    private TaskRecordUnderWayFragment taskRecordUnderWayFragment = new TaskRecordUnderWayFragment();
    private TaskRecordAuditFragment taskRecordAuditFragment = new TaskRecordAuditFragment();
    private TaskRecordPassFragment taskRecordPassFragment = new TaskRecordPassFragment();
    private TaskRecordNotPassFragment taskRecordNotPassFragment = new TaskRecordNotPassFragment();
    private SubmitTaskNotSignFragment submitTaskNotSignFragment = new SubmitTaskNotSignFragment();
    private SubmitTaskFragment submitTaskFragment = new SubmitTaskFragment();
    private AwardToTheAccountFragment awardToTheAccountFragment = new AwardToTheAccountFragment();
    private SubmitTaskForAuditFragment submitTaskForAuditFragment = new SubmitTaskForAuditFragment();
    private SubmitTaskForNotPassFragment submitTaskForNotPassFragment = new SubmitTaskForNotPassFragment();

    private ImageButton homeBtn, taskHistoryBtn, rankBtn, userBtn;
    /**
     * Null until the first broadcast arrives; the receiver hides it before choosing the next one,
     * so only one fragment is visible at a time.
     */
    private BaseFragment curFragment;
    private ToastUtil toastUtil;

    private MsgReceiver msgReceiver = null;

    private Handler handler = new Handler();
    /**
     * True for two seconds after the first back press; a second press inside that window exits.
     */
    private boolean isExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Constructed only for the work its constructor does; the instance is not kept.
        new UpdateCheckUtil(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);

        toastUtil = new ToastUtil(this);
        homeBtn = (ImageButton) findViewById(R.id.homeBtn);
        homeBtn.setOnClickListener(viewClickListener);
        taskHistoryBtn = (ImageButton) findViewById(R.id.taskHistoryBtn);
        taskHistoryBtn.setOnClickListener(viewClickListener);
        rankBtn = (ImageButton) findViewById(R.id.rankBtn);
        rankBtn.setOnClickListener(viewClickListener);
        userBtn = (ImageButton) findViewById(R.id.userBtn);
        userBtn.setOnClickListener(viewClickListener);


        // Registered before the initial viewClick below, because that click sends the broadcast
        // that displays the first fragment; with the order reversed, the first screen would never
        // appear.
        msgReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter
                .addAction("com.velriria.letwee.fragment.communication.RECEIVER");
        registerReceiver(msgReceiver, intentFilter);

        // For example, if currentFragment was left at FragmentIdUserInfo, the activity opens on
        // the user tab; any other value, including the default FragmentIdTaskDesc, opens the home
        // tab.
        if (FragmentConsts.FragmentIdUserInfo == LeTweeApp.getInstance().currentFragment) {
            viewClick(findViewById(R.id.userBtn));
        } else {
            viewClick(findViewById(R.id.homeBtn));
        }
        setUMengPush();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(msgReceiver);
    }

    private void setUMengPush() {
        // activity is inherited from BaseActivity.
        PushAgent mPushAgent = PushAgent.getInstance(activity);
        mPushAgent.onAppStart();
        mPushAgent.enable(new IUmengRegisterCallback() {
            @Override
            public void onRegistered(String registrationId) {
                System.out.println("device_token : " + registrationId);
            }
        });

        mPushAgent.setPushCheck(true);

        String device_token = BaseRegistrar.getRegistrationId(activity);
        System.out.println("token : " + device_token);
    }

    /**
     * Posts the device-id login body from ServerManager; a response marked correct stores the
     * returned token and user name in the app, so isLogined becomes true. Both the success and
     * error paths dismiss the busy toast.
     */
    private void loginByDeviceId() {
        String url = ServerManager.loginByDeviceIdURL;
        FastJsonRequest<LoginByDeviceIdResponse> loginByDeviceIdRequest = new FastJsonRequest<LoginByDeviceIdResponse>(
                Method.POST, url, LoginByDeviceIdResponse.class, ServerManager.loginByDeviceId(this),
                new Response.Listener<LoginByDeviceIdResponse>() {
                    @Override
                    public void onResponse(LoginByDeviceIdResponse response) {
                        toastUtil.cancel();
                        if (response.isCorrect()) {
                            LeTweeApp.getInstance().setAccessToken(response.getAccessToken());
                            LeTweeApp.getInstance().setUserName(response.getUserName());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        toastUtil.cancel();
                    }
                });
        // mQueue comes from BaseActivity; the busy toast is shown right after queuing and is
        // cancelled by whichever callback fires.
        mQueue.add(loginByDeviceIdRequest);
        toastUtil.showBusy();
    }

    @Override
    protected void viewClick(View v) {
        // The base handling runs first, before tab routing.
        super.viewClick(v);
        switch (v.getId()) {
            case R.id.homeBtn:
            case R.id.taskHistoryBtn:
            case R.id.rankBtn:
            case R.id.userBtn:
                // tab handler here
                bottomClickHanlder(v);
                break;
            default:
                break;
        }
    }

    /**
     * @param v
     * @方法名：bottomClickHanlder
     * @方法功能描述：底部导航按钮的选中状态切换
     * @返回值 void
     */
    private void bottomClickHanlder(View v) {
        // The highlight is set at once; the receiver sets it again for tab ids when the broadcast
        // arrives.
        bottomBtnStateChange(v.getId());
        // The action must match the receiver's IntentFilter in onCreate, or the switch is never
        // delivered.
        Intent intent = new Intent(
                "com.velriria.letwee.fragment.communication.RECEIVER");
        switch (v.getId()) {
            case R.id.homeBtn:
                // 发送首页
                intent.putExtra("fragmentid", FragmentConsts.FragmentIdTaskDesc);
                break;
            case R.id.taskHistoryBtn:
                // 发送任务记录
                intent.putExtra("fragmentid", FragmentConsts.FragmentIdTaskRecords);
                break;
            case R.id.rankBtn:
                // 发送排名
                intent.putExtra("fragmentid", FragmentConsts.FragmentIdRankingList);
                break;
            case R.id.userBtn:
                // 发送用户信息
                intent.putExtra("fragmentid", FragmentConsts.FragmentIdUserInfo);
                break;
            // Only the four tab ids reach this method from viewClick. FragmentIdError falls to the
            // receiver's default branch, which keeps the current fragment and shows it again in
            // the same transaction.
            default:
                intent.putExtra("fragmentid", FragmentConsts.FragmentIdError);
                break;
        }
        sendBroadcast(intent);
    }

    // 双击退出
    @Override
    public void onBackPressed() {
        // Trace: the first press shows the toast, sets isExit and schedules a reset after 2000 ms;
        // a second press before the reset finishes the activity, and a later press starts over.
        if (!isExit) {
            ToastUtil.showLongToast(this, "请再点击一次退出");
            isExit = true;
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            finish();
        }

    }

    /**
     * @方法名：bottomBtnStateChange
     * @方法功能描述：更改下部按钮的点击状态
     * @返回值 void
     */
    private void bottomBtnStateChange(int btnId) {
        // only button were clicked are selected
        homeBtn.setSelected(R.id.homeBtn == btnId);
        taskHistoryBtn.setSelected(R.id.taskHistoryBtn == btnId);
        rankBtn.setSelected(R.id.rankBtn == btnId);
        userBtn.setSelected(R.id.userBtn == btnId);
    }

    /**
     * Fragment切换广播
     */
    private class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 隐藏当前显示的frame
            FragmentTransaction transaction = getFragmentManager()
                    .beginTransaction();
            if (null != curFragment) {
                transaction.hide(curFragment);
            }
            // 得到值
            int fragmentid = intent.getIntExtra("fragmentid", FragmentConsts.FragmentIdError);
            switch (fragmentid) {
                // Tab cases set the highlight themselves, so a broadcast that did not come from a
                // tab click still marks the right tab.
                case FragmentConsts.FragmentIdTaskDesc:
                    curFragment = taskDescFragment;
                    homeBtn.setSelected(true);
                    taskHistoryBtn.setSelected(false);
                    rankBtn.setSelected(false);
                    userBtn.setSelected(false);
                    break;
                // Sub-screen cases leave the tab highlight as it was, so the parent tab stays
                // marked.
                case FragmentConsts.FragmentIdTaskGet:
                    // from taskdesc to taskget
                    curFragment = taskGetFragment;
                    break;
                case FragmentConsts.FragmentIdTaskRecords:
                    // When logged out, the records tab shows loginFragment instead; for example,
                    // with no stored token, a tap on the history tab displays the login screen.
                    curFragment = LeTweeApp.getInstance().isLogined() ? taskRecordFragment : loginFragment;
                    homeBtn.setSelected(false);
                    taskHistoryBtn.setSelected(true);
                    rankBtn.setSelected(false);
                    userBtn.setSelected(false);
                    break;
                case FragmentConsts.FragmentIdRankingList:
                    curFragment = rankinglistFragment;
                    homeBtn.setSelected(false);
                    taskHistoryBtn.setSelected(false);
                    rankBtn.setSelected(true);
                    userBtn.setSelected(false);
                    break;
                case FragmentConsts.FragmentIdUserInfo:
                    curFragment = userInfoFragment;
                    homeBtn.setSelected(false);
                    taskHistoryBtn.setSelected(false);
                    rankBtn.setSelected(false);
                    userBtn.setSelected(true);
                    break;
                case FragmentConsts.FragmentIdTaskUnderWay:
                    // 进行中的任务
                    curFragment = taskRecordUnderWayFragment;
                    break;
                case FragmentConsts.FragmentIdTaskAudit:
                    // 审核中的任务
                    curFragment = taskRecordAuditFragment;
                    break;
                case FragmentConsts.FragmentIdTaskPass:
                    // 赏金已到账
                    curFragment = taskRecordPassFragment;
                    break;
                case FragmentConsts.FragmentIdTaskNotPass:
                    // 未通过审核的任务
                    curFragment = taskRecordNotPassFragment;
                    break;
                case FragmentConsts.FragmentIdAwardToTheAccount:
                    // 赏金到账
                    curFragment = awardToTheAccountFragment;
                    break;
                case FragmentConsts.FragmentIdSubmitTask:
                    // 待领取的任务展示
                    curFragment = submitTaskFragment;
                    break;
                case FragmentConsts.FragmentIdSubmitTaskNotSign:
                    // submitTask
                    curFragment = submitTaskNotSignFragment;
                    break;
                case FragmentConsts.FragmentIdSubmitTaskForAudit:
                    // 审核中的任务
                    curFragment = submitTaskForAuditFragment;
                    break;
                case FragmentConsts.FragmentIdSubmitTaskForNotPass:
                    // 未通过/失败的任务
                    curFragment = submitTaskForNotPassFragment;
                    break;

                default:
                    break;
            }

            // On first display the fragment is added; later displays show it and call actived,
            // which the fragment therefore receives only when it is shown again, not on its first
            // add.
            if (!curFragment.isAdded()) {
                transaction.add(R.id.fragmentContent, curFragment);
            } else {
                transaction.show(curFragment);
                curFragment.actived();
            }
            // Unlike commit(), commitAllowingStateLoss does not throw when the activity has
            // already saved its state, so a broadcast that arrives late still switches the
            // fragment.
            transaction.commitAllowingStateLoss();
        }
    }
}
