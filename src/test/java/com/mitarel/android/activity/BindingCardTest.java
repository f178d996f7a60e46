/*
 * Exercises the card-binding screen in its Alipay and bank modes. Each test logs in a new user and
 * builds BindingCardActivity. It clicks finish with fields missing, to see each validation toast
 * in turn, then fills the fields and checks the returned result and the card the server stored,
 * read through AccountTest helpers.
 */
package com.mitarel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.mitarel.android.AppTestBase;
import com.mitarel.android.R;
import com.mitarel.model.BankCard;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;


public class BindingCardTest extends AppTestBase {

	/**
	 * Activity under test, shared by type and save. Each test must assign it before calling either
	 * helper.
	 */
	BindingCardActivity b;

	void type(int id, String text) {
		((EditText) b.findViewById(id)).setText(text);
	}

	/**
	 * Clicks finish and waits for the given toast, so this helper only fits the failing validation
	 * paths. A successful save clicks finish directly and waits for the activity to finish
	 * instead.
	 */
	void save(String tip) {
		b.findViewById(R.credit.finish_but).performClick();
		waitForToast(tip);
	}

	@Test
	public void alipayTipsThenSaveStoresCard() throws Exception {
		long user = loginNewUser("13500000011", true).getUserId();
		b = Robolectric.buildActivity(BindingCardActivity.class).setup().get();
		// Alipay is the starting mode, so the bank picker row begins hidden.
		assertEquals(View.GONE, b.findViewById(R.credit.bank_parant_lay).getVisibility());
		// Validation goes field by field: account first, then name. Each step fills one more field
		// before the next save.
		save("支付宝账户不能为空");
		type(R.credit.card_num, "pay@163.com");
		save("姓名不能为空");
		type(R.credit.card_name, "王五");
		b.findViewById(R.credit.finish_but).performClick();
		waitFor(b::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
		Intent data = shadowOf(b).getResultIntent();
		BankCard card = (BankCard) data.getSerializableExtra("bankcard");
		// A new card reports oldCardId 0, while an edit returns the edited card's id.
		assertEquals(0, data.getLongExtra("oldCardId", -1));
		// The stored card must carry the same id as the returned BankCard, and cardType 1 for the
		// Alipay mode.
		JSONObject stored = AccountTest.cards(user).getJSONObject(0);
		assertEquals(stored.getLong("id"), card.getId());
		assertEquals("pay@163.com", stored.getString("cardNumber"));
		assertEquals(1, stored.getInt("cardType"));
		assertEquals("王五", stored.getString("holderName"));
	}

	@Test
	public void bankModeTipsBankSelectionAndDeleteKeys() throws Exception {
		loginNewUser("13500000012", true);
		b = Robolectric.buildActivity(BindingCardActivity.class).setup().get();
		// Clicking R.credit.right switches to bank mode. This reveals the bank picker and relabels
		// the number field.
		b.findViewById(R.credit.right).performClick();
		assertEquals(View.VISIBLE, b.findViewById(R.credit.bank_parant_lay).getVisibility());
		assertEquals("卡号", AccountTest.text(b, R.credit.card_num_text));
		// In bank mode the bank choice is checked before the card number.
		save("请选择所属银行");
		b.findViewById(R.credit.bank_lay).performClick();
		// The bank row starts BankSelectActivity for a result. The test builds it from the
		// captured intent, picks position 2, and feeds its result code and intent back to b by
		// hand.
		IntentForResult select = shadowOf(b).getNextStartedActivityForResult();
		BankSelectActivity s = Robolectric.buildActivity(BankSelectActivity.class, select.intent).setup().get();
		((ListView) s.findViewById(R.id.bank_list)).performItemClick(null, 2, 2);
		assertTrue(s.isFinishing());
		Intent chosen = shadowOf(s).getResultIntent();
		// Position 2 yields cardtype 5, which b then shows as 招商银行.
		assertEquals(5, chosen.getIntExtra("cardtype", 0));
		shadowOf(b).receiveResult(select.intent, shadowOf(s).getResultCode(), chosen);
		assertEquals("招商银行", AccountTest.text(b, R.credit.bank_name));
		save("银行卡号不能为空");
		type(R.credit.card_num, "6225880000000001");
		save("持卡人姓名不能为空");
		// 删除键清空整个输入框
		for (int id : new int[] { R.credit.card_num, R.credit.card_name }) {
			// Both the number field and the name field get the same arbitrary text before one DEL
			// key press.
			type(id, "赵六");
			b.findViewById(id).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
			assertEquals("", AccountTest.text(b, id));
		}
	}

	@Test
	public void editSavesOnServerAndReturnsOldCardId() throws Exception {
		long user = loginNewUser("13500000013", true).getUserId();
		BankCard card = new BankCard();
		// The card is bound on the server first so it has a real id. Type 5 matches the bank the
		// picker returned for position 2.
		card.setId(AccountTest.bind(user, "6225880000000001", 5));
		card.setCardType(5);
		card.setCardNumber("6225880000000001");
		card.setHolderName("张三");
		// Passing the card under tPfBankCardInfo opens the screen for editing, with bank mode and
		// the card's bank already selected.
		b = Robolectric.buildActivity(BindingCardActivity.class,
				new Intent().putExtra("tPfBankCardInfo", card)).setup().get();
		assertTrue(((RadioButton) b.findViewById(R.credit.right)).isChecked());
		assertEquals("招商银行", AccountTest.text(b, R.credit.bank_name));
		type(R.credit.card_name, "张小三");
		b.findViewById(R.credit.finish_but).performClick();
		waitFor(b::isFinishing);
		// An edit returns the card's own id as oldCardId and changes the stored card in place:
		// there is still one card, now with the new holder name.
		assertEquals(card.getId(), shadowOf(b).getResultIntent().getLongExtra("oldCardId", 0));
		JSONArray stored = AccountTest.cards(user);
		assertEquals(1, stored.length());
		assertEquals("张小三", stored.getJSONObject(0).getString("holderName"));
	}
}
