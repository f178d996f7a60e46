/*
 * Notice tests. Bids on a dinner create notices for its owner, which appear on the home notices
 * list and are cached under "newsList". Opening a notice marks it read, first in the row and then
 * on the server. A confirmed long press deletes it. A pushed notice that a winner opens shows a
 * tappable phone link, and pressing back from it returns to home.
 */
package com.mitarel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.mitarel.android.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

public class NoticesTest extends ListTestBase {

	/**
	 * Returns entry i of the user's notice list as the server currently has it.
	 */
	static JSONObject notice(long userId, int i) throws Exception {
		return call("noticeList", "userId", "" + userId).getJSONObject(i);
	}

	/**
	 * Wraps the checked exception so that the check can sit inside a waitFor lambda.
	 */
	static boolean firstRead(long userId) {
		try {
			return notice(userId, 0).getInt("isRead") == 1;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void noticesOpenAreReadAndDeleteAfterConfirm() throws Exception {
		long ownerId = loginNewUser("13100000011", true).getUserId();
		long itemId = publish(ownerId, "消息饭局", 1, 86400000L);
		// Two bids give the owner two "新的出价" notices, with the later one (110) listed first.
		bid(newUser("13100000012", "教师"), itemId, 100);
		bid(newUser("13100000013", "教师"), itemId, 110);
		HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
		ListView list = home.noticesListFragment.getListView();
		waitFor(() -> count(list) == 2);
		assertEquals(call("noticeList", "userId", "" + ownerId).toString(),
				home.getSharedPreferences("pfPreference", 0).getString("newsList", null));
		HashMap first = row(list, 0);
		assertEquals("新的出价", first.get("title"));
		assertEquals(0, first.get("isRead"));

		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(first.get("id"), open.getLongExtra("msgId", 0));
		// The row's map is marked read as soon as it is clicked. The server side is updated later,
		// which waitFor(firstRead) checks.
		assertEquals(1, first.get("isRead"));
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
		assertEquals("新的出价", ((TextView) detail.findViewById(R.news_main.title)).getText().toString());
		assertTrue(((TextView) detail.findViewById(R.news_main.content)).getText().toString().contains("￥110"));
		waitFor(() -> firstRead(ownerId));

		// Calls the long-press listener directly. The dialog's positive button then deletes the
		// notice from the server and from the list, leaving the other one.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> count(list) == 1);
		assertEquals(1, call("noticeList", "userId", "" + ownerId).length());
		assertEquals(row(list, 0).get("id"), notice(ownerId, 0).getLong("id"));
	}

	@Test
	public void wonNoticeDialsContactAndPushFetchesIt() throws Exception {
		long ownerId = newUser("13100000014", "工程师");
		// The auction closes 60 s after publishing. Moving the server clock by 61 s puts it past
		// the close before the winner's lists are read.
		long itemId = publish(ownerId, "将结束的饭局", 1, 60000L);
		long winnerId = loginNewUser("13100000015", true).getUserId();
		bid(winnerId, itemId, 100);
		server.moveClock(61000L);
		call("partakeList", "userId", "" + winnerId);
		JSONObject won = notice(winnerId, 0);
		assertEquals("恭喜您拍得饭局", won.getString("title"));

		// A push gives the id as a string under "msgid", unlike the list, which passes a long
		// under "msgId".
		Intent push = new Intent().putExtra("msgid", "" + won.getLong("id"));
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, push).setup().get();
		TextView title = detail.findViewById(R.news_main.title);
		TextView contact = detail.findViewById(R.news_main.connection);
		waitFor(() -> "恭喜您拍得饭局".equals(title.getText().toString()));
		assertEquals("对方联系方式：13100000014", contact.getText().toString());
		assertTrue(((TextView) detail.findViewById(R.news_main.content)).getText().toString().endsWith("请尽快支付余款"));
		waitFor(() -> firstRead(winnerId));
		Spanned text = (Spanned) contact.getText();
		// The contact text carries a ClickableSpan. Clicking the first one starts a dial intent
		// for the owner's number.
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(contact);
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13100000014", dial.getDataString());

		detail.onBackPressed();
		// Back from a pushed notice opens home with "from" set to "notify" and finishes the
		// detail.
		Intent back = shadowOf(detail).getNextStartedActivity();
		assertEquals(HomepageActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("notify", back.getStringExtra("from"));
		assertTrue(detail.isFinishing());
		// The owner's notice in turn names the winner's phone.
		assertTrue(notice(ownerId, 0).getString("content").contains("（手机号码：13100000015）"));
	}
}
