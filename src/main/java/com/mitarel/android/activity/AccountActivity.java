/*
 * Shows the user's balance, read from AppConfig.currentUser and cut to whole units, above a list
 * of bound cards, and opens the withdrawal, recharge and recharge-history screens. onCreate loads
 * the layout, wires the views in initViews, then starts balanceLoadTask and cardListLoadTask on
 * two separate threads; the refresh button starts both again. Results from the add-card, recharge
 * and withdrawal screens come back through onActivityResult, which either edits the bankCards list
 * or re-reads the balance. bankCards is edited in onActivityResult and read by the withdrawal
 * click.
 */
package com.mitarel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitarel.model.BankCard;
import com.mitarel.android.R;
import com.mitarel.android.adapter.BindingCardAdapter;
import com.mitarel.android.config.AppConfig;
import com.mitarel.android.dialog.CardSelectDialog;
import com.mitarel.android.view.LoadingDialog;
import com.mitarel.android.view.MessageTip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class AccountActivity extends SuperActivity implements View.OnClickListener {

    /**
     * Request codes tell onActivityResult which child screen has returned; only REQUEST_ADD_CARD
     * is visible outside this class.
     */
    public static final int REQUEST_ADD_CARD = 102;
    private static final int REQUEST_RECHARGE = 203;
    private static final int REQUEST_GET_MONEY = 204;

    LoadingDialog loadingDialog;

    private LinearLayout accountLayout;
    private TextView getMoneyButton;
    private TextView rechargeButton;

    TextView accountText;// 账户余额

    BankCard bankCard;
    ListView bindingCardList;
    BindingCardAdapter bindingCardAdapter;
    /**
     * Raw list of BankCard objects. It is null until something fills it, and onActivityResult
     * creates it when a card arrives first.
     */
    ArrayList bankCards;

    int unusedValue;

    CardSelectDialog cardSelectDialog;
    /**
     * Set in onActivityResult to the position where a returned card replaced an existing one with
     * the same id.
     */
    private int selectedCardIndex;// 被转换的卡

    // 系统银行卡

    private String[] bankNames = new String[] { "支付宝", "微信支付", "中国农业银行", "中国工商银行", "招商银行", "中国建设银行", "中国银行" };

    /**
     * Runs in parallel with bankNames, so index i gives the icon for name i; both arrays hold
     * seven entries.
     */
    private int[] bankIcons = new int[] { R.drawable.pay_zfb, R.drawable.pay_wx, R.drawable.bank_1, R.drawable.bank_2,
            R.drawable.bank_3, R.drawable.bank_4, R.drawable.bank_5 };

    int selectedPosition = 0;

    private void initViews() {

        RelativeLayout backButton = (RelativeLayout) findViewById(R.id.back_but);
        backButton.setOnClickListener(this);

        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText("账户余额");

        TextView refreshButton = (TextView) findViewById(R.id.funtion_but);
        refreshButton.setText("刷新");
        refreshButton.setVisibility(View.VISIBLE);
        refreshButton.setOnClickListener(this);

        accountText = (TextView) findViewById(R.credit.account_text);
        getMoneyButton = (TextView) findViewById(R.credit.get_money_but);
        rechargeButton = (TextView) findViewById(R.credit.recharge_but);
        accountLayout = (LinearLayout) findViewById(R.credit.account_lay);
        getMoneyButton.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
        accountLayout.setOnClickListener(this);

        // The int cast drops the fraction, so a balance of 12.75 is shown as "12".
        accountText.setText(((int) AppConfig.currentUser.getBalance()) + "");// 账户余额(元)

        bindingCardList = (ListView) findViewById(R.credit.binding_card_list);
        bindingCardList.setDividerHeight(0);
        bindingCardList.setOnItemClickListener(new BindingCardClickListener(this));

        cardSelectDialog = new CardSelectDialogFactory(this, this, R.style.myDialogTheme2);
    }

    Intent intent;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ADD_CARD && resultCode == RESULT_OK) {
            BankCard newCard = (BankCard) data.getSerializableExtra("bankcard");
            // An old id of 0 means the returned card is new, so it is inserted rather than swapped
            // in.
            long oldCardId = data.getLongExtra("oldCardId", 0);
            if (newCard != null) {
                if (bankCards == null)
                    bankCards = new ArrayList();
                if (oldCardId != 0) {
                    // The loop does not break, so every entry with the matching id is replaced and
                    // selectedCardIndex ends at the last match.
                    for (int i = 0; i < bankCards.size(); i++) {
                        BankCard card = (BankCard) bankCards.get(i);
                        if (card.getId() == oldCardId) {
                            selectedCardIndex = i;
                            bankCards.remove(i);
                            bankCards.add(i, newCard);
                        }
                    }
                } else {
                    // Inserts before the last entry, so the last slot stays the final item; an
                    // empty list just takes the card.
                    bankCards.add(Math.max(bankCards.size() - 1, 0), newCard);// 插入数据
                    // The list is capped at three entries. Example: [A, B, X] plus N becomes [A,
                    // B, N, X], which has size 4, so X is dropped, leaving [A, B, N].
                    if (bankCards.size() > 3) {
                        bankCards.remove(bankCards.size() - 1);
                    }
                }
                // Message 4 goes to the handler only when a card actually came back.
                handler.sendEmptyMessage(4);
            }
        } else if (requestCode == REQUEST_RECHARGE && resultCode == RESULT_OK) {
            // The balance is re-read from AppConfig.currentUser, not taken from the returned
            // intent.
            accountText.setText(((int) AppConfig.currentUser.getBalance()) + "");// 账户余额(元)
        } else if (requestCode == REQUEST_GET_MONEY && resultCode == RESULT_OK) {
            accountText.setText(((int) AppConfig.currentUser.getBalance()) + "");// 账户余额(元)
        }
    }

    // 主线程消息处理
    Handler handler = new AccountHandler(this);

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_but:
            finish();
            break;

        case R.id.funtion_but:// 刷新按钮
            // The two loads run on independent threads, with no set order between them.
            new Thread(balanceLoadTask).start();
            new Thread(cardListLoadTask).start();
            break;

        case R.credit.get_money_but:// 提现
            // Withdrawal needs a first card with a non-zero id; a null list, an empty list or an
            // id of 0 shows the bind-account tip instead.
            if (bankCards == null || bankCards.size() <= 0 || ((BankCard) bankCards.get(0)).getId() == 0) {
                MessageTip.makeText(AccountActivity.this, "请先绑定提现账户", 0).show();
            } else {
                intent = new Intent(AccountActivity.this, GetMoneyActivity.class);
                // The whole card list goes to GetMoneyActivity under this key.
                intent.putExtra("tPfBankCardInfoList", bankCards);
                startActivityForResult(intent, REQUEST_GET_MONEY);
            }
            break;
        case R.credit.recharge_but:// 充值
            intent = new Intent(AccountActivity.this, RechargeActivity.class);
            startActivityForResult(intent, REQUEST_RECHARGE);
            break;

        case R.credit.account_lay:// 充值记录
            intent = new Intent(AccountActivity.this, RechargeHistoryActivity.class);
            startActivity(intent);
            break;

        default:
            break;
        }

    }

    /*
     * 加载用户账户余额
     */
    private Runnable balanceLoadTask = new BalanceLoadTask(this);

    /*
     * cardListLoadTask 加载提现以及还款的银行卡列表
     */
    private Runnable cardListLoadTask = new CardListLoadTask(this);

    /*
     * cardListRefreshTask 更改银行卡状态任务
     */
    Runnable cardListRefreshTask = new CardListRefreshTask(this);

    @Override
    public void onPause() {
        super.onPause();
        // The analytics session is paused and resumed together with the activity lifecycle.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findViewById looks inside it; the
        // loader threads start only after the views exist.
        setContentView(R.layout.account_balance);
        initViews();
        // 启动账户余额加载
        new Thread(balanceLoadTask).start();
        // 启动银行卡加载的线程
        new Thread(cardListLoadTask).start();
    }

}
