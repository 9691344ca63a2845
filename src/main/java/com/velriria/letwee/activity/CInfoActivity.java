/*
 * Loads personal information from the server and shows it in six labels. onCreate runs init to
 * look up the TextViews and wire the back button, then calls getPersonalInfo. That method starts a
 * thread that builds a FastJsonRequest and adds it to mQueue. On success the PersonalInfo is
 * stored and the labels are filled through handler.post; a server failure or network error only
 * shows a long toast, and the labels keep their layout text.
 */
package com.velriria.letwee.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velriria.letwee.R;
import com.velriria.letwee.net.FastJsonRequest;
import com.velriria.letwee.net.ServerManager;
import com.velriria.letwee.utils.ToastUtil;
import com.velriria.letwee.vo.GetPersonalInfoResponse;
import com.velriria.letwee.vo.PersonalInfo;

public class CInfoActivity extends BaseActivity {
    private Context mContext;
    private PersonalInfo personlInfo;// 个人信息
    /**
     * Created with the Activity on the main thread, so posting to it runs the label updates on
     * that thread.
     */
    private final Handler handler = new Handler();
    private TextView tv_name, tv_phone, tv_referer, tv_task, tv_wait, tv_ready;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_layout);
        mContext = this;
        // init must run first because the response handler writes into the TextViews that init
        // looks up.
        init();
        getPersonalInfo();
    }

    private void init() {
        toastUtil = new ToastUtil(mContext);

        tv_name = findViewById(R.id.tv_name);
        tv_phone = findViewById(R.id.tv_phone);
        tv_referer = findViewById(R.id.tv_referer);
        tv_task = findViewById(R.id.tv_task);
        tv_wait = findViewById(R.id.tv_wait);
        tv_ready = findViewById(R.id.tv_ready);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 获取个人信息
     */
    private void getPersonalInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = ServerManager.getPersonalInfoURL;
                FastJsonRequest<GetPersonalInfoResponse> personalInfoRequest = new FastJsonRequest<GetPersonalInfoResponse>(
                        url, GetPersonalInfoResponse.class, ServerManager.getPersonalInfo(), new Response.Listener<GetPersonalInfoResponse>() {
                    @Override
                    public void onResponse(GetPersonalInfoResponse response) {
                        toastUtil.cancel();
                        if (response.isSuccessful()) {
                            // Stored in a field so that the posted Runnable can read it after this
                            // callback has returned.
                            personlInfo = response.getPersonalInfo();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Each label is a fixed prefix plus a value joined by string
                                    // concatenation, so a null value shows as the text null.
                                    tv_name.setText("姓名：" + personlInfo.getCnName());
                                    tv_phone.setText("手机号：" + personlInfo.getUserName());
                                    tv_referer.setText("推荐人：" + personlInfo.getAssociatePerson());
                                    tv_task.setText("任务完成总数：" + personlInfo.getCompletedTaskCount());
                                    tv_wait.setText("待提现价值：" + personlInfo.getTotalReward());
                                    tv_ready.setText("已提现价值：" + personlInfo.getWithDrawAmount());
                                }
                            });
                        } else {
                            ToastUtil.showLongToast(mContext, "获取个人数据失败," + response.getMsg());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        toastUtil.cancel();
                        ToastUtil.showLongToast(mContext, "获取个人数据失败，请确认网络可以使用");
                    }
                });
                // Enqueued before showBusy; both listeners start with toastUtil.cancel(), which
                // pairs with that call.
                mQueue.add(personalInfoRequest);
                toastUtil.showBusy();
            }
        }).start();
    }
}
