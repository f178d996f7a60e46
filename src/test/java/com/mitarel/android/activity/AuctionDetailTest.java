/*
 * Robolectric tests of the auction detail screen and of the bid, payment and share flows reached
 * from it, run against the test server. Most tests publish a dinner with the inherited helpers,
 * seed users and bids, and open the screen with the item as the auctionValue extra. Screen fields
 * are mostly checked as one pipe-joined string from texts. Later steps move the server clock or
 * idle the main looper to drive the screen's timed reload and its countdown.
 */
package com.mitarel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.mitarel.android.R;
import com.mitarel.android.config.AppConfig;
import com.mitarel.android.dialog.ShareDialog;
import com.mitarel.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class AuctionDetailTest extends DinnerTestBase {

	@Test
	public void showsDinnerAndBidsKeepsCurrentAndOpensProfiles() throws Exception {
		HashMap item = publish(user("0001"), false);
		long bidder = user("0002").getUserId();
		bid(bidder, item, 200);
		user("0003");
		AuctionDetailActivity d = openDetail(item);
		// The expected values follow the published dinner: a starting price of 200, a deposit of
		// 20, and one seeded bid in the record count.
		assertEquals("用户0001|30|工程师|爱吃|当前价：|起拍价：￥200|保证金：￥20|东城区东直门内大街12号|可携带2位好友,可拍照|一起吃涮肉| 出价记录(1)|我要竞拍|",
				texts(d.nameText, d.ageText, d.workText, d.profileText, d.priceStyleText, d.startPriceText,
						d.depositText, d.addressText, d.conditionText, d.describeText, d.bidCountText, d.auctionButton));
		// The time text is a date with start and end clock times, and a freshly published item is
		// expected to end in 23-something hours.
		assertTrue(texts(d.timeText, d.timeLeftText).matches(" \\d+/\\d+ \\d\\d:\\d\\d - \\d\\d:\\d\\d\\| 离结束还有：23小时.*"));
		assertTrue(d.auctionButton.isClickable() && d.privateLetterButton.isClickable());

		d.headPhoto.performClick();
		assertEquals("用户0001", shadowOf(d).getNextStartedActivity().getStringExtra("userName"));
		assertEquals(PrivateLetterActivity.class, type(click(d, d.privateLetterButton)));
		// Position 1 holds the single bid, and clicking it opens that bidder's profile.
		d.listView.performItemClick(null, 1, 1);
		assertEquals("用户0002", shadowOf(d).getNextStartedActivity().getStringExtra("userName"));

		bid(bidder, item, 220);
		// A manual refresh must reload both the bids and the current price, then clear the
		// refreshing flag.
		d.pullRefreshListView.setRefreshing();
		waitFor(() -> d.items.size() == 2 && !d.pullRefreshListView.isRefreshing());
		assertEquals("￥220|", texts(d.currentPriceText));
		bid(bidder, item, 230);
		// Ten seconds of looper time let the screen's timed reload pick up the third bid without a
		// pull.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		waitFor(() -> d.items.size() == 3);
		assertEquals(" 出价记录(3)|", texts(d.bidCountText));
		// Once the server clock is a day later, the next reload sees the auction closed. The extra
		// second of idling lets the countdown text switch to its ended message.
		server.moveClock(DAY);
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		waitFor(() -> !d.auctionButton.isClickable());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("竞拍已结束|当前竞拍已结束|", texts(d.auctionButton, d.timeLeftText));
	}

	@Test
	public void bidsLoadPageByPage() throws Exception {
		HashMap item = publish(user("0011"), false);
		long bidder = user("0012").getUserId();
		// 101 bids is one more than the first page of 100, so a second page has to be fetched.
		for (int i = 0; i <= 100; i++) {
			bid(bidder, item, 200 + i);
		}
		AuctionDetailActivity d = open(AuctionDetailActivity.class, new Intent().putExtra("auctionValue", item));
		waitFor(() -> d.items.size() == 100);
		assertEquals(View.VISIBLE, d.loadingText.getVisibility());
		// Scrolling to the last row requests the next page, and once everything is loaded the
		// no-data footer shows.
		d.listView.setSelection(d.listView.getCount() - 1);
		waitFor(() -> d.items.size() == 101);
		assertEquals(View.VISIBLE, d.noDataText.getVisibility());
	}

	@Test
	public void bidButtonFollowsOwnerAndLoginState() throws Exception {
		HashMap item = publish(user("0031"), false);
		AuctionDetailActivity d = openDetail(item);
		// On one's own item, the button shows its own label, cannot be clicked, and the message
		// button is hidden.
		assertEquals("我的竞拍|", texts(d.auctionButton));
		assertFalse(d.auctionButton.isClickable());
		assertEquals(View.GONE, d.privateLetterButton.getVisibility());

		User bidder = user("0032");
		bid(bidder.getUserId(), item, 200);
		AppConfig.currentUser = new User();
		d = openDetail(item);
		// Without a bid from the current user, the button routes by login status. The two arrays
		// pair each status with the screen it must start.
		Class[] expected = { LoginInActivity.class, PerfectInfoActivity.class, RegisterActivity.class };
		int[] status = { 0, 153, 200 };
		Intent next = null;
		for (int i = 0; i < 3; i++) {
			AppConfig.currentUser.setLoginStatus(status[i]);
			next = click(d, d.auctionButton);
			assertEquals(expected[i], type(next));
		}
		assertEquals("toPerfect", next.getStringExtra("from"));

		AppConfig.currentUser = bidder;
		// A login result for a user who already bid relabels the button to raise and starts
		// nothing. The next result, after the new user is created, goes straight to the bid page
		// with the current price 200 and the dinner name.
		d.onActivityResult(AuctionDetailActivity.REQUEST_LOGIN, Activity.RESULT_OK, null);
		assertEquals("我要加价|", texts(d.auctionButton));
		assertNull(shadowOf(d).getNextStartedActivity());
		user("0033");
		d.onActivityResult(AuctionDetailActivity.REQUEST_LOGIN, Activity.RESULT_OK, null);
		Intent charge = shadowOf(d).getNextStartedActivity();
		assertEquals(AuctionChargeActivity.class, type(charge));
		assertEquals(200, charge.getIntExtra("current_price", 0));
		assertEquals("涮肉局", charge.getStringExtra("dinnerName"));
	}

	@Test
	public void raiseDialogPlacesTheRaise() throws Exception {
		HashMap item = publish(user("0041"), false);
		User me = user("0042");
		bid(me.getUserId(), item, 200);
		bid(user("0043").getUserId(), item, 250);
		AppConfig.currentUser = me;
		AuctionDetailActivity d = openDetail(item);
		d.auctionButton.performClick();
		AuctionConfirmDialog dialog = (AuctionConfirmDialog) ShadowDialog.getLatestDialog();
		TextView message = (TextView) dialog.findViewById(R.id.dialog_message);
		Spanned text = (Spanned) message.getText();
		// 60 is 250 minus the user's 200, plus one step of 10. raise_plus adds another 10, so the
		// placed bid is 200 + 70 = 270.
		assertEquals("您上次的出价金额为：￥200，当前最高出价为￥250，本次需加价￥60元，确定吗？", text.toString());
		String marked = "";
		// Only the three amounts may be coloured. They are collected in span order.
		for (Object span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
			marked += text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)) + " ";
		}
		assertEquals("￥200 ￥250 ￥60 ", marked);
		dialog.findViewById(R.id.raise_plus).performClick();
		dialog.findViewById(R.id.dialog_ok).performClick();
		waitFor(() -> d.items.size() == 3);
		assertEquals("￥270|", texts(d.currentPriceText));
		assertEquals(270, credit(me.getUserId(), item.get("itemId")).getInt("price"));
	}

	@Test
	public void fixedPriceIsPaidFromTheBalance() throws Exception {
		HashMap item = publish(user("0051"), true);
		User poor = user("0052");
		User buyer = user("0053");
		// The buyer recharges 300. Ending at 100 after paying shows that the fixed price taken is
		// 200.
		call("recharge", buyer.getUserId(), 0, "amount", "300");
		AuctionDetailActivity d = openDetail(item);
		Intent payment = click(d, d.auctionButton);
		assertEquals("fixedprice", payment.getStringExtra("from"));
		AppConfig.currentUser = poor;
		PaymentActivity unpaid = open(PaymentActivity.class, payment);
		unpaid.findViewById(R.id.pay_but).performClick();
		// The user with no balance gets the insufficient-balance tip, and the page stays open.
		waitForToast("余额不足，请先充值");
		assertFalse(unpaid.isFinishing());

		AppConfig.currentUser = buyer;
		PaymentActivity paid = open(PaymentActivity.class, payment);
		paid.findViewById(R.id.pay_but).performClick();
		closedOk(paid);
		assertEquals(100, credit(buyer.getUserId(), item.get("itemId")).getInt("balance"));
		// After the payment result, the screen reloads, shows one record and marks the purchase as
		// won.
		d.onActivityResult(AuctionDetailActivity.REQUEST_PAYMENT, Activity.RESULT_OK, null);
		waitFor(() -> d.items.size() == 1);
		assertEquals("竞拍成功|", texts(d.auctionButton));
	}

	@Test
	public void shareTakesContentAndTipsEachResult() throws Exception {
		HashMap item = publish(user("0061"), false);
		ActivityController<AuctionDetailActivity> controller = Robolectric.buildActivity(AuctionDetailActivity.class,
				new Intent().putExtra("auctionValue", item)).setup();
		controller.get().findViewById(R.id.funtion_but).performClick();
		ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
		// The share dialog is filled with the dinner description.
		assertEquals("一起吃涮肉|", texts((TextView) dialog.findViewById(R.id.share_content)));
		dialog.findViewById(R.id.share_ok).performClick();
		waitForToast("分享成功");
		// Share results arrive through new intents. Error code 1 is reported as cancelled, and 2
		// as a failure with its message appended.
		controller.newIntent(new Intent().putExtra("weibo_resp_errcode", 1));
		waitForToast("分享已取消");
		controller.newIntent(new Intent().putExtra("weibo_resp_errcode", 2).putExtra("weibo_resp_errmsg", "超时"));
		waitForToast("分享失败Error Message: 超时");
	}

	@Test
	public void bidPageChecksThePriceAndPaysThroughPayment() throws Exception {
		HashMap item = publish(user("0101"), false);
		long me = user("0102").getUserId();
		AuctionDetailActivity detail = openDetail(item);
		AuctionChargeActivity charge = open(AuctionChargeActivity.class, click(detail, detail.auctionButton));
		// Each bad entry must give its own tip: empty input, a price below the current 200, and a
		// non-numeric value.
		String[][] tips = { { "", "请输入正确的金额" }, { "150", "加价不得小于当前价格" }, { "两百", "你认为你的钱多的咬手吗?" } };
		for (String[] tip : tips) {
			charge.priceEdit.setText(tip[0]);
			charge.findViewById(R.credit.next_but).performClick();
			waitForToast(tip[1]);
		}
		charge.priceEdit.setText("260");
		// 260 passes the checks, leads to payment, and paying records a bid of 260 on the server.
		PaymentActivity payment = open(PaymentActivity.class, click(charge, charge.findViewById(R.credit.next_but)));
		payment.findViewById(R.id.pay_but).performClick();
		closedOk(payment);
		assertEquals(260, credit(me, item.get("itemId")).getInt("price"));

		// The results chain back: payment closes the bid page, whose result makes the detail
		// screen reload and show 260 with the raise label.
		charge.onActivityResult(AuctionChargeActivity.REQUEST_PAYMENT, Activity.RESULT_OK, null);
		closedOk(charge);
		detail.onActivityResult(AuctionDetailActivity.REQUEST_CHARGE, Activity.RESULT_OK, null);
		waitFor(() -> detail.items.size() == 1);
		assertEquals("￥260|我要加价|", texts(detail.currentPriceText, detail.auctionButton));
	}

	@Test
	public void countdownSplitsItsDigitsAndClosesAtZero() {
		// Subtracting the offset that HttpUtil stores turns local time into server time, the same
		// time base the countdown uses.
		long now = System.currentTimeMillis() - AppConfig.serverTimeOffset;
		AuctionChargeActivity charge = open(AuctionChargeActivity.class,
				new Intent().putExtra("time", now + DAY + 45270000L));
		assertTrue(texts(charge.dayText, charge.hourText, charge.minText, charge.secText).matches("0 1\\|1 2\\|3 4\\|\\d \\d\\|"));
		// A deadline 1.5 s away runs down to 00, and the page then finishes itself.
		AuctionChargeActivity ending = open(AuctionChargeActivity.class, new Intent().putExtra("time", now + 1500));
		waitFor(ending::isFinishing);
		assertEquals("0 0", ending.secText.getText().toString());
	}
}
