/*
 * Publishing tests for two forms. UploadActivity is a single form. UploadNewActivity is a first
 * step that leads on to UploadSecondActivity and then to the deposit payment on
 * UploadFinishActivity. The helpers fill pickers and dialogs and check each form's tips in order.
 * Because Robolectric does not return results, the helpers pass each started screen's result back
 * by hand, and reflection on the server's private maps lets a test read stored dinners and set
 * balances directly.
 */
package com.mitarel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mitarel.android.AppTestBase;
import com.mitarel.android.R;
import com.mitarel.android.config.AppConfig;
import com.mitarel.android.share.weibo.WeiboTokenStore;
import com.mitarel.android.util.FileUtil;
import com.mitarel.model.Restaurant;
import com.mitarel.server.AppServer;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UploadTest extends AppTestBase {

	/**
	 * One hour in milliseconds, used for the 6-hour rule between the auction end and the dinner
	 * start.
	 */
	static final long HOUR = 3600000L;

	/**
	 * The pattern, including its double space, must match the text the forms show for a time, so
	 * screen text and computed times can be compared directly.
	 */
	static String fmt(long millis) {
		return new SimpleDateFormat("M-d  E H:mm", Locale.CHINA).format(new Date(millis));
	}

	static void text(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * Prefixing "" turns the CharSequence into a String for equals and assertEquals.
	 */
	static String text(Activity a, int id) {
		return "" + ((TextView) a.findViewById(id)).getText();
	}

	/** Sets the open DateTimeDialog to the time and confirms it. */
	static void pickTime(long millis) {
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		((DatePicker) d.findViewById(R.id.date_picker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		TimePicker t = (TimePicker) d.findViewById(R.id.time_picker);
		t.setHour(c.get(Calendar.HOUR_OF_DAY));
		t.setMinute(c.get(Calendar.MINUTE));
		d.findViewById(R.id.dialog_ok).performClick();
	}

	static ListView pickItem(int position) {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.picker_list);
		// The click goes through the dialog's list like a tap. The list is returned so a caller
		// can check which item stays checked.
		list.performItemClick(null, position, position);
		return list;
	}

	static Map serverMap(String name) throws Exception {
		// Reads a private field of AppServer from the shared server instance by reflection, so a
		// test can inspect stored dinners or change a user's balance.
		Field f = AppServer.class.getDeclaredField(name);
		f.setAccessible(true);
		return (Map) f.get(server);
	}

	static JSONObject lastItem(long userId) throws Exception {
		JSONObject last = null;
		// Returns the last of the user's dinners in the map's iteration order, or null if the user
		// has none.
		for (Object item : serverMap("items").values()) {
			last = ((JSONObject) item).getLong("userId") == userId ? (JSONObject) item : last;
		}
		return last;
	}

	/** Publishes on the server ("k=v,k=v") and gives the dinner as a list hands it on. */
	static HashMap published(String params) throws Exception {
		Map<String, String> p = new HashMap<>();
		// Values are split on ',' and '=', so they cannot contain either character.
		// "topic=a,price=40" gives {topic=a, price=40}.
		for (String kv : params.split(",")) {
			p.put(kv.split("=")[0], kv.split("=")[1]);
		}
		return FileUtil.jsonToMap(server.call("publish", p).getJSONObject("data"));
	}

	/** The values of the keys (the restaurant's id) joined by spaces. */
	static String fields(JSONObject item, String keys) throws Exception {
		String s = "";
		for (String key : keys.split(" ")) {
			// "restaurant" is a nested object, so its "id" is used. For "topic restaurant", the
			// result is "周末聚餐 2", with substring(1) dropping the leading space.
			s += " " + (key.equals("restaurant") ? item.getJSONObject(key).get("id") : item.get(key));
		}
		return s.substring(1);
	}

	/** Builds the screen the activity started for a result. */
	static <T extends Activity> T runStarted(Activity from, Class<T> type) {
		// The start can happen after a server reply, so the helper waits for it before taking the
		// intent, checks its class and builds that screen.
		waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, started.intent).setup().get();
	}

	/** Each click of the button shows the step's tip; then the step's field is filled. */
	static void tipsInOrder(Activity a, Object[][] steps) {
		// Each step is {view id, text, expected tip}. The click must show that tip before the text
		// is filled in. A null text marks the last rule, after which nothing is filled.
		for (Object[] step : steps) {
			a.findViewById(R.upload.upload_but).performClick();
			waitForToast((String) step[2]);
			if (step[1] != null) {
				text(a, (Integer) step[0], (String) step[1]);
			}
		}
	}

	static void giveBack(Activity from, Activity to) {
		// Uses the started screen's own intent as the request, along with its result code and
		// data. This is the hand-back that Robolectric does not do.
		shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}

	@Test
	public void emptyFieldsPriceAndTimeRulesShowTipsInOrder() throws Exception {
		loginNewUser("13400000001", true);
		UploadActivity a = Robolectric.buildActivity(UploadActivity.class).setup().get();
		long now = System.currentTimeMillis();
		// The checks run in order: the empty fields, then price 5 (below 10), then an end only 3
		// hours before the start (now+5h against now+8h), and finally an end one hour in the past.
		Object[][] steps = {
				{ R.upload.title_edt, "周末聚餐", "请填写主题" },
				{ R.upload.start_time_textview, fmt(now + 8 * HOUR), "请选择饭局开始时间" },
				{ R.upload.last_time_textview, "60  分钟", "请选择饭局持续时间" },
				{ R.upload.address_textview, "某地", "请选择饭局地点" },
				{ R.upload.end_time_textview, fmt(now + 5 * HOUR), "请选择竞拍结束时间" },
				{ R.upload.auction_price_edt, "5", "请填写竞拍价格" },
				{ R.upload.auction_price_edt, "50", "竞拍价格最少为10元，请重新填写" },
				{ R.upload.end_time_textview, fmt(now - HOUR), "竞拍结束时间请至少提前饭局时间6小时" },
				{ 0, null, "当前竞拍时间已结束，请重新选择" } };
		tipsInOrder(a, steps);
		// No step passed every check, so nothing was started.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void pickersFillFormAndPublishReturnsOk() throws Exception {
		long userId = loginNewUser("13400000002", true).getUserId();
		// Cleared first, so the final assertion proves that publishing set it.
		AppConfig.needRefresh = false;
		UploadActivity a = Robolectric.buildActivity(UploadActivity.class).setup().get();
		// Rounded to the minute and placed 8 hours ahead, so a 6-hour-earlier end is still in the
		// future.
		long start = System.currentTimeMillis() / 60000 * 60000 + 8 * HOUR;
		a.findViewById(R.upload.start_time_lay).performClick();
		pickTime(start);
		assertEquals(fmt(start), text(a, R.upload.start_time_textview));
		// Picking a start fills a 60-minute duration and sets the end 6 hours before the start.
		assertEquals("60  分钟", text(a, R.upload.last_time_textview));
		assertEquals(fmt(start - 6 * HOUR), text(a, R.upload.end_time_textview));
		a.findViewById(R.upload.end_time_lay).performClick();
		pickTime(start - 7 * HOUR);
		a.findViewById(R.upload.last_time_lay).performClick();
		// Item 4 is expected to show 90 minutes, which is stored as 5400000 ms.
		pickItem(4);
		assertEquals("90  分钟", text(a, R.upload.last_time_textview));

		a.findViewById(R.upload.address_lay).performClick();
		RestaurantListActivity places = runStarted(a, RestaurantListActivity.class);
		ListView list = (ListView) places.findViewById(R.id.restaurant_list);
		waitFor(() -> list.getAdapter() != null);
		// Position 1 of the restaurant list is expected to be restaurant id 2, whose address fills
		// the place field.
		list.performItemClick(null, 1, 1);
		giveBack(a, places);
		assertEquals("黄浦区南京东路88号", text(a, R.upload.address_textview));
		text(a, R.upload.title_edt, "周末聚餐");
		text(a, R.upload.auction_price_edt, "30");
		text(a, R.upload.instruction_edt, "边吃边聊");
		a.findViewById(R.upload.upload_but).performClick();

		UploadFinishActivity pay = runStarted(a, UploadFinishActivity.class);
		// The deposit shown is 0 here, so submitting succeeds even with a balance of 0.
		waitFor(() -> text(pay, R.credit.tv_remain_credit).equals("0  元"));
		assertEquals("0  元", text(pay, R.credit.earnest_money));
		pay.findViewById(R.credit.btn_submit).performClick();
		waitFor(pay::isFinishing);
		JSONObject item = lastItem(userId);
		// The stored dinner has the picked start and an end 7 hours earlier, 90 minutes as
		// 5400000, restaurant 2, price 30 and status 20003.
		assertEquals("周末聚餐 " + start + " " + (start - 7 * HOUR) + " 5400000 2 30 20003",
				fields(item, "topic time endtime duration restaurant flagfallprice status"));
		giveBack(a, pay);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(AppConfig.needRefresh);
	}

	@Test
	public void weiboAuthorizationAndShareAndPrefill() throws Exception {
		long userId = loginNewUser("13400000003", true).getUserId();
		UploadActivity a = Robolectric.buildActivity(UploadActivity.class).setup().get();
		CheckBox share = (CheckBox) a.findViewById(R.upload.share_weibo);
		assertFalse(share.isChecked());
		// Without a stored token, authorization does not complete, and both the box and
		// shareToWeibo stay off.
		share.setChecked(true); // 授权被取消
		assertFalse(share.isChecked());
		assertFalse(a.shareToWeibo);

		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setUid("42");
		token.setToken("t");
		token.setExpiresTime(System.currentTimeMillis() + HOUR);
		WeiboTokenStore.writeAccessToken(RuntimeEnvironment.getApplication(), token);
		// The published dinner has a 5400000 ms duration, shown as "1小时30分钟", and restaurant 3,
		// whose address fills the place.
		HashMap value = published("userId=" + userId + ",topic=老友会,description=叙旧,price=40,duration=5400000,restaurantId=3");
		a = Robolectric.buildActivity(UploadActivity.class, new Intent().putExtra("auctionValue", value)).setup().get();
		assertEquals("老友会", text(a, R.upload.title_edt));
		assertEquals("40", text(a, R.upload.auction_price_edt));
		assertEquals("叙旧", text(a, R.upload.instruction_edt));
		assertEquals("锦江区春熙路31号", text(a, R.upload.address_textview));
		assertEquals("1小时30分钟", text(a, R.upload.last_time_textview));
		assertTrue(((CheckBox) a.findViewById(R.upload.share_weibo)).isChecked());
		// Once a valid token is stored, a successful publish result shares to Weibo and sets
		// RESULT_OK.
		a.onActivityResult(UploadActivity.REQUEST_PUBLISH, Activity.RESULT_OK, new Intent());
		waitForToast("已分享到微博");
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void placeholdersAndStartRuleStopFirstStep() throws Exception {
		loginNewUser("13400000011", true);
		UploadNewActivity a = Robolectric.buildActivity(UploadNewActivity.class).setup().get();
		Object[][] steps = {
				{ R.upload.start_time_textview, fmt(System.currentTimeMillis() + 5 * HOUR), "请选择饭局开始时间" },
				{ R.upload.last_time_textview, "60  分钟", "请选择饭局持续时间" },
				{ R.upload.address_textview, "某地", "请选择饭局地点" },
				{ R.upload.instruction_textview, "说明", "请填写您的饭局说明" },
				{ 0, null, "请发布至少6个小时以后的饭局" } };
		tipsInOrder(a, steps);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void threeStepsPayDepositAndPublish() throws Exception {
		long userId = loginNewUser("13400000012", true).getUserId();
		UploadNewActivity a = Robolectric.buildActivity(UploadNewActivity.class).setup().get();
		a.findViewById(R.upload.dinner_style_lay_3).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.upload.dinner_style_line_3).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.upload.dinner_style_line_1).getVisibility());
		// 30 hours ahead leaves room for ends 5 and 8 hours earlier.
		long start = System.currentTimeMillis() / 60000 * 60000 + 30 * HOUR;
		a.findViewById(R.upload.start_time_lay).performClick();
		pickTime(start);
		assertEquals("60  分钟", text(a, R.upload.last_time_textview));
		a.findViewById(R.upload.last_time_lay).performClick();
		// Item 1 is stored as a 2700000 ms (45-minute) duration.
		pickItem(1);
		a.findViewById(R.upload.address_lay).performClick();
		Intent place = shadowOf(a).getNextStartedActivity();
		Restaurant r = new Restaurant();
		r.setId(4);
		r.setAddress("越秀区北京路120号");
		// Hands back a restaurant built in the test (id 4) in place of the restaurant list.
		shadowOf(a).receiveResult(place, Activity.RESULT_OK, new Intent().putExtra("restaurant", r));
		a.findViewById(R.upload.friend_together_lay).performClick();
		pickItem(3);
		assertEquals("3位好友", text(a, R.upload.friend_together_textview));
		a.findViewById(R.upload.friend_together_lay).performClick();
		// Reopening the friends picker keeps item 3 checked.
		assertEquals(3, pickItem(3).getCheckedItemPosition());
		// The stored dinner checked below has isTakephoto false after this click.
		a.findViewById(R.setting.splitbutton).performClick();
		a.findViewById(R.upload.instruction_lay).performClick();
		EditContextActivity edit = runStarted(a, EditContextActivity.class);
		assertEquals("饭局说明", text(edit, R.id.title_text));
		// The edit screen trims the text before returning it.
		text(edit, R.id.context_edt, " 边吃边聊 ");
		edit.findViewById(R.id.funtion_but).performClick();
		giveBack(a, edit);
		assertEquals("边吃边聊", text(a, R.upload.instruction_textview));
		a.findViewById(R.upload.upload_but).performClick();

		UploadSecondActivity b = runStarted(a, UploadSecondActivity.class);
		assertEquals(fmt(start - 6 * HOUR), text(b, R.upload.end_time_textview));
		// The second step opens with an end 6 hours before the start and the right-hand price
		// option checked. The stored dinner later records isFixedprice false.
		assertTrue(((RadioButton) b.findViewById(R.upload.right)).isChecked());
		// With no start price entered, the deposit "+" leaves the deposit field empty.
		b.findViewById(R.upload.price_add_but).performClick();
		assertEquals("", text(b, R.upload.caution_price_edt));
		// An 11-digit price is entered so that the next failing rule is the missing deposit.
		text(b, R.upload.auction_price_edt, "12345678901");
		b.findViewById(R.upload.upload_but).performClick();
		waitForToast("请填写您的竞拍保证金");
		text(b, R.upload.caution_price_edt, "5");
		// Removing from 5 gives 0, and two adds then give 20, so each add is 10.
		b.findViewById(R.upload.price_remove_but).performClick();
		assertEquals("0", text(b, R.upload.caution_price_edt));
		b.findViewById(R.upload.price_add_but).performClick();
		b.findViewById(R.upload.price_add_but).performClick();
		assertEquals("20", text(b, R.upload.caution_price_edt));
		text(b, R.upload.auction_price_edt, "5");
		b.findViewById(R.upload.upload_but).performClick();
		waitForToast("竞拍起价不能小于10元");
		text(b, R.upload.auction_price_edt, "100");
		// The stored increase of 100 follows this click.
		b.findViewById(R.upload.add_100_tv).performClick();
		b.findViewById(R.upload.end_time_lay).performClick();
		// An end 5 hours before the start breaks the 6-hour rule, while 8 hours passes.
		pickTime(start - 5 * HOUR);
		b.findViewById(R.upload.upload_but).performClick();
		waitForToast("竞拍结束时间请至少提前饭局时间6小时");
		b.findViewById(R.upload.end_time_lay).performClick();
		pickTime(start - 8 * HOUR);
		b.findViewById(R.upload.upload_but).performClick();

		UploadFinishActivity c = runStarted(b, UploadFinishActivity.class);
		waitFor(() -> text(c, R.credit.tv_remain_credit).equals("0  元"));
		assertEquals("20  元", text(c, R.credit.earnest_money));
		c.findViewById(R.credit.btn_submit).performClick();
		waitForToast("余额不足，请先充值");
		c.findViewById(R.credit.btn_recharge).performClick();
		assertEquals(RechargeActivity.class.getName(), shadowOf(c).getNextStartedActivityForResult().intent.getComponent().getClassName());
		((JSONObject) serverMap("users").get(userId)).put("balance", 50);
		c.findViewById(R.id.funtion_but).performClick();
		waitFor(() -> text(c, R.credit.tv_remain_credit).equals("50  元"));
		c.findViewById(R.credit.btn_submit).performClick();
		waitFor(c::isFinishing);
		// Paying the 20 deposit out of 50 leaves 30.
		assertEquals(30, ((JSONObject) serverMap("users").get(userId)).getInt("balance"));
		JSONObject item = lastItem(userId);
		// Style 3 is stored as occasion 2 with topic "交友相亲".
		assertEquals("交友相亲 2 " + start + " " + (start - 8 * HOUR) + " 2700000 4 3 false false 边吃边聊 100 20 100",
				fields(item, "topic occasion time endtime duration restaurant personcount isTakephoto isFixedprice description flagfallprice posit increase"));
		// The results are passed back in order, from payment to the second step and from the
		// second step to the first. Each screen sets its AppConfig flag and finishes.
		giveBack(b, c);
		assertTrue(AppConfig.itemPublished && b.isFinishing());
		giveBack(a, b);
		assertTrue(AppConfig.dinnerPublished && a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void republishPrefillsBothSteps() throws Exception {
		long userId = loginNewUser("13400000013", true).getUserId();
		// This published dinner has no start time, so the start is typed in directly before
		// continuing.
		HashMap value = published("userId=" + userId + ",topic=朋友聚餐,description=再聚,occasion=1,personcount=2,"
				+ "isTakephoto=false,isFixedprice=true,price=60,posit=30,increase=50,duration=5400000,restaurantId=3");
		UploadNewActivity a = Robolectric.buildActivity(UploadNewActivity.class, new Intent().putExtra("auctionValue", value)).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.upload.dinner_style_line_2).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.upload.dinner_style_line_1).getVisibility());
		assertEquals("1小时30分钟", text(a, R.upload.last_time_textview));
		assertEquals("锦江区春熙路31号", text(a, R.upload.address_textview));
		assertEquals("2位好友", text(a, R.upload.friend_together_textview));
		assertEquals("再聚", text(a, R.upload.instruction_textview));
		assertFalse(a.takePhotoSwitch.isChecked());
		text(a, R.upload.start_time_textview, fmt(System.currentTimeMillis() + 30 * HOUR));
		a.findViewById(R.upload.upload_but).performClick();
		UploadSecondActivity b = runStarted(a, UploadSecondActivity.class);
		// The second step is prefilled from the same dinner: fixed price selects the left option,
		// and the increase of 50 becomes selectedPrice.
		assertEquals(90 * 60000L, b.item.getDuration());
		assertEquals(2, b.item.getPersonCount());
		assertEquals("60", text(b, R.upload.auction_price_edt));
		assertEquals("30", text(b, R.upload.caution_price_edt));
		assertTrue(((RadioButton) b.findViewById(R.upload.left)).isChecked());
		assertEquals(50, b.selectedPrice.intValue());
	}
}
