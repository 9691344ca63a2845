/*
 * Settings screen that sends taps on six views to one onClick switch keyed on the view id. The
 * user_info and update_psw rows first check the LeTweeApp login state and call toLogin instead of
 * opening CInfoActivity or ChangePasswordActivity. ll_im and clear_file only show a short toast,
 * ll_share calls DisplayUtil.showAppDownloadShare, and btnBack finishes the screen.
 */
package com.velriria.letwee.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.velriria.letwee.R;
import com.velriria.letwee.configs.LeTweeApp;
import com.velriria.letwee.utils.DisplayUtil;
import com.velriria.letwee.utils.ToastUtil;

public class CSettingActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        mContext = this;
        init();
    }

    private void init() {
        // The Activity is the listener for every view here, and each id registered here has a
        // matching case in onClick.
        findViewById(R.id.user_info).setOnClickListener(this);
        findViewById(R.id.ll_im).setOnClickListener(this);
        findViewById(R.id.update_psw).setOnClickListener(this);
        findViewById(R.id.clear_file).setOnClickListener(this);
        findViewById(R.id.ll_share).setOnClickListener(this);
        findViewById(R.id.btnBack).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.user_info:// 基本信息
                // When not logged in, toLogin runs and the return leaves onClick before
                // CInfoActivity is opened.
                if (!LeTweeApp.getInstance().isLogined()) {
                    toLogin();
                    return;
                }
                nextActivity(CInfoActivity.class);
                break;
            case R.id.ll_im:// 消息通知

                ToastUtil.showShortToast(mContext, "功能暂未开通，敬请期待");
                break;
            case R.id.update_psw:// 修改密码
                if (!LeTweeApp.getInstance().isLogined()) {
                    toLogin();
                    return;
                }
                // Opened with a plain Intent rather than through nextActivity, and no extras are
                // passed.
                Intent intent = new Intent(this, ChangePasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.clear_file:// 清理缓存
                ToastUtil.showShortToast(mContext, "功能暂未开通，敬请期待");
                break;
            case R.id.ll_share:// 推荐给朋友
                DisplayUtil.showAppDownloadShare(mContext);
                break;
        }
    }

}
