/*
 * Robolectric tests of the account screen, run against the per-test server started by the base
 * class. Static helpers seed or read the server directly and inspect the screen's card list. In
 * every test here that loads the list, its last row is the add-account entry, so n bound cards
 * give n + 1 rows. The tests cover balance display and refresh, the buttons that open other
 * screens, the card dialog's edit and unbind paths, and a result delivered after the activity is
 * recreated while loading fails.
 */
package com.mitarel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.mitarel.android.AppTestBase;
import com.mitarel.android.R;
import com.mitarel.android.config.AppConfig;
import com.mitarel.android.dialog.CardSelectDialog;
import com.mitarel.model.BankCard;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

public class AccountTest extends AppTestBase {

	/**
	 * Binds an account for the user straight on the server, bypassing the app's screens, and
	 * returns the id the server assigned.
	 */
	static long bind(long userId, String number, int type) throws Exception {
		Map<String, String> p = new HashMap<>();
		p.put("userId", "" + userId);
		p.put("cardNumber", number);
		p.put("cardType", "" + type);
		p.put("holderName", "张三");
		return server.call("bindCard", p).getJSONObject("data").getLong("id");
	}

	/**
	 * setup() drives the activity through create, start and resume, so its first load is already
	 * under way when this returns.
	 */
	static AccountActivity open() {
		return Robolectric.buildActivity(AccountActivity.class).setup().get();
	}

	/**
	 * Reads the user's bound cards from the server. It is used to confirm that an unbind really
	 * reached it.
	 */
	static JSONArray cards(long user) throws Exception {
		Map<String, String> p = new HashMap<>();
		p.put("userId", "" + user);
		return server.call("cardList", p).getJSONArray("data");
	}

	/**
	 * Returns -1 before an adapter is set, so waitFor can poll this before loading finishes.
	 */
	static int count(Activity a) {
		ListView list = (ListView) a.findViewById(R.credit.binding_card_list);
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	static String bank(Activity a, int row) {
		ListView list = (ListView) a.findViewById(R.credit.binding_card_list);
		// The row view is built from the adapter rather than taken from the list's children, so it
		// can be read whether or not the list has laid out.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.card_bank)).getText().toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsBalanceAndCardsAndRefreshReloadsBoth() throws Exception {
		long user = loginNewUser("13500000001", true).getUserId();
		server.setBalance(user, 88.6);
		bind(user, "pay@163.com", 1);
		AccountActivity a = open();
		// A balance of 88.6 is expected to show as 88, without its fraction. The two rows are the
		// bound account and the add entry.
		waitFor(() -> count(a) == 2 && text(a, R.credit.account_text).equals("88"));
		assertEquals("支付宝", bank(a, 0));
		assertEquals("+ 添加提现账户", bank(a, 1));
		server.setBalance(user, 120);
		bind(user, "6225880000000001", 5);
		bind(user, "6228480000000002", 3);
		// Both the balance and the cards changed only on the server, so this click must reload
		// both.
		a.findViewById(R.id.funtion_but).performClick();
		waitFor(() -> count(a) == 3 && text(a, R.credit.account_text).equals("120"));
		// The new cards follow the first one in bind order. Type codes 5 and 3 give two different
		// bank labels.
		assertEquals("招商银行", bank(a, 1));
		assertEquals("中国农业银行", bank(a, 2));
	}

	@Test
	public void buttonsOpenTheirScreensAndNoCardShowsTip() throws Exception {
		loginNewUser("13500000002", true);
		AccountActivity a = open();
		waitFor(() -> count(a) == 1);
		// With no card bound, withdrawing shows a tip and starts no activity.
		a.findViewById(R.credit.get_money_but).performClick();
		waitForToast("请先绑定提现账户");
		assertNull(shadowOf(a).getNextStartedActivity());
		a.findViewById(R.credit.recharge_but).performClick();
		IntentForResult recharge = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(RechargeActivity.class.getName(), recharge.intent.getComponent().getClassName());
		// The started intent is used to build the history screen so that its title can be checked.
		a.findViewById(R.credit.account_lay).performClick();
		Intent history = shadowOf(a).getNextStartedActivity();
		RechargeHistoryActivity h = Robolectric.buildActivity(RechargeHistoryActivity.class, history).setup().get();
		assertEquals("充值记录", text(h, R.id.title_text));
	}

	@Test
	public void cardDialogEditsOrUnbindsAndResultsEnterTheList() throws Exception {
		long user = loginNewUser("13500000003", true).getUserId();
		long id = bind(user, "6225880000000001", 5);
		AccountActivity a = open();
		waitFor(() -> count(a) == 2);
		ListView list = (ListView) a.findViewById(R.credit.binding_card_list);
		// Row 0 is a bound card, so clicking it opens the card dialog instead of starting a
		// screen.
		list.performItemClick(null, 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CardSelectDialog && dialog.isShowing());
		dialog.findViewById(R.id.card_edit).performClick();
		IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(BindingCardActivity.class.getName(), edit.intent.getComponent().getClassName());
		// The card handed to the edit screen travels as the Serializable extra tPfBankCardInfo.
		assertEquals(id, ((BankCard) edit.intent.getSerializableExtra("tPfBankCardInfo")).getId());
		// 修改后的卡替换原位置
		BankCard changed = new BankCard();
		changed.setId(id);
		changed.setCardType(3);
		// The result carries the edited card and its old id. The list keeps two rows and shows the
		// new type in the old position.
		shadowOf(a).receiveResult(edit.intent, Activity.RESULT_OK,
				new Intent().putExtra("bankcard", changed).putExtra("oldCardId", id));
		assertEquals(2, count(a));
		assertEquals("中国农业银行", bank(a, 0));
		// 新卡插在“添加提现账户”之前
		list.performItemClick(null, 1, 1);
		IntentForResult add = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(AccountActivity.REQUEST_ADD_CARD, add.requestCode);
		assertNull(add.intent.getSerializableExtra("tPfBankCardInfo"));
		BankCard added = new BankCard();
		added.setId(9999);
		added.setCardType(1);
		shadowOf(a).receiveResult(add.intent, Activity.RESULT_OK, new Intent().putExtra("bankcard", added));
		assertEquals(3, count(a));
		assertEquals("支付宝", bank(a, 1));
		assertEquals("+ 添加提现账户", bank(a, 2));
		// 解除绑定后从服务器重新加载
		list.performItemClick(null, 0, 0);
		// card_state in the dialog unbinds the card. The list then reloads to just the add entry,
		// and the server holds no cards.
		ShadowDialog.getLatestDialog().findViewById(R.id.card_state).performClick();
		waitFor(() -> count(a) == 1);
		assertEquals(0, cards(user).length());
	}

	@Test
	public void cardAddedAfterRecreationIsShownWhenTheListCannotLoad() throws Exception {
		loginNewUser("13500000004", true);
		ActivityController<AccountActivity> c = Robolectric.buildActivity(AccountActivity.class).setup();
		waitFor(() -> count(c.get()) == 1);
		((ListView) c.get().findViewById(R.credit.binding_card_list)).performItemClick(null, 0, 0);
		IntentForResult add = shadowOf(c.get()).getNextStartedActivityForResult();
		// This points the app at an address where loading fails, which the network tip awaited
		// below confirms.
		AppConfig.serverUrl = "http://localhost:1/app/";
		c.recreate();
		waitForToast("网络连接失败，请稍后重试");
		BankCard added = new BankCard();
		added.setId(9999);
		added.setCardType(1);
		// The result reaches the recreated instance for a request started by the old one. The card
		// must still be shown even though the list never loaded, so the single row is the added
		// card, with no add entry.
		shadowOf(c.get()).receiveResult(add.intent, Activity.RESULT_OK, new Intent().putExtra("bankcard", added));
		waitFor(() -> count(c.get()) == 1);
		assertEquals("支付宝", bank(c.get(), 0));
	}
}
