/*
 * Tests the bid-deposit screen and the screen that pays the rest of a won auction. Both use
 * DinnerTestBase helpers to publish a dinner, create users, call server actions and read a user's
 * credit for an item. Page texts are compared as one bar-joined string, as the expected values
 * show, after waiting for the server data to load. PayService's paid flag is static, and each
 * test's outcome depends on it.
 */
package com.mitarel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.billing.PayService;
import com.mitarel.android.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.util.HashMap;

public class CreditTest extends DinnerTestBase {

	@After
	public void unpaid() {
		// Resets the static paid flag after every test, so one test's successful payment cannot
		// turn another test's failure path into a success.
		PayService.setPaid(false);
	}

	@Test
	public void auctionCreditChecksMinimumBidAndDeposit() throws Exception {
		HashMap item = publish(user("0201"), false);
		long me = user("0202").getUserId();
		AuctionRechargeActivity page = open(AuctionRechargeActivity.class, new Intent().putExtra("itemId", (Long) item.get("itemId")));
		// Starting state: zero remaining credit, a 10% deposit ratio and a minimum bid of 200.
		waitFor(() -> texts(page.remainCreditText, page.earnestMoneyText, page.currentMoneyText).equals("0  元|保证金比例：10%|最低出价：￥200|"));
		EditText amount = (EditText) page.findViewById(R.credit.edit);
		// Each pair is an input and its submit toast. An empty input asks for an amount, 150 is
		// below the 200 minimum, and 300 needs a deposit of 30 that the zero credit cannot cover.
		String[][] tips = { { "", "请输入竞拍金额" }, { "150", "出价不得低于最低出价" }, { "300", "剩余额度不足，请先充值" } };
		for (String[] tip : tips) {
			amount.setText(tip[0]);
			page.findViewById(R.credit.btn_submit).performClick();
			waitForToast(tip[1]);
		}
		// After the 300 attempt, the deposit line shows 10% of 300, that is 30.
		assertEquals("保证金比例：10%，需保证金￥30|", texts(page.earnestMoneyText));
		assertEquals(RechargeActivity.class, type(click(page, page.findViewById(R.credit.btn_recharge))));

		// Recharges 100 on the server. Clicking the function button must then bring the credit
		// text up to 100.
		call("recharge", me, 0, "amount", "100");
		page.findViewById(R.id.funtion_but).performClick();
		waitFor(() -> texts(page.remainCreditText).equals("100  元|"));
		page.findViewById(R.credit.btn_submit).performClick();
		closedOk(page);
		JSONObject credit = credit(me, item.get("itemId"));
		// The 300 bid with its 30 deposit takes 30 from the 100 credit, leaving 70.
		assertEquals("300 30 70", credit.getInt("price") + " " + credit.getInt("paid") + " " + credit.getInt("balance"));
	}

	@Test
	public void payChargePaysTheRestOnceRechargedThroughBilling() throws Exception {
		HashMap item = publish(user("0211"), false);
		long me = user("0212").getUserId();
		// Recharging 30 and bidding 300 with a 30 deposit leaves zero credit. After the day-long
		// clock move the remaining 270 is due.
		call("recharge", me, 0, "amount", "30");
		call("pay", me, item.get("itemId"), "price", "300", "pay", "30");
		server.moveClock(DAY);
		PayChargeActivity page = open(PayChargeActivity.class, new Intent().putExtra("itemId", (Long) item.get("itemId")));
		waitFor(() -> texts(page.remainCreditView, page.topPriceView, page.currentMoneyView, page.earnestMoneyView)
				.equals("0  元|我的竞拍价格：￥300|已支付保证金：￥30|金额：￥270|"));
		page.findViewById(R.credit.btn_submit).performClick();
		waitForToast("剩余额度不足，请先充值");

		RechargeActivity recharge = open(RechargeActivity.class, click(page, page.findViewById(R.credit.btn_recharge)));
		EditText amount = (EditText) recharge.findViewById(R.id.recharge_amount);
		// With PayService unpaid the recharge fails, the page stays open, and the balance stays at
		// 0.
		amount.setText("99999999999");
		recharge.findViewById(R.id.recharge_but).performClick();
		waitForToast("支付未完成，充值失败");
		assertFalse(recharge.isFinishing());
		assertEquals(0, credit(me, item.get("itemId")).getInt("balance"));
		amount.setText("300");
		// With the paid flag set, a 300 recharge succeeds and the page closes with a result.
		PayService.setPaid(true);
		recharge.findViewById(R.id.recharge_but).performClick();
		closedOk(recharge);
		// The recharge result is handed to PayChargeActivity by hand under REQUEST_RECHARGE, and
		// that is how the page picks up the new 300 credit.
		page.onActivityResult(PayChargeActivity.REQUEST_RECHARGE, Activity.RESULT_OK, shadowOf(recharge).getResultIntent());
		assertEquals("300  元|", texts(page.remainCreditView));

		page.findViewById(R.credit.btn_submit).performClick();
		closedOk(page);
		// Paying 270 out of 300 leaves 30, and the item's status becomes 20005.
		assertEquals(30, credit(me, item.get("itemId")).getInt("balance"));
		assertEquals(20005, call("itemView", me, item.get("itemId")).getJSONObject("data").getInt("status"));
	}
}
