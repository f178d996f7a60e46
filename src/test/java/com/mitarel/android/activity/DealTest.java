/*
 * Takes the deal page, DealAuctionActivity, through a dinner's life for the owner, the winner and
 * other bidders. The stages are bidding, won and unpaid, paid and waiting, cancelled with a
 * penalty, unsold, confirmed by QR code, appealed, and commented. Static helpers build each state
 * by calling server actions directly and moving the server clock. open then reaches the page the
 * way the app does, through the viewer's partake list. Child screens are built from the intent
 * that started checks, and their results are fed back with receiveResult.
 */
package com.mitarel.android.activity;

import static org.junit.Assert.*;
import static java.util.stream.Collectors.joining;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.location.*;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import com.google.zxing.*;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mitarel.android.*;
import com.mitarel.android.config.AppConfig;
import com.mitarel.android.util.FileUtil;
import com.mitarel.model.*;
import com.nostra13.universalimageloader.core.*;

import org.json.*;
import org.junit.Test;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.*;

/** Dinners are set up through the server's own actions. */
public class DealTest extends AppTestBase {

	/**
	 * Millisecond units for the clock offsets passed to publish and deal.
	 */
	static final long MIN = 60000L, HOUR = 3600000L;

	/**
	 * The counter lives in the d.phone system property, so it persists for the life of the JVM and
	 * every call gets a new number. The number is the counter zero-padded to four digits after a
	 * fixed prefix; for example, counter 1 ends in 0001.
	 */
	static User user() throws Exception {
		int n = Integer.getInteger("d.phone", 0) + 1;
		System.setProperty("d.phone", "" + n);
		return loginNewUser(String.format("1330000%04d", n), true);
	}

	/**
	 * Turns alternating key/value arguments into the parameter map. A User is written as its user
	 * id and anything else through String.valueOf. Keys must be Strings, and an odd argument count
	 * fails on the last key.
	 */
	static JSONObject call(String action, Object... kv) throws Exception {
		Map<String, String> p = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			p.put((String) kv[i], String.valueOf(kv[i + 1] instanceof User ? ((User) kv[i + 1]).getUserId() : kv[i + 1]));
		}
		return server.call(action, p);
	}

	/** Data of a reply that must be accepted. */
	static JSONObject ok(String action, Object... kv) throws Exception {
		JSONObject reply = call(action, kv);
		// The reply's msg is used as the assertion message, so a rejected action reports the
		// server's reason. Code 200 is required.
		assertEquals(reply.optString("msg"), 200, reply.getInt("code"));
		return reply.optJSONObject("data");
	}

	/** startIn: past by this machine's clock, future by the server's. */
	static long publish(User owner, int price, long startIn, long duration, long endIn) throws Exception {
		// A negative startIn counts from System.currentTimeMillis, and zero or positive counts
		// from server.now(), which tests move forward. endIn, the bidding end, always counts from
		// server.now(). The increase is fixed at 10.
		return ok("publish", "userId", owner, "topic", "约饭", "price", price, "posit", 100, "increase", 10,
				"time", (startIn < 0 ? System.currentTimeMillis() : server.now()) + startIn, "duration", duration, "endtime", server.now() + endIn).getLong("itemId");
	}

	static void bid(User u, long id, int price) throws Exception {
		// A bid at price with nothing paid up front.
		ok("pay", "userId", u, "itemId", id, "price", price, "pay", 0);
	}

	/** Won (20004); paid: 20005, or 20010 once started. */
	static long deal(User owner, User winner, int price, long startIn, long duration, boolean paid) throws Exception {
		// Bidding ends 300 ms from now and the clock then moves 400 ms, so the auction has closed
		// with winner on top before the optional payLeft payment.
		long id = publish(owner, price, startIn, duration, 300);
		bid(winner, id, price);
		server.moveClock(400);
		if (paid) {
			ok("pay", "userId", winner, "itemId", id, "from", "payLeft");
		}
		return id;
	}

	static long done(User o, User w) throws Exception {
		// A paid dinner that began 30 minutes ago and lasts two hours. The owner then confirms the
		// winner's deal code, which completes it.
		long id = deal(o, w, 0, -30 * MIN, 2 * HOUR, true);
		ok("confirmCode", "itemId", id, "userId", o, "code", ok("dealCode", "itemId", id, "userId", w).getString("code"));
		return id;
	}

	/** The seller cancels: u gets the deposit, 100. */
	static void fund(User u, User seller) throws Exception {
		ok("cancelDeal", "itemId", deal(seller, u, 0, 5 * HOUR, HOUR, true), "userId", seller);
	}

	static HashMap view(long id, User viewer) throws Exception {
		return FileUtil.jsonToMap(ok("itemView", "itemId", id, "userId", viewer));
	}

	static double balance(User u) throws Exception {
		// Reads the balance from the data of a login reply.
		return ok("login", "phone", u.getPhone(), "password", "abc123").getDouble("balance");
	}

	/** The deal page as the app opens it: the viewer's 我参与的饭局, then the dinner's row. */
	static ActivityController<DealAuctionActivity> open(long id, User viewer) throws Exception {
		// Initialises the image loader only once, since later opens in the same test would
		// otherwise initialise it again.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
		}
		// Switched before any page is built, so the pages opened next see the viewer as the
		// current user.
		AppConfig.currentUser = viewer;
		PartakeAuctionListActivity l = Robolectric.buildActivity(PartakeAuctionListActivity.class,
				new Intent().putExtra("userId", viewer.getUserId())).setup().get();
		waitFor(() -> ListTestBase.shows(l.listView, "itemId", id));
		// Scans for the dinner's row. The earlier wait guarantees the row is present, so the loop
		// ends on it.
		int i = 0;
		while (!ListTestBase.row(l.listView, i).get("itemId").equals(id)) {
			i++;
		}
		// Clicking the row captures the intent the list starts, so the deal page gets the same
		// extras the app would pass.
		l.listView.performItemClick(null, i, 0);
		Intent intent = shadowOf(l).getNextStartedActivity();
		ActivityController<DealAuctionActivity> c = Robolectric.buildActivity(DealAuctionActivity.class, intent).setup();
		// Waits until the page has loaded auctionItem, so the checks run against a filled page.
		waitFor(() -> c.get().auctionItem != null);
		return c;
	}

	static void expect(DealAuctionActivity page, String text, boolean clickable, String second) {
		TextView b = page.cancelButton;
		// Packs the main button's text and clickability with the second button's text into one
		// string, using null when that button is not visible. For example, expect(page, "重新发布",
		// true, null) matches 重新发布truenull.
		assertEquals(text + clickable + second, page.auctionButton.getText() + "" + page.auctionButton.isClickable()
				+ (b.getVisibility() == View.VISIBLE ? b.getText() : null));
	}

	static String message() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
	}

	static IntentForResult started(Activity a, Class<?> type) {
		// Takes the next activity started for a result and fails unless it targets type.
		IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(type.getName(), next.intent.getComponent().getClassName());
		return next;
	}

	@Test
	public void pagesPerRoleWhileBiddingThenWonOrUnsold() throws Exception {
		User o = user(), p = user();
		// Bidding ends 4000 ms from server now. This leaves time to see the countdown change and
		// then the page reload into the won state, without moving the clock.
		long a = publish(o, 0, 5 * HOUR, HOUR, 4000);
		bid(p, a, 0);
		ActivityController<DealAuctionActivity> c = open(a, p);
		DealAuctionActivity page = c.get();
		expect(page, "我要加价", true, "私信");
		waitFor(() -> page.bidList.size() == 1);
		String left = page.timeLeftText.getText().toString();
		waitFor(() -> !left.equals(page.timeLeftText.getText().toString()));
		// While bidding, the second button starts a message to the owner.
		page.cancelButton.performClick();
		assertEquals(o.getUserId(), shadowOf(page).getNextStartedActivity().getLongExtra("userId", 0));
		// The controller holds a new instance once the page is recreated, and the new instance
		// shows the won state.
		waitFor(() -> c.get() != page);
		expect(c.get(), "竞拍成功，待付余款", true, "私信");
		// With the server URL pointing at an unreachable port, the recreated page's message button
		// must start nothing. The URL is restored before the next open.
		AppConfig.serverUrl = "http://localhost:1/app/";
		c.recreate();
		c.get().cancelButton.performClick();
		assertNull(shadowOf(c.get()).getNextStartedActivity());
		AppConfig.serverUrl = server.url();
		// The owner sees the won state unclickable and has no second button.
		expect(open(a, o).get(), "竞拍成功，待付余款", false, null);
		// A dinner with no bids that ends after 300 ms, followed by a 400 ms clock move, is
		// unsold. The owner's 重新发布 then starts UploadNewActivity with the dinner's map.
		long f = publish(o, 0, 5 * HOUR, HOUR, 300);
		server.moveClock(400);
		DealAuctionActivity owner = open(f, o).get();
		expect(owner, "重新发布", true, null);
		owner.auctionButton.performClick();
		assertEquals(f, ((HashMap) started(owner, UploadNewActivity.class).intent.getSerializableExtra("auctionValue")).get("itemId"));
	}

	@Test
	public void winnerPaysTheRestThenEitherCancelsWithItsPenalty() throws Exception {
		User o = user(), w = user(), p = user(), s = user();
		// Won and unpaid: the winner's main button must start PaymentActivity with from set to
		// payLeft and the item id.
		long b = deal(o, w, 0, 5 * HOUR, HOUR, false);
		ActivityController<DealAuctionActivity> c = open(b, w);
		DealAuctionActivity page = c.get();
		page.auctionButton.performClick();
		IntentForResult pay = started(page, PaymentActivity.class);
		assertEquals("payLeft", pay.intent.getStringExtra("from"));
		assertEquals(b, pay.intent.getLongExtra("itemId", 0));
		// The payment is made on the server directly. A RESULT_OK is then fed back, so the page
		// reloads into the waiting state.
		ok("pay", "userId", w, "itemId", b, "from", "payLeft");
		shadowOf(page).receiveResult(pay.intent, Activity.RESULT_OK, new Intent());
		waitFor(() -> c.get() != page);
		expect(c.get(), "等待约会中，点击取消", true, "私信");
		DealAuctionActivity ownerPage = open(b, o).get();
		expect(ownerPage, "等待约会中，点击取消", true, "私信");
		waitFor(() -> ownerPage.bidList.size() == 1);
		// The owner's second button opens a letter to the winner, carrying the winner's id and
		// name.
		ownerPage.cancelButton.performClick();
		Intent letter = shadowOf(ownerPage).getNextStartedActivity();
		assertEquals(w.getUserId() + w.getName(), letter.getLongExtra("userId", 0) + letter.getStringExtra("userName"));

		// fund gives the winner 100 through another seller's cancellation, which pays for the
		// later 100 dinner.
		fund(w, s);
		assertEquals(100, balance(w), 0);
		// early starts in five hours and late in one. The warnings differ by role and timing: the
		// owner would lose the deposit, the winner cancelling late would lose the whole price, and
		// the winner cancelling early would lose half.
		long early = deal(o, w, 100, 5 * HOUR, HOUR, true);
		long late = deal(o, w, 0, HOUR, HOUR, true);
		open(early, o).get().auctionButton.performClick();
		assertEquals("如果取消此次饭局,您的保证金将赔偿给对方", message());
		open(late, w).get().auctionButton.performClick();
		assertEquals("如果取消此次饭局，您的拍卖款全额将赔偿给对方", message());
		ActivityController<DealAuctionActivity> e = open(early, w);
		DealAuctionActivity earlyPage = e.get();
		// The winner cancels early. The winner's 100 payment is split, 50 back and 50 to the
		// owner, which the balance checks below confirm.
		earlyPage.auctionButton.performClick();
		Dialog cancel = ShadowDialog.getLatestDialog();
		assertEquals("如果取消此次饭局，您的拍卖款的50%将赔偿给对方", message());
		cancel.findViewById(R.id.dialog_ok).performClick();
		waitForToast("饭局已取消");
		waitFor(() -> e.get() != earlyPage);
		expect(e.get(), "买家已取消", false, null);
		assertEquals(50, balance(w), 0);
		assertEquals(50, balance(o), 0);
		// After the buyer's cancellation the owner may republish.
		expect(open(early, o).get(), "重新发布", true, null);
	}

	@Test
	public void losersReadTheyLostAndDepositsComeBack() throws Exception {
		User o = user(), w = user(), l = user();
		// l gets 100 and pays a 25 deposit on a 100 bid, then w outbids at 110. After the close l
		// has lost and the balance is back at 100.
		server.setBalance(l.getUserId(), 100);
		long id = publish(o, 100, 5 * HOUR, HOUR, 300);
		ok("pay", "userId", l, "itemId", id, "price", 100, "pay", 25);
		bid(w, id, 110);
		server.moveClock(400);
		expect(open(id, l).get(), "未拍中", false, null);
		assertEquals(100, balance(l), 0);
		// The owner's balance reads 100 after the unsold dinner and partakeList. It reads 200
		// after done, and 300 after a paid dinner whose hour-long slot ended two hours ago,
		// followed by another partakeList.
		publish(o, 0, 5 * HOUR, HOUR, 300);
		server.moveClock(400);
		ok("partakeList", "userId", o);
		assertEquals(100, balance(o), 0);
		done(o, w);
		assertEquals(200, balance(o), 0);
		deal(o, w, 0, -3 * HOUR, HOUR, true);
		ok("partakeList", "userId", o);
		assertEquals(300, balance(o), 0);
	}

	@Test
	public void raiseIsPlacedOnServerWhenPaid() throws Exception {
		User o = user(), w = user(), p = user(), s = user();
		// w bids 100 and p bids 110, with an increase of 10. w's raise must reach 120, which is 20
		// over its last bid, as the dialog states.
		long a = publish(o, 100, 5 * HOUR, HOUR, HOUR);
		bid(w, a, 100);
		bid(p, a, 110);
		ActivityController<DealAuctionActivity> c = open(a, w);
		DealAuctionActivity page = c.get();
		waitFor(() -> page.bidList.size() == 2);
		page.auctionButton.performClick();
		assertEquals("您上次的出价金额为：￥100，当前最高出价为￥110，本次需加价￥20元，确定吗？", message());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		// w has no balance, so the first confirm fails. After fund adds 100, the 20 raise
		// succeeds, leaving 80 and w on top at 120.
		waitForToast("余额不足，请先充值");
		fund(w, s);
		page.auctionButton.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		waitForToast("加价成功");
		// The page reloads with three bids, and w's newest bid comes first.
		waitFor(() -> c.get() != page && c.get().bidList.size() == 3);
		assertEquals(w.getUserId(), ((Bid) c.get().bidList.get(0)).getUserId());
		assertEquals("￥120", c.get().currentPriceText.getText().toString());
		assertEquals(80, balance(w), 0);
		c.destroy();
	}

	@Test
	public void mealIsConfirmedByScanningTheGuestsQrCode() throws Exception {
		User o = user(), w = user();
		// A paid dinner that began 30 minutes ago, so both sides see 确认饭局.
		long id = deal(o, w, 0, -30 * MIN, 2 * HOUR, true);
		DealAuctionActivity guest = open(id, w).get();
		expect(guest, "确认饭局", true, null);
		guest.auctionButton.performClick();
		// The guest's page starts CreatQrCodeActivity. The test reads the pixels of its image and
		// decodes them with ZXing to get the code the owner must enter.
		ActivityController<CreatQrCodeActivity> qr = Robolectric.buildActivity(CreatQrCodeActivity.class,
				started(guest, CreatQrCodeActivity.class).intent).setup();
		ImageView image = (ImageView) qr.get().findViewById(R.id.qr_image);
		waitFor(() -> image.getDrawable() != null);
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// The bitmap's width is used for both sides, so the test assumes a square image.
		int size = bitmap.getWidth();
		int[] px = new int[size * size];
		bitmap.getPixels(px, 0, size, 0, 0, size, size);
		String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(size, size, px)))).getText();

		ActivityController<DealAuctionActivity> c = open(id, o);
		expect(c.get(), "确认饭局", true, "维权申述");
		// A wrong code is tried first and then the decoded one. Each is typed into CaptureActivity
		// and returned to the deal page as a scan result.
		for (String typed : new String[] { "000000", code }) {
			c.get().auctionButton.performClick();
			IntentForResult scan = started(c.get(), CaptureActivity.class);
			CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
			((EditText) capture.findViewById(R.id.capture_code)).setText(typed);
			capture.findViewById(R.id.capture_ok).performClick();
			shadowOf(c.get()).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
			waitForToast(typed.equals(code) ? "饭局确认成功" : "确认码不正确");
		}
		// The correct code finishes the guest's QR screen with RESULT_OK and moves the owner on to
		// the comment step.
		waitFor(() -> qr.get().isFinishing() && c.get().auctionButton.getText().toString().equals("对此次饭局评价"));
		assertEquals(Activity.RESULT_OK, shadowOf(qr.get()).getResultCode());
		expect(c.get(), "对此次饭局评价", true, "重新发布");
	}

	/**
	 * Minimal content provider the test registers for gallery picks. A query on path /0 returns an
	 * empty cursor with the requested columns, and any other path returns one row holding path.
	 * Every other operation does nothing.
	 */
	public static class Gallery extends ContentProvider {
		/**
		 * File path returned by queries. The test sets it before the pick.
		 */
		static String path;
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] c, String s, String[] a, String o) {
			return new MatrixCursor(c) {{ if (!u.getPath().equals("/0")) addRow(new Object[] { path }); }};
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Compresses a 40 by 40 ARGB bitmap to PNG at path, so the form has a real image file to read.
	 */
	static void photo(String path) throws Exception {
		try (FileOutputStream out = new FileOutputStream(path)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void appealOnlyInItsWindowNeedsReasonAndPhotoKeepsFormAndSubmits() throws Exception {
		User o = user(), w = user();
		// Five minutes after the start, the appeal dialog warns and keeps its OK button disabled.
		// At 30 minutes in, the second button leads to StateSubmitActivity.
		long soon = deal(o, w, 0, -5 * MIN, 2 * HOUR, true);
		DealAuctionActivity page = open(soon, o).get();
		page.cancelButton.performClick();
		assertEquals("注意：确认申述将进入维权程序，您可以在饭局开始15分钟后进行此操作", message());
		assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).isEnabled());
		long id = deal(o, w, 0, -30 * MIN, 2 * HOUR, true);
		page = open(id, o).get();
		page.cancelButton.performClick();
		// An image directory and mounted external storage send the upload area down the camera
		// path.
		AppConfig.imageDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<StateSubmitActivity> c = Robolectric.buildActivity(StateSubmitActivity.class,
				started(page, StateSubmitActivity.class).intent).setup();
		StateSubmitActivity a = c.get();
		a.findViewById(R.state.state_submit_but).performClick();
		waitForToast("请至少上传一张申述图片");
		// Picks the second reason, which the stored appeal later reports as type 2.
		a.findViewById(R.state.reason_2).performClick();

		a.findViewById(R.state.reason_upload_lay).performClick();
		IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		// The photo is written at the camera intent's EXTRA_OUTPUT. The activity is then recreated
		// before the result arrives, and the first thumbnail must show after the next reload.
		photo(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		c.recreate();
		a = c.get();
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
		StateSubmitActivity before = a;
		waitFor(() -> c.get() != before);
		a = c.get();
		assertEquals(View.VISIBLE, a.findViewById(R.state.reason_upload_pic_0).getVisibility());

		// With storage removed, the upload goes through the gallery. Path /0 yields no row and the
		// not-found toast, while path /1 yields g.png.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Gallery.path = new File(AppConfig.imageDir, "g.png").getPath();
		photo(Gallery.path);
		Robolectric.setupContentProvider(Gallery.class, "d.gallery");
		a.findViewById(R.state.reason_upload_lay).performClick();
		IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://d.gallery/0")));
		waitForToast("图片没有找到");
		shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://d.gallery/1")));
		a.findViewById(R.state.reason_upload_pic_0).performClick();
		a.findViewById(R.state.state_submit_but).performClick();
		// A reason and a picture are present but the reason text is still empty, so submit asks
		// for it.
		waitForToast("请填写申述理由");

		((EditText) a.findViewById(R.state.reason_edit)).setText("对方迟到一小时");
		// Recreating checks that the form keeps the chosen reason, the typed text and the picture
		// slots.
		c.recreate();
		a = c.get();
		assertTrue(((RadioButton) a.findViewById(R.state.reason_2)).isChecked());
		assertEquals("对方迟到一小时", a.reasonEdit.getText().toString());
		assertEquals(View.GONE, a.findViewById(R.state.reason_upload_pic_0).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.state.reason_upload_pic_1).getVisibility());
		// A GPS fix at longitude 121.25 must reach the activity. After recreation, only one
		// distinct location listener may remain registered.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(121.25);
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		waitFor(() -> c.get().longitude == 121.25);
		assertEquals(1, new HashSet<>(shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners()).size());
		a.findViewById(R.state.state_submit_but).performClick();
		waitFor(c.get()::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// After the submit the item's status reads 21005. The server's last appeal, read by
		// reflection from its appeals field, holds the text, type 2, the longitude and one
		// picture.
		assertEquals(21005, view(id, o).get("status"));
		java.lang.reflect.Field f = server.getClass().getDeclaredField("appeals");
		f.setAccessible(true);
		List<JSONObject> appeals = (List<JSONObject>) f.get(server);
		JSONObject appeal = appeals.get(appeals.size() - 1);
		assertEquals("对方迟到一小时 2 121.25 1", appeal.getString("reason") + " " + appeal.getInt("type") + " "
				+ appeal.getDouble("longitude") + " " + appeal.getJSONArray("pics").length());
	}

	@Test
	public void commentsAreStoredWithDefaultTextAndListedByRank() throws Exception {
		User o = user(), w = user(), good = user();
		// id is a completed dinner between o and w. A second completed dinner with good gets a
		// rank 3 comment, 很好.
		long id = done(o, w);
		ok("comment", "itemId", done(o, good), "userId", good, "rank", 3, "content", "很好");
		ActivityController<DealAuctionActivity> page = open(id, w);
		page.get().auctionButton.performClick();
		IntentForResult form = started(page.get(), ConmmentActivity.class);
		ConmmentActivity a = Robolectric.buildActivity(ConmmentActivity.class, form.intent).setup().get();
		// Submitting only the middle rating with no text stores default content, which later shows
		// as 中评!.
		a.findViewById(R.comment.common_evaluation).performClick();
		a.findViewById(R.comment.sumbit_but).performClick();
		waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		DealAuctionActivity before = page.get();
		// Feeding RESULT_OK back reloads the winner's page into the finished, unclickable state.
		shadowOf(before).receiveResult(form.intent, Activity.RESULT_OK, null);
		waitFor(() -> page.get() != before);
		expect(page.get(), "饭局完成", false, null);
		AppConfig.currentUser = o;
		// As the owner, a bad rating with text succeeds once, and a second attempt is refused.
		for (String text : new String[] { "迟到了", "再评一次" }) {
			a = Robolectric.buildActivity(ConmmentActivity.class, new Intent().putExtra("auctionValue", view(id, o))).setup().get();
			a.findViewById(R.comment.bad_evaluation).performClick();
			((EditText) a.findViewById(R.comment.comment_edt)).setText(text);
			a.findViewById(R.comment.sumbit_but).performClick();
			waitForToast(text.equals("迟到了") ? "评价成功" : "当前不能评价");
		}
		// commentList for w at rank 1 returns the owner's bad comment.
		assertEquals("迟到了", call("commentList", "userId", w, "rank", 1).getJSONArray("data").getJSONObject(0).getString("content"));

		CommentListActivity l = Robolectric.buildActivity(CommentListActivity.class, new Intent().putExtra("userId", o.getUserId())).setup().get();
		ListView list = l.commentListView;
		int[] tabs = { R.comment.bad_evaluation, R.comment.good_evaluation, R.comment.common_evaluation, R.comment.all_evaluation };
		// Contents expected after each tab, in order: no bad comments about o, the good one, the
		// default middle one, then both.
		String[] shown = { "", "很好", "中评!", "中评!很好" };
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		for (int i = 0; i < tabs.length; i++) {
			l.findViewById(tabs[i]).performClick();
			for (int tab : tabs) {
				// The selected tab's label is white (-1 is 0xffffffff as ARGB), and every other
				// label is 0xff333333.
				assertEquals(tab == tabs[i] ? -1 : 0xff333333, ((TextView) ((ViewGroup) l.findViewById(tab)).getChildAt(0)).getCurrentTextColor());
			}
			String expected = shown[i];
			waitFor(() -> expected.equals(l.commentData.stream().map(m -> (String) ((HashMap) m).get("content")).collect(joining())));
		}
		// In the all tab, row 1 is the good comment, labelled 好评. Clicking it starts an activity
		// with the commenter's user id.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("好评", ((TextView) row.findViewById(R.comment.item_rank)).getText().toString());
		list.performItemClick(row, 1, 1);
		assertEquals(good.getUserId(), shadowOf(l).getNextStartedActivity().getLongExtra("userId", 0));
	}
}
