/*
 * Payment screen for one auction item. It loads the item's amounts on a background thread at start
 * and again on each tap of the "刷新" function button. It also lets the user open RechargeActivity.
 * Payment is submitted on a background thread only when the displayed remaining credit covers
 * requiredAmount. The shared fillin_credit layout is reused: initViews shows the top section and
 * hint, hides the edit field and relabels the texts. Remaining credit is read back from
 * remainCreditView's text, so that text links loading, recharging and submitting.
 */
package com.mitarel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitarel.android.R;
import com.mitarel.android.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 支付竞拍界面
 *
 */
public class PayChargeActivity extends SuperActivity implements View.OnClickListener {
	
	/**
	 * Request code used to open RechargeActivity and to match its result.
	 */
	public static final int REQUEST_RECHARGE = 50;
	long itemId;
	LoadingDialog loadingDialog;
	/**
	 * requiredAmount is the figure the parsed remaining credit must reach on submit.
	 */
	int requiredAmount;
	int remainCredit;
	int maxAmount;
	int balance;
	TextView remainCreditView;
	TextView earnestMoneyView;
	TextView currentMoneyView;
	TextView topPriceView;
	Intent intent;
	
	Handler handler = new PayChargeHandler(this);
	
	private void initViews() {
		RelativeLayout backButton = (RelativeLayout)this.findViewById(R.id.back_but);
		backButton.setOnClickListener(this);
		TextView titleTv = (TextView)this.findViewById(R.id.title_text);
		titleTv.setText("支付竞拍");
		
		TextView funtionButton = (TextView)findViewById(R.id.funtion_but);
		funtionButton.setText("刷新");
		funtionButton.setVisibility(View.VISIBLE);
		funtionButton.setOnClickListener(this);
		
		Button submitBtn = (Button)this.findViewById(R.credit.btn_submit);
		submitBtn.setOnClickListener(this);
		
		Button rechargeBtn = (Button)this.findViewById(R.credit.btn_recharge);
		rechargeBtn.setOnClickListener(this);
		
		LinearLayout topLayout = (LinearLayout)this.findViewById(R.credit.top_lay);
		topLayout.setVisibility(View.VISIBLE);
		EditText powerEditText = (EditText)this.findViewById(R.credit.edit);
		powerEditText.setVisibility(View.GONE);
		hintView = (TextView)this.findViewById(R.credit.textview);
		hintView.setVisibility(View.VISIBLE);
		
		remainCreditView = (TextView)this.findViewById(R.credit.tv_remain_credit);
		
		earnestMoneyView = (TextView)this.findViewById(R.credit.earnest_money);
		currentMoneyView = (TextView)this.findViewById(R.credit.current_money);
		
		currentMoneyView.setText("已支付保证金：");
		earnestMoneyView.setText("金额：");
		
		TextView requiredTv = (TextView)this.findViewById(R.credit.tv_limit);
		requiredTv.setText("我的竞拍");
	
		TextView remainTv = (TextView)this.findViewById(R.credit.tv_limit_2);
		remainTv.setText("您需要支付");
		
		topPriceView = (TextView)this.findViewById(R.credit.top_title);
		topPriceView.setText("我的竞拍价格：");
	}
	
    /**
     * Declared after initViews but assigned inside it, before any other use.
     */
    private TextView hintView;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,  Intent data) {
	  // On RESULT_OK, RechargeActivity must return a data Intent. The "remain" string replaces the
	  // shown credit verbatim, so it must keep the format parsed on submit.
	  if ( requestCode == REQUEST_RECHARGE && resultCode == RESULT_OK) {
		  String remain = data.getStringExtra("remain");
		  if ( remain != null ) {
			  remainCreditView.setText(remain);
		  }
	  }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_but: 
			finish();
			break;
		case R.credit.btn_submit :
			// Empty credit text makes submit do nothing. Otherwise the text before the first "  元"
			// (two spaces) is parsed as an integer; for example, "150  元" gives 150. Text without
			// that suffix, or with a non-numeric part, throws.
			if (!remainCreditView.getText().toString().isEmpty()) {
				remainCredit = Integer.valueOf(remainCreditView.getText().toString()
						.substring(0, remainCreditView.getText().toString().indexOf("  元")));
			// Equal amounts are enough to submit. A shortfall posts handler message 8 instead.
			if (remainCredit >= requiredAmount) {
				new Thread(submitRunnable).start();
			} else {
				handler.sendEmptyMessage(8);
			}
			}
			break;
		
		case R.credit.btn_recharge:
			// This local intent shadows the field of the same name.
			Intent intent = new Intent(this, RechargeActivity.class);
			startActivityForResult(intent, REQUEST_RECHARGE);
		  	break;
		case R.id.funtion_but:
			new Thread(loadDataRunnable).start();
			break;
		default:
			break;
		}
	}
	

	private Runnable loadDataRunnable = new PayChargeLoadRunnable(this);

	// 提交信息
	private Runnable submitRunnable = new PayChargeSubmitRunnable(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fillin_credit);
		// itemId is 0 when the intent has no "itemId" extra.
		itemId = Long.valueOf(getIntent().getLongExtra("itemId", 0));
		initViews();
		// Initial load; the refresh button reruns this same runnable.
		new Thread(loadDataRunnable).start();

	}
	
	@Override
	public void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
	
	@Override
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this);
    }
}
