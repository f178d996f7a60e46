/*
 * Shows a balance screen for the AuctionItem passed in the intent under "itemInfo", with refresh,
 * submit and recharge controls. onCreate inflates the layout, lets initViews find and wire the
 * views, then starts refreshTask on a new thread; the refresh button starts it again. The submit
 * button parses the balance from remainCreditView and either starts submitTask on a new thread or
 * sends message 8 to handler. The recharge button opens RechargeActivity, and a RESULT_OK reply
 * overwrites the shown balance with its "remain" extra.
 */
package com.mitarel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitarel.model.AuctionItem;
import com.mitarel.android.R;
import com.mitarel.android.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

public class UploadFinishActivity extends SuperActivity
    implements android.view.View.OnClickListener
{

    public static final int RECHARGE_REQUEST = 50;
    AuctionItem itemInfo;
    LoadingDialog loadingDialog;
    int remainCredit;
    int requiredCredit;
    TextView remainCreditView;
    TextView earnestMoneyView;
    Intent intent;
    Handler handler;
    private Runnable refreshTask;
    private Runnable submitTask;

    /**
     * The handler and both tasks are built here with this activity, so they exist before onCreate
     * starts the first refresh.
     */
    public UploadFinishActivity()
    {
        handler = new UploadFinishHandler(this);
        refreshTask = new CreditRefreshTask(this);
        submitTask = new CreditSubmitTask(this);
    }

    private void initViews()
    {
        ((RelativeLayout)findViewById(R.id.back_but)).setOnClickListener(this);
        ((TextView)findViewById(R.id.title_text)).setText("\u652F\u4ED8\u4FDD\u8BC1\u91D1");
        // The title bar's function button is made visible and reused as the refresh control.
        TextView textview = (TextView)findViewById(R.id.funtion_but);
        textview.setText("\u5237\u65B0");
        textview.setVisibility(View.VISIBLE);
        textview.setOnClickListener(this);
        ((Button)findViewById(R.credit.btn_submit)).setOnClickListener(this);
        ((Button)findViewById(R.credit.btn_recharge)).setOnClickListener(this);
        remainCreditView = (TextView)findViewById(R.credit.tv_remain_credit);
        earnestMoneyView = (TextView)findViewById(R.credit.earnest_money);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a recharge result with RESULT_OK updates the balance; a cancelled recharge
        // leaves the shown value as it was.
        if (requestCode == RECHARGE_REQUEST && resultCode == RESULT_OK)
        {
            // A missing "remain" extra leaves the shown balance unchanged.
            String s = data.getStringExtra("remain");
            if (s != null)
                remainCreditView.setText(s);
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.back_but:
            finish();
            break;

        case R.id.funtion_but:
            (new Thread(refreshTask)).start();
            break;

        case R.credit.btn_recharge:
            startActivityForResult(new Intent(this, RechargeActivity.class), RECHARGE_REQUEST);
            break;

        case R.credit.btn_submit:
            // With an empty balance text the button does nothing.
            if (!remainCreditView.getText().toString().isEmpty())
            {
                // The balance text must hold an integer followed by the fixed suffix; only the
                // part before the suffix is parsed, so "120" plus the suffix gives 120.
                remainCredit = Integer.valueOf(remainCreditView.getText().toString().substring(0, remainCreditView.getText().toString().indexOf("  \u5143"))).intValue();
                if (remainCredit >= requiredCredit)
                {
                    (new Thread(submitTask)).start();
                    break;
                }
                // Reached only when the balance is below requiredCredit, because the break above
                // skips it when the balance is enough.
                handler.sendEmptyMessage(8);
            }
            break;

        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.fillin_credit);
        itemInfo = (AuctionItem)getIntent().getSerializableExtra("itemInfo");
        // initViews must run after setContentView and before the refresh thread starts, because it
        // looks up the views that the rest of the class reads.
        initViews();
        (new Thread(refreshTask)).start();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The MobclickAgent pause and resume calls are paired with this activity's own lifecycle.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
