/*
 * Screen for binding a new phone number. It inflates its layout, attaches the shared click
 * listener to the back, bind and verification-code buttons, and handles their ids in viewClick.
 */
package com.velriria.letwee.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velriria.letwee.R;
import com.velriria.letwee.utils.ToastUtil;

/**
 * 绑定新手机号
 * 
 */
public class BindNewPhoneActivity extends BaseActivity {

	
	private ImageButton btnBack;
	private Button btnBind;
	private Button getVeriBtn;
	
	private EditText editTextPhone;
	private EditText editTextPassword;
	private EditText editTextConfirmPassword;
	private EditText editTextUserName;
	private TextView title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before the findViewById calls below, which return null until the layout is
		// set.
		setContentView(R.layout.bindnewphone_layout);
		toastUtil = new ToastUtil(this);
		
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBind = (Button)findViewById(R.id.btnBind);
		getVeriBtn = (Button)findViewById(R.id.getVeriBtn);
		
		
		btnBack.setOnClickListener(viewClickListener);
		btnBind.setOnClickListener(viewClickListener);
		getVeriBtn.setOnClickListener(viewClickListener);
	}
	
	@Override
	protected void viewClick(View v) {
		// Calling super first keeps the inherited vBack handling.
		super.viewClick(v);
		switch (v.getId()) {
		case R.id.btnBack:
			handlerBack();
			break;

		case R.id.getVeriBtn:
			getVerCode();
			break;
		case R.id.btnBind:
			handlerBind();
			break;
		default:
			break;
		}
	}
	private void getVerCode() {
	}

	private void handlerBind() {

		// Shows a long confirmation toast.
		ToastUtil.showLongToast(this, "执行新手机号绑定");
	}

	private void handlerBack() {
		// Goes to the main screen instead of finishing this one.
		nextActivity(MainActivity_.class);
	}
}
