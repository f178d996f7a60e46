/*
 * Lets the user join an auction for the item whose id arrives in the launching intent. A refresh
 * task runs on a new thread when the screen opens and each time the refresh button is pressed. On
 * submit, the bid is checked against a minimum and against the user's remaining credit, and the
 * submit task starts on a new thread only when both checks pass. Each failed check sends its own
 * numbered message to the handler built with this activity. The recharge button opens
 * RechargeActivity for a result under REQUEST_RECHARGE.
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

/**竞拍充值页面
 * 
 *
 */
public class AuctionRechargeActivity extends SuperActivity implements View.OnClickListener {
	
	/**充值页面请求码*/
	public static final int REQUEST_RECHARGE=50;
	
	private EditText amountEdit;
	
	TextView remainCreditText;
	
	TextView earnestMoneyText;
	
	TextView currentMoneyText;

	LoadingDialog loadingDialog;
	
	long itemId;
	
	int bidAmount;
	
	int requiredAmount;
	
	int remainCredit;
	
	/**
	 * minBid and rate are never assigned in this class, so submit compares against whatever values
	 * they hold, starting from 0.
	 */
	int minBid;
	
	double rate;
	
	Intent rechargeIntent;
	
	Handler handler=new AuctionRechargeHandler(this);
	
	private Runnable refreshTask=new AuctionRefreshTask(this);
	
	private Runnable submitTask=new AuctionSubmitTask(this);
	
	private void initViews(){
		RelativeLayout back_but=(RelativeLayout) findViewById(R.id.back_but);
		back_but.setOnClickListener(this);
		TextView title_text=(TextView) findViewById(R.id.title_text);
		title_text.setText("参加竞拍");
		TextView funtion_but=(TextView) findViewById(R.id.funtion_but);
		funtion_but.setText("刷新");
		funtion_but.setVisibility(View.VISIBLE);
		funtion_but.setOnClickListener(this);
		Button submit_btn=(Button) findViewById(R.credit.btn_submit);
		submit_btn.setOnClickListener(this);
		submit_btn.setText("参加");
		Button recharge_btn=(Button) findViewById(R.credit.btn_recharge);
		recharge_btn.setOnClickListener(this);
		LinearLayout top_lay=(LinearLayout) findViewById(R.credit.top_lay);
		top_lay.setVisibility(View.VISIBLE);
		remainCreditText=(TextView) findViewById(R.credit.tv_remain_credit);
		earnestMoneyText=(TextView) findViewById(R.credit.earnest_money);
		currentMoneyText=(TextView) findViewById(R.credit.current_money);
		amountEdit=(EditText) findViewById(R.credit.edit);
		amountEdit.addTextChangedListener(new AuctionAmountWatcher(this));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_but:
			finish();
			break;
		case R.id.funtion_but:
			new Thread(refreshTask).start();
			break;
		case R.credit.btn_recharge:
			startActivityForResult(new Intent(this,RechargeActivity.class), REQUEST_RECHARGE);
			break;
		case R.credit.btn_submit:
			// Both the credit label and the bid field must be non-empty before anything is parsed;
			// otherwise message 10 is sent and the click ends.
			if(remainCreditText.getText().toString().isEmpty()||amountEdit.getText().toString().isEmpty()){
				handler.sendEmptyMessage(10);
			}else{
				// The credit is read back from its label by taking the text before the two-space "
				// 元" suffix, so "120  元" gives 120.
				remainCredit=Integer.valueOf(remainCreditText.getText().toString().substring(0, remainCreditText.getText().toString().indexOf("  元")));
				bidAmount=Integer.valueOf(amountEdit.getText().toString());
				// The deposit needed is the bid times rate, truncated by the int cast: a bid of
				// 333 at rate 0.1 gives 33.3, stored as 33. The minimum is checked first (message
				// 11), then the credit (message 8).
				requiredAmount=(int)(bidAmount*rate);
				if(bidAmount<minBid){
					handler.sendEmptyMessage(11);
				}else{
					if(remainCredit<requiredAmount)
						handler.sendEmptyMessage(8);
					else
						new Thread(submitTask).start();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fillin_credit);
		itemId=getIntent().getLongExtra("itemId", 0);
		initViews();
		// The first refresh starts as soon as the views are bound, on its own thread rather than
		// the UI thread.
		new Thread(refreshTask).start();
	}
	
	@Override
    public void onPause() {
       super.onPause();
       MobclickAgent.onPause(this);
     }

    @Override
    public void onResume() {
       super.onResume();
       MobclickAgent.onResume(this);
    }

}
