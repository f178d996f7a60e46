/*
 * Shows the detail page of one auction item and drives its two action buttons from the item's
 * status and the viewer's role. onCreate reads a serialized auctionValue map from the launching
 * Intent and copies key fields from it. initViews builds the pull-to-refresh list: the header is
 * filled from that map, the main and second buttons are labelled per status, and a footer and bid
 * adapter are attached. onCreate then starts loadDetailTask and loadBidsTask on new threads.
 * onClick sends each button press to a dialog or to another activity, mostly through
 * startActivityForResult, and onActivityResult updates the buttons and then runs
 * RefreshDetailTask, or returns RESULT_OK and finishes.
 */
package com.mitarel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.mitarel.model.AuctionItem;
import com.mitarel.model.Bid;
import com.mitarel.model.Restaurant;
import com.mitarel.android.R;
import com.mitarel.android.adapter.AuctionBidAdapter;
import com.mitarel.android.config.AppConfig;
import com.mitarel.android.dialog.BidConfirmDialog;
import com.mitarel.android.dialog.ConfirmDialog;
import com.mitarel.android.util.FileUtil;
import com.mitarel.android.view.LoadingDialog;
import com.mitarel.android.view.pullview.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * One OnClickListener, this activity, serves the back button, the head photo and both action
 * buttons, told apart by view id in onClick.
 */
public class DealAuctionActivity extends SuperActivity implements View.OnClickListener {
	private TextView titleText;
	/**
	 * 密拍头部View
	 */
	private View headerView;
	/**
	 * 密拍分页列表底部View
	 */
	private View footerView;
	
	/**
	 * Header widgets, bound once in createHeaderView; initViews writes to them only after that
	 * call.
	 */
	TextView	depositText, nameText, ageText, careerText,currentPriceText,
					timeLeftText,startPriceText, addressText, timeText,
					describeText,bidCountText;
	TextView loadingText, noDataText, profileInfo, auctionButton, cancelButton,
			takePhotoText, priceStyle;
	private TextView countText, statusText, remarkText;
	/**
	 * Holds Bid objects; onClick looks here for the current user's own earlier bid when building
	 * the raise dialog.
	 */
	List bidRecords;
	/**
	 * scanCode is set from the CaptureActivity result before submitCodeTask is started; statusDesc
	 * is the default main-button label, which the status switch in initViews may override.
	 */
	String scanCode, statusDesc;
	private String userName;
	/**
	 * Seller id from auctionValue "userId", passed as "userId" when the head photo opens
	 * OtherProfileActivity.
	 */
	private long ownerId;
	PullToRefreshListView refreshList;
	ListView listView;
	AuctionBidAdapter adapter;
	ArrayList bidList;
	ImageView headPhoto, dinnerStyle;
	ImageLoader imageLoader;
	/**
	 * Set in onClick just before it is read: whether the current time falls inside the dispute
	 * window.
	 */
	private Boolean canDispute;
	HashMap detailMap;
	LoadingDialog loadingDialog;
	
	/**
	 * Cleared in onDestroy before super.onDestroy().
	 */
	Boolean isRunning = true;
	/**
	 * 消息Handler
	 */
	Handler handler = new AuctionHandler(this);
	/**
	 * Server status code copied from auctionValue "status"; both initViews and onClick branch on
	 * it.
	 */
	int status;
	int bidIndex = 0;
	/**
	 * currentUserId comes from the Intent's "userId" extra, defaulting to 0, and selectedUserId
	 * from auctionValue "seluserid"; they are compared with AppConfig.currentUser to choose button
	 * states.
	 */
	long currentUserId, selectedUserId, itemId;
	
	AuctionItem auctionItem;
	private Boolean isLoaded = false;
	int page = 1;
	Intent intent;
	Restaurant restaurant;
	Boolean isPastDeadline = false;// 是否过最迟支付时间
	private Boolean isParticipant = false;
	
	/**
	 * Serializable map from the launching Intent; it is the only source for the header text and
	 * button states in initViews, and is forwarded unchanged to the upload and comment screens.
	 */
	HashMap auctionValue;
	
	/**
	 * Indexed by the "occasion" value 0 to 3, in parallel with styleBackgrounds.
	 */
	int[] styleIcons = { R.drawable.dinner_style_1, R.drawable.dinner_style_2,
			R.drawable.dinner_style_3, R.drawable.dinner_style_4 };
	
	int[] styleBackgrounds = { R.drawable.dinner_style_1_bg,
			R.drawable.dinner_style_2_bg, R.drawable.dinner_style_3_bg,
			R.drawable.dinner_style_4_bg };

	private static final int REQUEST_DEFAULT = 100;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	public static final int REQUEST_PAYMENT = 60;
	public static final int REQUEST_STATE_SUBMIT = 70;
	public static final int REQUEST_CAPTURE = 101;
	public static final int REQUEST_COMMENT = 102;
	public static final int REQUEST_QR_CODE = 103;
	public static final int REQUEST_UPLOAD = 104;
	/**
	 * 加载竞拍出价
	 */
	private Runnable loadBidsTask = new LoadBidsRunnable(this);
	/**
	 * Started on its own thread in onCreate, after initViews.
	 */
	private Runnable loadDetailTask = new LoadDetailRunnable(this);
	/**
	 * 加载剩余时间
	 */
	Runnable countdownTask = new CountdownRunnable(this);

	/**
	 * Run on a new thread only when the capture result carries a non-null "code" extra.
	 */
	private Runnable submitCodeTask = new SubmitCodeRunnable(this);
	

	/**
	 * 计时器
	 */
	Runnable timerTask = new TimerRunnable(this);

	Runnable callbackTask = new CallbackRunnable(this);
	
	ImageLoadingListener imageLoadListener =new HeadImageListener(this);

	/**
	 * Must run after setContentView and after auctionValue, status and the user ids are set in
	 * onCreate, because it reads all of them.
	 */
	private void initViews() {
		imageLoader = ImageLoader.getInstance();
		
		RelativeLayout cancelLayout = (RelativeLayout) findViewById(R.id.back_but);
		cancelLayout.setOnClickListener(this);
		
		((TextView) findViewById(R.id.title_text)).setText("详情");
		refreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		
		// The adapter, header and footer go on the inner ListView, not on the pull-to-refresh
		// wrapper.
		listView = refreshList.getRefreshableView();
		listView.setBackgroundResource(R.color.tl_bg);
		Drawable divider = getResources().getDrawable(R.drawable.list_divider);
		listView.setDivider(divider);
		// The divider drawable is set, but with height 0 no gap is drawn between rows.
		listView.setDividerHeight(0);			
		
		// A colour value of 0 has zero alpha, so the row selector is transparent and pressed rows
		// show no highlight.
		Drawable selector = new ColorDrawable(0x00000);
		listView.setSelector(selector);
		// createHeaderView binds the header TextViews, so it must run before the auctionValue
		// block below writes to them.
		listView.addHeaderView(createHeaderView());
		
		if (auctionValue != null) {
			nameText.setText((String) auctionValue.get("name"));
			ageText.setText(auctionValue.get("age")+"");
			// A true "gender" gets the man icon; false or a missing value falls through to the
			// female icon and background.
			if (auctionValue.get("gender") != null
					&& (Boolean) auctionValue.get("gender")) {
				ageText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.gender_man, 0, 0, 0);
				ageText.setBackgroundResource(R.drawable.dinner_last_bg);
			} else {
				ageText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.gender_female, 0, 0, 0);
				ageText.setBackgroundResource(R.drawable.gender_female_bg);
			}
			if (auctionValue.get("isFixedprice")!=null
					&& (Boolean)auctionValue.get("isFixedprice")) 
				priceStyle.setText("一口价：");
			else
				priceStyle.setText("当前价：");
			// Occasion values 0 to 3 select matching icon and background entries; any other value
			// leaves dinnerStyle as the layout defines it.
			if (auctionValue.get("occasion") != null) {
				switch ((Integer) auctionValue.get("occasion")) {
				case 0:
					dinnerStyle.setBackgroundResource(styleBackgrounds[0]);
					dinnerStyle.setImageResource(styleIcons[0]);
					break;
				case 1:
					dinnerStyle.setBackgroundResource(styleBackgrounds[1]);
					dinnerStyle.setImageResource(styleIcons[1]);
					break;
				case 2:
					dinnerStyle.setBackgroundResource(styleBackgrounds[2]);
					dinnerStyle.setImageResource(styleIcons[2]);
					break;
				case 3:
					dinnerStyle.setBackgroundResource(styleBackgrounds[3]);
					dinnerStyle.setImageResource(styleIcons[3]);
					break;
				}
			}
			// Both keys must be present to build the tip. For example, personcount 2 with
			// isTakephoto false gives "可携带2位好友,不可拍照". If either key is missing, a fixed text is
			// shown instead.
			if (auctionValue.get("isTakephoto") != null
					&& auctionValue.get("personcount") != null) {
				String takeTips = "";
				if ((Integer) auctionValue.get("personcount") == 0)
					takeTips += "仅限本人,";
				else
					takeTips += "可携带" + auctionValue.get("personcount")
							+ "位好友,";

				if ((Boolean) auctionValue.get("isTakephoto"))
					takeTips += "可拍照";
				else
					takeTips += "不可拍照";
				takePhotoText.setText(takeTips);
			} else {
				takePhotoText.setText("仅限一个，不可拍照");
			}
			profileInfo.setText((String) auctionValue.get("desc"));
			careerText.setText((String)auctionValue.get("career"));
			startPriceText.setText("起拍价：￥"+auctionValue.get("flagfallprice"));
			depositText.setText("保证金：￥"+auctionValue.get("posit"));
			// Prices of 100000 and up are shown in units of 万 with integer division: 125000
			// becomes "￥12万" and 8800 stays "￥8800".
			int price = (Integer) auctionValue.get("price");
			SpannableString spanPrice;
			if(price>=100000){
				String tempPrice="￥"+price/10000+"万";
				spanPrice = new SpannableString(tempPrice);
				spanPrice.setSpan(new AbsoluteSizeSpan(18, true),
						tempPrice.indexOf("万"), tempPrice.indexOf("万")
								+ 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}else{
				spanPrice = new SpannableString("￥"+price);
			}

			// Applied in both branches: the currency sign at index 0 is drawn at 18dp. In the 万
			// branch the 万 character gets the same size.
			spanPrice.setSpan(new AbsoluteSizeSpan(18, true), 0,
					1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			currentPriceText.setText(spanPrice);
			// Any exception while formatting is only printed, and timeText then keeps its layout
			// text. The range shows the start as month/day and time, and the end, time + duration,
			// as time only.
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("M/d HH:mm",Locale.CHINA);
				SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm",Locale.CHINA);
				long endtime=(Long) auctionValue.get("time")
						+ (Long) auctionValue.get("duration");
				String timeRange = " "+sdf.format(auctionValue.get("time")) + " - "+ sdf1.format(endtime);
				timeText.setText(timeRange);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			restaurant = (Restaurant) auctionValue.get("restaurant");
			// The full address is shown only when getAddress() is non-null.
			if (restaurant.getAddress() != null)
				addressText.setText(restaurant.getFullAddress());
			if (auctionValue.get("description") != null)
				describeText.setText((String) auctionValue.get("description"));
			else
				describeText.setText("专业咨询留学大师，高级留学顾问，专注留学学生500年");

			// The bid-count line is hidden when aurCount is 0.
			if ((Integer) auctionValue.get("aurCount") != 0) {
				bidCountText.setVisibility(View.VISIBLE);
				bidCountText.setText(" 出价记录("+auctionValue.get("aurCount") +")");
			}
			else
				bidCountText.setVisibility(View.GONE);

			// The countdown uses server time: endtime minus local now plus
			// AppConfig.serverTimeOffset. It is shown only while that is positive and status is at
			// most 20003; otherwise the server's statusdesc text is shown.
			if ((Long) auctionValue.get("endtime") - System.currentTimeMillis()
					+ AppConfig.serverTimeOffset > 0
					&& (Integer) auctionValue.get("status") <= 20003) {
				timeLeftText
						.setText(" 离拍卖结束还有："
								+ FileUtil
										.formatTimeLeft((Long) auctionValue
												.get("endtime")
												- System.currentTimeMillis()
												+ AppConfig.serverTimeOffset));
			} else {
				timeLeftText.setText((String) auctionValue.get("statusdesc"));
			}
			imageLoader.displayImage((String)auctionValue.get("headUrl"), headPhoto, imageLoadListener);
			auctionButton.setText(statusDesc);
			// Each case changes only the buttons it names. Anything not set here keeps the state
			// from createHeaderView: not clickable, and the second button as the layout defines
			// it.
			switch (status) {
			case 20003:
				// In 20003 only participants get the enabled "我要加价" raise button and a
				// private-message second button.
				if(isParticipant){
					auctionButton.setClickable(true);
					auctionButton.setBackgroundResource(R.drawable.auction_but_bg);
					auctionButton.setText("我要加价");
					cancelButton.setText("私信");
					cancelButton.setVisibility(View.VISIBLE);
					cancelButton.setClickable(true);
					cancelButton.setBackgroundResource(R.drawable.auction_but_bg);
				}
				break;
			case 20004:
				// In 20004 only the selected bidder gets an enabled main button, which onClick
				// turns into the balance payment screen.
				if (AppConfig.currentUser.getUserId() == selectedUserId) {
					auctionButton.setClickable(true);
					auctionButton
							.setBackgroundResource(R.drawable.auction_but_bg);
					cancelButton.setVisibility(View.VISIBLE);
					cancelButton.setText("私信");
					cancelButton.setClickable(true);
					cancelButton.setBackgroundResource(R.drawable.auction_but_bg);
				} else {
					auctionButton.setClickable(false);
					auctionButton
							.setBackgroundResource(R.drawable.auction_but_bg_noenabled);
				}
				break;
			case 20005:
				// In 20005 the selected bidder and the seller both get the "click to cancel"
				// button and a private-message button.
				if (AppConfig.currentUser.getUserId() == selectedUserId
						|| AppConfig.currentUser.getUserId() == (Long) auctionValue.get("userId")) {
					auctionButton.setText("等待约会中，点击取消");
					auctionButton.setClickable(true);
					auctionButton.setBackgroundResource(R.drawable.auction_but_bg);
					cancelButton.setVisibility(View.VISIBLE);
					cancelButton.setText("私信");
					cancelButton.setClickable(true);
					cancelButton.setBackgroundResource(R.drawable.auction_but_bg);
				} else {
					auctionButton.setClickable(false);
					auctionButton
							.setBackgroundResource(R.drawable.auction_but_bg_noenabled);
				}
				break;
			case 20010:// 饭局确认
				// In 20010 the user must match currentUserId from the Intent. Both branches enable
				// "确认饭局", and only the seller also gets the "维权申述" dispute button.
				if (AppConfig.currentUser.getUserId() == currentUserId
						&& AppConfig.currentUser.getUserId() != (Long) auctionValue.get("userId")) {
					auctionButton.setClickable(true);
					auctionButton.setText("确认饭局");
					auctionButton
							.setBackgroundResource(R.drawable.auction_but_bg);
				} else if (AppConfig.currentUser.getUserId() == currentUserId
						&& AppConfig.currentUser.getUserId() == (Long) auctionValue.get("userId")) {
					auctionButton.setClickable(true);
					auctionButton.setText("确认饭局");
					auctionButton.setBackgroundResource(R.drawable.auction_but_bg);
					cancelButton.setText("维权申述");
					cancelButton.setVisibility(View.VISIBLE);
					cancelButton.setClickable(true);
					cancelButton.setBackgroundResource(R.drawable.auction_but_bg);
				} else {
					auctionButton.setClickable(false);
					auctionButton
							.setBackgroundResource(R.drawable.auction_but_bg_noenabled);
					cancelButton.setVisibility(View.GONE);
				}
				break;
			case 21001:
			case 21002:
			case 21003:
			case 21004:
				// For 21001 to 21004 only the seller gets an enabled "重新发布" republish button.
				if (AppConfig.currentUser.getUserId() == (Long) auctionValue.get("userId")) {
					auctionButton.setClickable(true);
					auctionButton
							.setBackgroundResource(R.drawable.auction_but_bg);
					auctionButton.setText("重新发布");
				}
				break;
			case 20011:
			case 21000:
			case 21005:
			case 21006:
				Boolean buyerComment = (Boolean) auctionValue.get("buyercomment");
				Boolean sellerComment = (Boolean) auctionValue.get("sellercomment");
				// The buyer, meaning the selected bidder, may rate until buyercomment is true, and
				// the seller until sellercomment is true. Otherwise the button is disabled, and in
				// all four statuses the seller also gets a republish second button.
				if (!buyerComment && AppConfig.currentUser.getUserId() == selectedUserId) {
					auctionButton.setClickable(true);
					auctionButton.setText("对此次饭局评价");
					auctionButton
							.setBackgroundResource(R.drawable.auction_but_bg);
				} else if (!sellerComment
						&& AppConfig.currentUser.getUserId() == (Long) auctionValue.get("userId")) {
					auctionButton.setClickable(true);
					auctionButton.setText("对此次饭局评价");
					auctionButton
							.setBackgroundResource(R.drawable.auction_but_bg);
				} else {
					auctionButton.setClickable(false);
					auctionButton
							.setBackgroundResource(R.drawable.auction_but_bg_noenabled);
				}
				if (AppConfig.currentUser.getUserId() == (Long) auctionValue.get("userId")) {
					cancelButton.setVisibility(View.VISIBLE);
					cancelButton.setText("重新发布");
					cancelButton.setClickable(true);
					cancelButton.setBackgroundResource(R.drawable.auction_but_bg);
				}
				break;
			default:
				auctionButton.setClickable(false);
				auctionButton
						.setBackgroundResource(R.drawable.auction_but_bg_noenabled);
				break;
			}
		} else {
			auctionButton.setText("竞拍已结束");
			auctionButton.setClickable(false);
			auctionButton.setBackgroundResource(R.drawable.auction_but_bg_noenabled);
		}
		
		// This list is shared with the adapter, and the second-button handler scans it for the
		// selected bidder. The adapter is given the same loadBidsTask that onCreate starts.
		bidList = new ArrayList<Object>();
		adapter = new AuctionBidAdapter(this, bidList, listView,loadBidsTask);
		// The footer is added before setAdapter, which older platform versions require for list
		// footers.
		listView.addFooterView(createFooterView());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener(this));
		refreshList.setOnRefreshListener(new RefreshListener(this));
		
	}

	/**
	 * Inflates and binds the header only on the first call; later calls return the cached view.
	 * The two action buttons are found in the activity layout, not the header, and start out not
	 * clickable.
	 */
	private View createHeaderView() {
		if (headerView == null) {
			headerView = getLayoutInflater().inflate(R.layout.detail_head , null);
			headPhoto = (ImageView) headerView.findViewById(R.detail.head_photo);
			nameText = (TextView) headerView.findViewById(R.detail.name);
			ageText = (TextView) headerView.findViewById(R.detail.age);
			careerText = (TextView) headerView.findViewById(R.detail.work);
			currentPriceText = (TextView) headerView.findViewById(R.detail.current_price);
			timeLeftText = (TextView) headerView.findViewById(R.detail.time_left);
			startPriceText = (TextView) headerView.findViewById(R.detail.price);
			depositText = (TextView) headerView.findViewById(R.detail.earnest_money);
			timeText = (TextView) headerView.findViewById(R.detail.time);
			addressText = (TextView) headerView.findViewById(R.detail.address);
			describeText = (TextView) headerView.findViewById(R.detail.describe);
			bidCountText = (TextView) headerView.findViewById(R.detail.num);
			profileInfo = (TextView) headerView.findViewById(R.detail.profile_info);
			priceStyle = (TextView)headerView.findViewById(R.detail.price_style);
			dinnerStyle = (ImageView) headerView.findViewById(R.detail.dinner_style);
			takePhotoText = (TextView) headerView.findViewById(R.detail.describe_2);
			
			headPhoto.setOnClickListener(this);
			auctionButton = (TextView) findViewById(R.detail.auction_but);
			auctionButton.setOnClickListener(this);
			auctionButton.setClickable(false);

			cancelButton = (TextView) findViewById(R.detail.auction_cancle);
			cancelButton.setOnClickListener(this);
			cancelButton.setClickable(false);
		}
		return headerView;
	}

	
	/**
	 * Same inflate-once caching as the header, for the footer with its loading and no-data texts.
	 */
	final View createFooterView() {
		if (footerView == null) {
			footerView = getLayoutInflater().inflate(R.layout.mitarel_list_footer,null);
			noDataText = (TextView) footerView.findViewById(R.id.no_data);
			loadingText = (TextView) footerView.findViewById(R.id.loading_text);
		}
		return footerView;
	}
	
	/**
	 * 监听从Intent返回的数据
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each successful result first sets the buttons to the expected next state, then
		// RefreshDetailTask reloads the page.
		if (requestCode == REQUEST_PAYMENT && resultCode == Activity.RESULT_OK) {
			//刷新页面
			auctionButton.setClickable(true);
			auctionButton.setBackgroundResource(R.drawable.auction_but_bg);
			auctionButton.setText("等待约会中，点击取消");
			new RefreshDetailTask(this).execute();
		} else if (requestCode == REQUEST_STATE_SUBMIT
				&& resultCode == Activity.RESULT_OK) {
			auctionButton.setClickable(false);
			auctionButton
					.setBackgroundResource(R.drawable.auction_but_bg_noenabled);
			cancelButton.setVisibility(View.GONE);
			auctionButton.setText("维权受理中");
			new RefreshDetailTask(this).execute();
		} else if (requestCode == REQUEST_CAPTURE
				&& resultCode == Activity.RESULT_OK) {
			// Only a non-null "code" extra triggers the submit thread; a result without one is
			// ignored.
			scanCode = data.getStringExtra("code");
			if (scanCode != null) {
				new Thread(submitCodeTask).start();
			}
		} else if (requestCode == REQUEST_COMMENT
				&& resultCode == Activity.RESULT_OK) {
			auctionButton.setClickable(false);
			auctionButton
					.setBackgroundResource(R.drawable.auction_but_bg_noenabled);
			auctionButton.setText("饭局完成");
			cancelButton.setVisibility(View.GONE);
			new RefreshDetailTask(this).execute();
		} else if (requestCode == REQUEST_QR_CODE
				&& resultCode == Activity.RESULT_OK) {
			new RefreshDetailTask(this).execute();
		}else if (requestCode == REQUEST_UPLOAD
				&& resultCode == Activity.RESULT_OK) {
			// A successful republish returns RESULT_OK to this screen's caller and closes it.
			intent=new Intent();
			setResult(Activity.RESULT_OK, intent);
			DealAuctionActivity.this.finish();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent ;
		switch (v.getId()) {

		case R.id.back_but:
			DealAuctionActivity.this.finish();
			break;
		case R.detail.head_photo:// 进入他人Profile
			intent=new Intent(this, OtherProfileActivity.class);
			intent.putExtra("userId", ownerId);
			intent.putExtra("userName", userName);
			startActivity(intent);
			break;
		case R.detail.auction_but:
			// Nothing happens while auctionItem is null.
			if (auctionItem != null) {
				if(status==20003){//我要加价
					BidConfirmDialog confirmDialog = new AuctionBidConfirmDialog(
							this, this, R.style.myDialogTheme2);
					confirmDialog.show();
					confirmDialog.setTitleText("确认加价");
					// The prices are truncated to int before they are shown or used in arithmetic.
					String beforePrice = "" + (int) auctionItem.getCurrentPrice();
					String increment = "" + (int) auctionItem.getPriceIncrement();
					String beforeBid = "";
					// The first bid in bidRecords placed by the current user gives beforeBid.
					for (Object object : bidRecords) {
						Bid tempBid = (Bid) object;
						if (AppConfig.currentUser.getUserId() == tempBid.getUserId()) {
							beforeBid = "" + (int) tempBid.getPrice();
							break;
						}
					}
					if (!beforeBid.equals("")) {
						// A repeat bidder pays only the gap to the new top price: current 500, own
						// earlier bid 300 and increment 50 give 500 − 300 + 50 = 250.
						// setRaiseAmounts receives 250 and 50.
						String newPrice = ""
								+ ((int) auctionItem.getCurrentPrice()
										- Integer.valueOf(beforeBid) + (int) auctionItem
										.getPriceIncrement());
						String messString = getResources().getText(
								R.string.info_15)
								+ "￥"
								+ beforeBid
								+ getResources().getText(R.string.info_16)
								+ "￥"
								+ beforePrice
								+ getResources().getText(R.string.info_17)
								+ "￥"
								+ newPrice
								+ getResources().getText(R.string.info_12);
						// This local bidIndex, separate from the field, is the position of "最高出价"
						// in the message. The colour spans are placed relative to it and to "加价".
						int bidIndex = messString.indexOf("最高出价");
						int plusIndex = messString.indexOf("加价");
						SpannableString spanString = new SpannableString(
								messString);
						// The first highlight starts at fixed index 10 here and at 12 in the else
						// branch, so it depends on the length of the info_15 and info_11 texts
						// before the amount.
						spanString.setSpan(
								new ForegroundColorSpan(Color.rgb(255, 105, 77)),
								10, 11 + beforeBid.length(),
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						spanString.setSpan(
								new ForegroundColorSpan(Color.rgb(255, 105, 77)),
								bidIndex + 5, bidIndex + 6
										+ beforePrice.length(),
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						spanString.setSpan(
								new ForegroundColorSpan(Color.rgb(255, 105, 77)),
								plusIndex + 2, plusIndex + 3 + newPrice.length(),
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

						confirmDialog.setMessageText(spanString);
						confirmDialog.setRaiseAmounts(Integer.valueOf(newPrice),
								(int) auctionItem.getPriceIncrement());
					} else {
						String messString = getResources().getText(
								R.string.info_11)
								+ "￥"
								+ beforePrice
								+ getResources().getText(R.string.info_14)
								+ "￥"
								+ increment
								+ getResources().getText(R.string.info_12);
						int plusIndex = messString.indexOf("加价");
						SpannableString spanString = new SpannableString(
								messString);
						spanString.setSpan(
								new ForegroundColorSpan(Color.rgb(255, 105, 77)),
								12, 13 + beforePrice.length(),
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						spanString.setSpan(
								new ForegroundColorSpan(Color.rgb(255, 105, 77)),
								plusIndex + 2, plusIndex + 3 + increment.length(),
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

						confirmDialog.setMessageText(spanString);
						// A first-time bidder is offered just the increment as the raise.
						confirmDialog.setRaiseAmount((int) auctionItem.getPriceIncrement());
					}
				}else if(status==20004){
					intent = new Intent(DealAuctionActivity.this,
							PaymentActivity.class);
					intent.putExtra("itemId", itemId);
					intent.putExtra("dinnerName", "支付余款：" + auctionValue.get("topic"));
					intent.putExtra("from", "payLeft");
					startActivityForResult(intent, REQUEST_PAYMENT);
				}else if(status==20005){//取消
					ConfirmDialog cancelDialog = new CancelConfirmDialog(
							DealAuctionActivity.this, this,
							R.style.myDialogTheme2);
					cancelDialog.show();
					cancelDialog.setTitleText("确认取消饭局吗");
					// The deadline passes 2 hours (7200000 ms) before the dinner start: with a
					// start of 18:00, a cancel at 16:30 counts as past the deadline.
					isPastDeadline=(Long) auctionValue.get("time") - System.currentTimeMillis() - 7200000L > 0 ?false:true;
					// The seller is told the deposit goes to the other party. The selected bidder
					// loses 50% before the deadline and the full amount after it. Other users get
					// no message text.
					if (AppConfig.currentUser.getUserId() == (Long) auctionValue.get("userId")) {
						cancelDialog.setMessageText("如果取消此次饭局,"
								+ "您的保证金将赔偿给对方");
					} else if (AppConfig.currentUser.getUserId() == selectedUserId
							&& !isPastDeadline) {
						cancelDialog.setMessageText("如果取消此次饭局，"
								+ "您的拍卖款的50%将赔偿给对方");
					} else if (AppConfig.currentUser.getUserId() == selectedUserId
							&& isPastDeadline) {
						cancelDialog.setMessageText("如果取消此次饭局，" + "您的拍卖款全额将赔偿给对方");
					}
				} else if (status == 20010) {// 饭局确认
					// In 20010 the seller opens CaptureActivity, whose result carries the "code"
					// extra handled under REQUEST_CAPTURE. Everyone else opens
					// CreatQrCodeActivity.
					if (AppConfig.currentUser.getUserId() == (Long) auctionValue.get("userId")) {		
						intent = new Intent(this, CaptureActivity.class);
						intent.putExtra("itemId", itemId);
						startActivityForResult(intent, REQUEST_CAPTURE);
					} else {
						intent = new Intent(this, CreatQrCodeActivity.class);
						intent.putExtra("itemId", itemId);
						startActivityForResult(intent, REQUEST_QR_CODE);
					}
				} else if (status == 20011
						|| status == 21005
						|| status == 21000
						|| status == 21006
						|| status == 21001
						|| status == 21002
						|| status == 21003
						|| status == 21004) {// 对此次饭局评价/重新发布
					// 21001 to 21004 lead to republishing; 20011, 21000, 21005 and 21006 lead to
					// the comment screen.
					if (status == 21001
							|| status == 21002
							|| status == 21003
							|| status == 21004) {
						intent = new Intent(this, UploadNewActivity.class);
						intent.putExtra("auctionValue", auctionValue);
						startActivityForResult(intent, REQUEST_UPLOAD);
					} else {
						intent = new Intent(this, ConmmentActivity.class);
						intent.putExtra("auctionValue", auctionValue);
						startActivityForResult(intent, REQUEST_COMMENT);
					}
				} 
			}
			break;
		case R.detail.auction_cancle:
			// For these statuses the second button opens a private message to the other party
			// (the owner writes to the selected bidder) instead of a dispute or republish action.
			if(status==20003||status==20004||status==20005){//私信
				// The private-message branch does nothing until auctionItem is set.
				if (auctionItem == null)
					break;
				// The recipient defaults to the item owner. When the viewer is that owner, the
				// loop swaps in the name, id and head image of the bid from selectedUserId.
				intent=new Intent(DealAuctionActivity.this, PrivateLetterActivity.class);
				intent.putExtra("userId", auctionItem.getUserId());
				intent.putExtra("userName", auctionItem.getUserName());
				intent.putExtra("headUrl", auctionItem.getHeadUrl());
				intent.putExtra("msgtype", 2);
				for (Object object : bidList) {
					Bid bid = (Bid) object;
					if (AppConfig.currentUser.getUserId() == auctionItem.getUserId() && bid.getUserId() == selectedUserId) {
						intent.putExtra("userId", bid.getUserId());
						intent.putExtra("userName", bid.getUserName());
						intent.putExtra("headUrl", bid.getHeadUrl());
					}
				}
				startActivity(intent);
			}else{
				// These four statuses make the second button republish. The remaining statuses
				// that reach here go to the dispute check.
				if (status == 20011
						|| status == 21000
						|| status == 21006
						|| status == 21005) {
					intent = new Intent(this, UploadNewActivity.class);
					intent.putExtra("auctionValue", auctionValue);
					startActivityForResult(intent, REQUEST_UPLOAD);
				} else {
					// 提交维权验证
					long completetime = (Long) auctionValue.get("duration")
							+ (Long) auctionValue.get("time");					
					// Disputes are allowed from 15 minutes (900000 ms) after the start until 2
					// hours after the end. For a start of 18:00 with a 2-hour duration, the window
					// runs from 18:15 to 22:00.
					canDispute = System.currentTimeMillis()
							- (Long) auctionValue.get("time")
							- 900000L > 0
							&& System.currentTimeMillis() - completetime
									- 7200000L < 0 ? true
							: false;

					// Outside the window a dialog explains the 15-minute rule with its confirm
					// button disabled. Inside it, StateSubmitActivity opens directly.
					if (!canDispute) {
						ConfirmDialog complainDialog = new ConfirmDialog(this,
								R.style.myDialogTheme2);
						complainDialog.show();
						complainDialog.setTitleText("确认进行申述吗");
						complainDialog.setConfirmText("确认");
						complainDialog.setCancelText("取消");
						complainDialog.setConfirmEnabled(canDispute);
						complainDialog
								.setMessageText("注意：确认申述将进入维权程序，您可以在饭局开始15分钟后进行此操作");
					} else {
						intent = new Intent(this, StateSubmitActivity.class);
						intent.putExtra("itemId", itemId);
						startActivityForResult(intent, REQUEST_STATE_SUBMIT);
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	// 当页面被创建
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auction_detail_list);
		intent = this.getIntent();
		// itemId defaults to 0 from the Intent and is replaced below whenever auctionValue is
		// present.
		currentUserId = intent.getLongExtra("userId", 0);
		itemId = intent.getLongExtra("itemId", 0);
		auctionValue = (HashMap) intent.getSerializableExtra("auctionValue");
		if (auctionValue != null) {
			ownerId = (Long) auctionValue.get("userId");
			itemId = (Long) auctionValue.get("itemId");
			selectedUserId = (Long) auctionValue.get("seluserid");
			userName = (String) auctionValue.get("name");
			status = (Integer) auctionValue.get("status");
			statusDesc = (String) auctionValue.get("statusdesc");
			isParticipant = (Boolean)auctionValue.get("isPartake");
		}
		
		// initViews reads the fields copied above, so it must follow them. The loading threads
		// start only after the views exist.
		initViews();
		
		new Thread(loadDetailTask).start();
		new Thread(loadBidsTask).start();		
	}
	
	// 页面销毁操作
	@Override
	protected void onDestroy() {
		// The flag is cleared first. Removing with a null token then drops every pending callback
		// and message on the handler.
		isRunning = false;
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The pause and resume calls report this screen's sessions to the Umeng analytics agent.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
