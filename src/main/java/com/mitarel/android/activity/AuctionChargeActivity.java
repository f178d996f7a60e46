/*
 * Lets the user enter a bid for an item, shows a day/hour/minute/second countdown to the item's
 * end time, and sends a bid that passes the checks to PaymentActivity. onCreate reads the item
 * details from the intent extras. It then computes remainingTime from the end time, the device
 * clock and AppConfig.serverTimeOffset, and starts background threads that post a message to the
 * handler about once a second. The handler subtracts one second per what-0 message, redraws the
 * four fields, and closes the screen when time runs out. The running flag is shared by those
 * threads and onDestroy, which clears it to end their loops. A successful payment passes RESULT_OK
 * back to this screen's caller.
 */
package com.mitarel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitarel.android.R;
import com.mitarel.android.config.AppConfig;
import com.mitarel.android.view.LoadingDialog;
import com.mitarel.android.view.MessageTip;
import com.umeng.analytics.MobclickAgent;

public class AuctionChargeActivity extends SuperActivity implements View.OnClickListener {

    public static final int REQUEST_PAYMENT = 30;

    TextView minText;
    TextView secText;
    TextView dayText;
    TextView hourText;
    TextView currentMoney;
    TextView currentMaxMoney;
    TextView currentAddMoney;
    EditText priceEdit;
    private Intent intent;
    /**
     * Taken from the "isBeTaken" extra; it decides whether the current-max and add-money views are
     * shown.
     */
    private Boolean isBeTaken = false;
    /**
     * Loop condition for both countdown threads; onDestroy sets it to false.
     */
    Boolean running = true;
    LoadingDialog loadingDialog;

    int money;
    private int price;
    private int pay;
    long itemId;
    long endTime;
    long remainingTime;

    private double unusedRate;
    private String dinnerName;
    int unusedValue;
    int currentPrice;
    int increase;

    /**
     * 根据毫秒值算天
     */
    private int getDays(long times) {
        // Integer division truncates, so 90,000,000 ms gives 1 day. A negative remainder is
        // clamped to 0.
        long days = times / 1000 / 60 / 60 / 24;
        if (days > 0) return (int) days;
        else return 0;
    }

    /**
     * 根据毫秒值算小时(24小时中)
     */
    final int getHours(long times) {
        // Hours within the current day: 90,000,000 ms is 25 whole hours, and 25 % 24 gives 1.
        long hours = (times / 1000 / 60 / 60) % 24;
        if (hours > 0) return (int) hours;
        else return 0;
    }

    /**
     * 根据毫秒值算分(60分中)
     */
    final int getMinutes(long times) {
        // Example: 3,725,000 ms is 62 whole minutes, and 62 % 60 gives 2.
        long minutes = (times / 1000 / 60) % 60;
        if (minutes > 0) return (int) minutes;
        else return 0;
    }

    /**
     * 根据毫秒值算秒(60s中)
     */
    final int getSeconds(long times) {
        // Example: 3,725,000 ms is 3725 s, and 3725 % 60 gives 5.
        long seconds = (times / 1000) % 60;
        if (seconds > 0) return (int) seconds;
        else return 0;
    }

    /**
     * Shows a number as two characters separated by a space: 7 becomes "0 7" and 42 becomes "4 2".
     * Only the first digit is split off, so 123 becomes "1 23".
     */
    private String formatTime(int timeNum) {
        String time = timeNum + "";
        String result;
        if (timeNum < 10) {
            result = "0 " + timeNum;
        } else {
            result = time.substring(0, 1) + " " + time.substring(1, time.length());
        }
        return result;
    }

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Each what-0 message counts as exactly one second, however long the delivery
                    // actually took.
                    remainingTime = remainingTime - 1000;
                    dayText.setText(formatTime(getDays(remainingTime)));
                    hourText.setText(formatTime(getHours(remainingTime)));
                    minText.setText(formatTime(getMinutes(remainingTime)));
                    secText.setText(formatTime(getSeconds(remainingTime)));
                    // Once the time reaches zero or below the screen closes; the clamped getters
                    // show zeros for the last redraw.
                    if (remainingTime <= 0) {
                        finish();
                    }
                    break;
                case 10:
                    MessageTip.makeText(AuctionChargeActivity.this, "请输入正确的金额", 0).show();
                    break;
                case 11:
                    MessageTip.makeText(AuctionChargeActivity.this, "加价不得小于当前价格" + "", 0).show();
                    break;
                case 12:
                    MessageTip.makeText(AuctionChargeActivity.this, "你认为你的钱多的咬手吗?", 0).show();
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });
    private Runnable countdownTask = new Runnable() {

        @Override
        public void run() {
            // An interrupted sleep is swallowed, and the finally block still posts the tick.
            while (running) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                } finally {
                    handler.sendEmptyMessage(0);
                }
            }
        }
    };

    //添加计时线程
    private Runnable countdownTickTask = new Runnable() {

        @Override
        public void run() {
            while (running) {
                // The break makes this inner loop run once for each pass of the outer loop.
                while (true) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    } finally {
                        handler.sendEmptyMessage(1);
                    }
                    break;
                }
            }
        }
    };

    private void initViews() {
        RelativeLayout backButton = (RelativeLayout) findViewById(R.id.back_but);
        backButton.setOnClickListener(this);

        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText("参加竞拍");

        dayText = (TextView) findViewById(R.credit.day_text);
        hourText = (TextView) findViewById(R.credit.hour_text);
        minText = (TextView) findViewById(R.credit.min_text);
        secText = (TextView) findViewById(R.credit.sec_text);
        currentMoney = (TextView) findViewById(R.credit.current_money);
        currentMaxMoney = (TextView) findViewById(R.credit.current_max_money);
        currentAddMoney = (TextView) findViewById(R.credit.current_add_money);

        // onCreate sets isBeTaken before calling initViews, so the extra's value is already in
        // place here.
        if (isBeTaken) {
            currentMaxMoney.setVisibility(View.VISIBLE);
            currentAddMoney.setVisibility(View.VISIBLE);
        } else {
            currentMaxMoney.setVisibility(View.GONE);
            currentAddMoney.setVisibility(View.GONE);
        }

        nextButton = (TextView) findViewById(R.credit.next_but);
        nextButton.setOnClickListener(this);

        priceEdit = (EditText) findViewById(R.credit.edit);
        SpannableString ss = new SpannableString("请输入价格");                  //定义hint的值

        // The hint text gets a 15 dp size span over its full length, independent of the typed
        // text's size.
        ss.setSpan(new AbsoluteSizeSpan(15, true), 0, ss.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);                 //设置字体大小

        priceEdit.setHint(ss);

    }

    @Override

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful payment is forwarded; the caller receives RESULT_OK with an empty
        // intent, and this screen closes.
        if (requestCode == REQUEST_PAYMENT && resultCode == RESULT_OK) {
            intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auction_charge);
        // Any missing extra falls back to 0, false or null.
        itemId = getIntent().getLongExtra("itemId", 0);
        endTime = getIntent().getLongExtra("time", 0);
        dinnerName = getIntent().getStringExtra("dinnerName");
        currentPrice = getIntent().getIntExtra("current_price", 0);
        isBeTaken = getIntent().getBooleanExtra("isBeTaken", false);
        increase = getIntent().getIntExtra("increase", 0);
        // Converts the local clock to server time. Example: with endTime = now + 60,000 and an
        // offset of 0, the remaining time is 60,000 ms.
        remainingTime = endTime - System.currentTimeMillis() + AppConfig.serverTimeOffset;

        initViews();

        // An end time of 0, for example from a missing extra, leaves the countdown fields unset
        // and starts no threads.
        if (endTime > 0) {
            dayText.setText(formatTime(getDays(remainingTime)));
            hourText.setText(formatTime(getHours(remainingTime)));
            minText.setText(formatTime(getMinutes(remainingTime)));
            secText.setText(formatTime(getSeconds(remainingTime)));
            new Thread(countdownTask).start();
            new Thread(countdownTickTask).start();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_but:
                finish();
                break;
            case R.credit.next_but:
                // Empty input posts message 10. Input that is not a number or overflows int
                // throws, which is caught and posts 12. A number below currentPrice posts 11.
                if (!priceEdit.getText().toString().isEmpty()) {
                    try {
                        price = Integer.valueOf(priceEdit.getText().toString());

                        pay = unusedValue;

                        // A bid equal to the current price is accepted.
                        if (price >= currentPrice) {
                            intent = new Intent(this, PaymentActivity.class);
                            intent.putExtra("itemId", itemId);
                            intent.putExtra("pay", pay);
                            intent.putExtra("dinnerName", "竞拍：" + dinnerName);
                            intent.putExtra("price", price);
                            intent.putExtra("money", money);
                            startActivityForResult(intent, REQUEST_PAYMENT);
                        } else {
                            handler.sendEmptyMessage(11);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(12);
                    }

                } else {
                    handler.sendEmptyMessage(10);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {

        // The threads exit after their current sleep, so one last tick may still reach the
        // handler.
        running = false;

        super.onDestroy();
    }

    private TextView nextButton;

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
