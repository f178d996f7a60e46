/*
 * Creates or edits a withdrawal account, either the plain account kind (payType 1) or a bank card
 * (payType 2), and saves it on a background thread. onCreate takes a BankCard from the intent, or
 * makes a blank one when none is given or its id is 0, then fills the form from it. The bank is
 * picked in BankSelectActivity and comes back through onActivityResult, with the chosen type kept
 * as the bank label's tag. onClick checks the fields for the current payType, copies them into
 * cardInfo and starts saveTask. The two static methods compute and check a Luhn check digit.
 */
package com.mitarel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitarel.model.BankCard;
import com.mitarel.android.R;
import com.mitarel.android.view.LoadingDialog;
import com.mitarel.android.view.MessageTip;
import com.umeng.analytics.MobclickAgent;

/**绑定提现帐号页面
 * 
 *
 */
public class BindingCardActivity extends SuperActivity implements View.OnClickListener{

	/**选择银行页面请求码*/
	public static final int REQUEST_SELECT_BANK=101;
	
	private TextView submitButton;
	
	private RadioButton bankRadio;
	
	private LinearLayout bankLayout;
	
	LinearLayout bankParentLayout;
	
	EditText cardNumEdit;
	
	EditText cardNameEdit;
	
	TextView cardNumText;
	
	private TextView bankNameText;
	
	LoadingDialog progressDialog;
	
	RadioButton alipayRadio;
	
	Intent bankSelectIntent;
	
	Handler handler=new BindingCardHandler(this);
	
	private Runnable saveTask=new BindingCardSaveTask(this);
	
	/**
	 * Indexed by card type minus one, so type 3 shows index 2; onCreate reads it only for types
	 * above 2.
	 */
	private String[] bankNames={"支付宝","微信支付","中国农业银行","中国工商银行","招商银行","中国建设银行","中国银行"};
	
	/**
	 * Starts at 1, matching the account-mode label and hint that initViews sets; onClick acts only
	 * when it is 1 or 2.
	 */
	int payType=1;
	
	BankCard cardInfo;
	
	long cardId;
	
	private void initViews(){
		RelativeLayout back_but=(RelativeLayout) findViewById(R.id.back_but);
		back_but.setOnClickListener(this);
		TextView title_text=(TextView) findViewById(R.id.title_text);
		title_text.setText("添加账户");
		
		bankLayout=(LinearLayout) findViewById(R.credit.bank_lay);
		bankLayout.setOnClickListener(this);
		bankNameText=(TextView) findViewById(R.credit.bank_name);
		bankNameText.setTag(0);// 未选银行
		submitButton=(TextView) findViewById(R.credit.finish_but);
		submitButton.setOnClickListener(this);
		cardNumEdit=(EditText) findViewById(R.credit.card_num);
		cardNumEdit.setOnKeyListener(new CardNumberKeyListener(this));
		cardNameEdit=(EditText) findViewById(R.credit.card_name);
		cardNameEdit.setOnKeyListener(new CardNameKeyListener(this));
		cardNumText=(TextView) findViewById(R.credit.card_num_text);
		bankParentLayout=(LinearLayout) findViewById(R.credit.bank_parant_lay);
		RadioGroup radioGroup=(RadioGroup) findViewById(R.credit.rb_group);
		// The bank row is hidden and the number field is labelled for an account, so the form
		// opens in the payType 1 layout.
		bankParentLayout.setVisibility(View.GONE);
		cardNumText.setText("账号");
		cardNumEdit.setHint("请输入您的支付宝账户");
		alipayRadio=(RadioButton) findViewById(R.credit.left);
		bankRadio=(RadioButton) findViewById(R.credit.right);
		radioGroup.setOnCheckedChangeListener(new BankTypeCheckedListener(this));
	}
	
	/**
	 * Splits off the last character, recomputes it from the rest and compares the two; a body with
	 * any non-digit makes computeCheckDigit return 'N', which counts as invalid.
	 */
	public static boolean isValidCardNumber(String cardNumber){
		char checkDigit=computeCheckDigit(cardNumber.substring(0, cardNumber.length()-1));
		if(checkDigit=='N')
			return false;
		return cardNumber.charAt(cardNumber.length()-1)==checkDigit;
	}
	
	/**按Luhn算法计算校验位，输入不是数字时返回'N'*/
	public static char computeCheckDigit(String cardNumber){
		if(cardNumber==null||cardNumber.trim().length()==0||!cardNumber.matches("\\d+"))
			return 'N';
		char[] cs=cardNumber.trim().toCharArray();
        int sum=0;
        // Walks right to left, with j counting from 0 at the rightmost digit, so that digit and
        // every second one to its left are doubled; a doubled value of 10 or more has its two
        // digits added, so 16 becomes 7.
        for (int i=cs.length-1, j=0; i>=0; i--, j++) {
            int k=cs[i]-'0';
            if (j%2==0) {
                k*=2;
                k=k/10+k%10;
            }
            sum+=k;
        }
        // The check digit brings the total to a multiple of 10. For 7992739871 the doubled digits
        // give 2+7+6+4+9=28 and the others 39, a total of 67, so the result is 10-7=3.
        return sum%10==0?'0':(char)((10-sum%10)+'0');
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful bank pick changes the form; if the name comes back null, the label,
		// its tag and its style stay as they were.
		if(requestCode==REQUEST_SELECT_BANK&&resultCode==RESULT_OK){
			String name=data.getStringExtra("name");
			int cardid=data.getIntExtra("cardtype", 0);
			if(name!=null){
				bankNameText.setText(name);
				bankNameText.setTag(cardid);
				bankNameText.setTextColor(getResources().getColor(R.color.text_color));
				bankNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_but:
			finish();
			break;
		case R.credit.finish_but:
			String cardNumber=cardNumEdit.getText().toString();
			String cardName=cardNameEdit.getText().toString();
			if(payType==1){
				if(cardNumber.trim().length()==0)
					MessageTip.makeText(this, "支付宝账户不能为空", 0).show();
				else if(cardName.trim().length()==0)
					MessageTip.makeText(this, "姓名不能为空", 0).show();
				else{
					// The account branch always stores card type 1, whatever bank label was shown
					// before.
					cardInfo.setCardNumber(cardNumber);
					cardInfo.setCardType(1);
					cardInfo.setHolderName(cardName);
					new Thread(saveTask).start();
				}
			}else if(payType==2){
				// The tag holds the picked bank type, which is 0 until a bank is chosen, and this
				// becomes the saved card type.
				int bankType=(Integer)bankNameText.getTag();
				if(bankType==0)
					MessageTip.makeText(this, "请选择所属银行", 0).show();
				else if(cardNumber.trim().length()==0)
					MessageTip.makeText(this, "银行卡号不能为空", 0).show();
				else if(cardName.trim().length()==0)
					MessageTip.makeText(this, "持卡人姓名不能为空", 0).show();
				else{
					cardInfo.setCardNumber(cardNumber);
					cardInfo.setCardType(bankType);
					cardInfo.setHolderName(cardName);
					new Thread(saveTask).start();
				}
			}
			break;
		case R.credit.bank_lay:
			bankSelectIntent=new Intent(this,BankSelectActivity.class);
			startActivityForResult(bankSelectIntent,REQUEST_SELECT_BANK);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.binding_card);
		cardInfo=(BankCard) getIntent().getSerializableExtra("tPfBankCardInfo");
		initViews();
		// initViews runs first, so the radio group's checked-change listener is already attached
		// when setChecked below changes the selection.
		if(cardInfo==null||cardInfo.getId()==0)
			cardInfo=new BankCard();
		else{
			cardId=cardInfo.getId();
			// Types above 2 are banks. Type 4, for instance, checks the bank radio, shows
			// bankNames[3] and keeps 4 as the tag, so saving without a new pick keeps the same
			// bank.
			if(cardInfo.getCardType()>2){
				bankRadio.setChecked(true);
				bankNameText.setText(bankNames[cardInfo.getCardType()-1]);
				bankNameText.setTag(cardInfo.getCardType());
				bankNameText.setTextColor(getResources().getColor(R.color.text_color));
				bankNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);;
			}else{
				alipayRadio.setChecked(true);
			}
			if(cardInfo.getCardNumber()!=null)
				cardNumEdit.setText(cardInfo.getCardNumber());
			if(cardInfo.getHolderName()!=null)
				cardNameEdit.setText(cardInfo.getHolderName());
		}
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
