/*
 * Withdrawal test. The user starts with a balance of 100 and one bound account. Withdrawing 150 is
 * refused with a toast, and the screen stays open. Withdrawing 40 finishes the screen with
 * RESULT_OK, and the server balance drops to 60. Once that result is handed back, the account
 * screen shows 60 as well.
 */
package com.mitarel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.mitarel.android.AppTestBase;
import com.mitarel.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.HashMap;
import java.util.Map;

public class GetMoneyTest extends AppTestBase {

	@Test
	public void withdrawFromAccountLowersBalanceAndRefusesMoreThanIt() throws Exception {
		long user = loginNewUser("13500000021", true).getUserId();
		server.setBalance(user, 100);
		AccountTest.bind(user, "pay@163.com", 1);
		AccountActivity a = AccountTest.open();
		// Clicking before the account screen has loaded its rows and its balance would test stale
		// data, so the test waits for both first.
		waitFor(() -> AccountTest.count(a) == 2 && AccountTest.text(a, R.credit.account_text).equals("100"));
		a.findViewById(R.credit.get_money_but).performClick();
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		GetMoneyActivity g = Robolectric.buildActivity(GetMoneyActivity.class, started.intent).setup().get();
		// The single bound account appears as the only card option.
		assertEquals(1, ((RadioGroup) g.findViewById(R.id.get_money_cards)).getChildCount());
		EditText money = (EditText) g.findViewById(R.id.get_money_edit);
		money.setText("150");
		g.findViewById(R.id.get_money_submit).performClick();
		waitForToast("提现金额不能大于账户余额");
		assertFalse(g.isFinishing());
		money.setText("40");
		g.findViewById(R.id.get_money_submit).performClick();
		waitFor(g::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(g).getResultCode());
		Map<String, String> p = new HashMap<>();
		p.put("userId", "" + user);
		// The expected balance is 100 − 40 = 60, and the zero delta requires an exact match.
		assertEquals(60, server.call("balance", p).getJSONObject("data").getDouble("balance"), 0);
		// Robolectric does not deliver activity results by itself. Passing the withdraw screen's
		// result intent to the account screen is what triggers its refresh to 60.
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(g).getResultIntent());
		assertEquals("60", AccountTest.text(a, R.credit.account_text));
	}
}
