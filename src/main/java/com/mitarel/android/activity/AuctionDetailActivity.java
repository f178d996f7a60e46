/*
 * Shows the detail page of one auction and lets the user bid, pay, share or message its owner.
 * onCreate reads a serialized map from the intent and copies its key fields. It builds the loader
 * tasks, fills the header views from the map in initViews, then starts two background threads. A
 * click on the bid button branches on login status, hasBid and isFixedPrice to open a confirm
 * dialog or the charge, payment, register, profile-completion or login screen. onActivityResult
 * then updates the button state and reloads through DetailReloadTask. The click and result
 * handlers share auction, bidList, hasBid and isFixedPrice.
 */
package com.mitarel.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.mitarel.android.R;
import com.mitarel.android.adapter.AuctionBidAdapter;
import com.mitarel.android.config.AppConfig;
import com.mitarel.android.dialog.BidConfirmDialog;
import com.mitarel.android.dialog.ShareDialog;
import com.mitarel.android.util.FileUtil;
import com.mitarel.android.view.LoadingDialog;
import com.mitarel.android.view.MessageTip;
import com.mitarel.android.view.pullview.PullToRefreshListView;
import com.mitarel.model.AuctionItem;
import com.mitarel.model.Bid;
import com.mitarel.model.Restaurant;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class AuctionDetailActivity extends SuperActivity implements View.OnClickListener , IWeiboHandler.Response
{

	// 页面数据
	private HashMap auctionValue;
	/**
	 * Starts from the intent extra "itemId" (default 0), is replaced by the map's itemId when the
	 * map is present, and survives through saved instance state.
	 */
	long itemId;
	/**
	 * Id of the auction owner; onClick passes it to the profile screen, and it is saved and
	 * restored with the instance state.
	 */
	long userId;
	private String ownerName;

	Intent intent;
	// 是否加过价
	Boolean hasBid = false;
	// 是否是一口价竞拍
	Boolean isFixedPrice = false;
	// 加价记录数据
	List bidList;
	// 是否活动
	Boolean isActive = true;
	
	TextView nameText;
	TextView ageText;
	TextView workText;
	TextView currentPriceText;
	TextView timeLeftText;
	TextView startPriceText;
	TextView depositText;
	TextView timeText;
	TextView addressText;
	TextView describeText;
	TextView auctionButton;
	TextView privateLetterButton;
	TextView bidCountText;
	TextView profileText;
	TextView priceStyleText;
	TextView noDataText;
	TextView conditionText;
	
	ImageView headPhoto;
	ImageView styleImage;
	AuctionBidAdapter adapter;
	PullToRefreshListView pullRefreshListView;
	ListView listView;
	private View footerView;
	private static final int PAGE_SIZE = 100;
	private View headView;
	int page = 1;

	Restaurant restaurant;
	AuctionItem auction;

	private String headUrl;
	private String description;
	// 分享 ================
	private IWeiboShareAPI weiboShareApi = null;

	private ShareDialog shareDialog;
	Bitmap thumbnail;
	private Runnable loadDataTask;
	private Runnable initTask;
	
	LoadingDialog confirmDialog;
	// 选择风格图标和背景资源
	int[] styleIcons =
	{ R.drawable.dinner_style_1, R.drawable.dinner_style_2, R.drawable.dinner_style_3, R.drawable.dinner_style_4 };
	int[] styleBackgrounds =
	{ R.drawable.dinner_style_1_bg, R.drawable.dinner_style_2_bg, R.drawable.dinner_style_3_bg,
			R.drawable.dinner_style_4_bg };
	int currentIndex = 0;
	/**
	 * Holds this activity; onDestroy removes all of its pending callbacks and messages.
	 */
	Handler handler = new DetailHandler(this);
	Runnable refreshTask = new DetailRefreshTask(this);
	Runnable pollTask = new DetailPollTask(this);
	ImageLoader imageLoader;
	ArrayList items;
	HashMap extraData;
	TextView loadingText;
	/**
	 * The three request codes tell results apart in onActivityResult; REQUEST_LOGIN is also used
	 * for the register and profile-completion screens, so a successful return from any of them
	 * resumes the bid flow.
	 */
	public final static int REQUEST_CHARGE = 30;
	public final static int REQUEST_LOGIN = 31;
	public final static int REQUEST_PAYMENT = 32;
	// 初始化
	private void initViews() {
		// Must run after onCreate has read auctionValue and created loadDataTask, because both are
		// used below.
		imageLoader = ImageLoader.getInstance();
		bidList = new ArrayList();
		// 返回
		((RelativeLayout) findViewById(R.id.back_but)).setOnClickListener(this);
		((TextView) findViewById(R.id.title_text)).setText("饭局详情");
		TextView funtionButton = (TextView) findViewById(R.id.funtion_but);
		funtionButton.setText("分享");
		funtionButton.setVisibility(View.VISIBLE);
		funtionButton.setOnClickListener(this);
		// 竞拍按钮
		auctionButton = (TextView) findViewById(R.detail.auction_but);
		auctionButton.setOnClickListener(this);
		// setOnClickListener makes a view clickable, so setClickable(false) has to come after it
		// to keep these buttons disabled at start.
		auctionButton.setClickable(false);
		privateLetterButton = (TextView) findViewById(R.detail.auction_cancle);
		privateLetterButton.setOnClickListener(this);
		privateLetterButton.setText("私信");
		privateLetterButton.setBackgroundResource(R.drawable.auction_but_bg_noenabled);
		privateLetterButton.setClickable(false);
		
		
		pullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		listView = (ListView) pullRefreshListView.getRefreshableView();
		listView.setDividerHeight(0);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// getHeadView assigns nameText, ageText and the other header fields, so it has to run
		// before the block below writes to them; otherwise they are still null.
		listView.addHeaderView(getHeadView());
		if (auctionValue != null) {
			// When the logged-in user owns the auction, the button reads "我的竞拍" and the
			// private-letter button is hidden; any other user sees the private-letter button.
			if (AppConfig.currentUser.getUserId() == ((Long) auctionValue.get("userId"))) {
				auctionButton.setText("我的竞拍");
				privateLetterButton.setVisibility(View.GONE);
			} else {

				privateLetterButton.setVisibility(View.VISIBLE);
			}

			nameText.setText((String) auctionValue.get("name"));
			ageText.setText(auctionValue.get("age") + "");
			// Only a present and true "gender" gets the male icon and background; a null or false
			// value falls to the female branch.
			if (auctionValue.get("gender") != null && (Boolean) auctionValue.get("gender")) {
				ageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gender_man, 0, 0, 0);
				ageText.setBackgroundResource(R.drawable.dinner_last_bg);
			} else {
				ageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gender_female, 0, 0, 0);
				ageText.setBackgroundResource(R.drawable.gender_female_bg);
			}
			
			if (auctionValue.get("isFixedprice") != null && (Boolean)auctionValue.get("isFixedprice")) {
				isFixedPrice = true;
				priceStyleText.setText("一口价：");
			} else {
				isFixedPrice = false;
				priceStyleText.setText("当前价：");
			}
			
			if(auctionValue.get("occasion") != null){
				// Unboxing the Integer picks the matching icon and background pair; values outside
				// 0 to 3 leave styleImage as the layout set it.
				switch ((Integer)auctionValue.get("occasion")) {
				case 0:
					styleImage.setBackgroundResource(styleBackgrounds[0]);
					styleImage.setImageResource(styleIcons[0]);
					break;
				case 1:
					styleImage.setBackgroundResource(styleBackgrounds[1]);
					styleImage.setImageResource(styleIcons[1]);
					break;
				case 2:
					styleImage.setBackgroundResource(styleBackgrounds[2]);
					styleImage.setImageResource(styleIcons[2]);
					break;
				case 3:
					styleImage.setBackgroundResource(styleBackgrounds[3]);
					styleImage.setImageResource(styleIcons[3]);
					break;
				default:
					break;
				}
			}
			
			// Both keys must be present. For example, personcount 2 and isTakephoto false give
			// "可携带2位好友,不可拍照", and personcount 0 starts the text with "仅限本人,".
			if(auctionValue.get("isTakephoto") != null && auctionValue.get("personcount") != null){
				StringBuffer str = new StringBuffer();
				if((Integer)auctionValue.get("personcount") == 0){
					str.append("").append("仅限本人,");
				}else{
					str.append("可携带").append(auctionValue.get("personcount")).append("位好友,");
				}
				
				if((Boolean)auctionValue.get("isTakephoto")){
					str.append("可拍照");
				}else{
					str.append("不可拍照");
				}
				conditionText.setText(str.toString());
			}else{
				// Fallback text used when either "isTakephoto" or "personcount" is missing.
				conditionText.setText("仅限一个，不可拍照");
			}
			
			profileText.setText((String) auctionValue.get("desc"));
			workText.setText((String) auctionValue.get("career"));
			
			startPriceText.setText("起拍价：￥" + auctionValue.get("flagfallprice"));
			depositText.setText("保证金：￥" + auctionValue.get("posit"));
			currentPriceText.setText(formatPrice((Integer) auctionValue.get("price")));
			// The time left is endtime minus the local clock plus the server offset. For example,
			// endtime 1,000,000, now 940,000 and offset 0 leave 60,000 ms for formatTimeLeft. The
			// countdown is shown only when this is positive and status is at most 20003.
			if ((Long) auctionValue.get("endtime") - System.currentTimeMillis() + AppConfig.serverTimeOffset > 0 && (Integer) auctionValue.get("status") <= 20003) {

				timeLeftText.setText(" 离结束还有：" + FileUtil.formatTimeLeft((Long) auctionValue.get("endtime") - System.currentTimeMillis() + AppConfig.serverTimeOffset));
			} else {
				timeLeftText.setText("当前竞拍已结束");
			}
			try {
				// Both values are millisecond instants, so the end is time plus duration; for
				// example a duration of 7,200,000 after an 18:00 start prints "18:00 - 20:00". Any
				// exception, such as a missing key, is printed and timeText keeps its layout text.
				SimpleDateFormat sdf = new SimpleDateFormat("M/d HH:mm", Locale.CHINA);
				SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm", Locale.CHINA);
				long endTime = (Long) auctionValue.get("time") + (Long) auctionValue.get("duration");
				timeText.setText(" " + sdf.format(auctionValue.get("time")) + " - " + sdf2.format(endTime));
			} catch (Exception e) {

				e.printStackTrace();
			}

			// The map must hold a non-null Restaurant or the next line throws; the address is
			// shown only when the restaurant has a name.
			restaurant = (Restaurant) auctionValue.get("restaurant");
			if (restaurant.getName() != null) {
				addressText.setText(restaurant.getAddress());
			}
			if (auctionValue.get("description") != null) {
				describeText.setText((String) auctionValue.get("description"));
			} else {
				describeText.setText("");
			}
			// "aurCount" must be present because it is unboxed; a zero count hides the bid-record
			// label.
			if ((Integer) auctionValue.get("aurCount") != 0) {
				bidCountText.setVisibility(View.VISIBLE);
				bidCountText.setText(" 出价记录" + "(" + auctionValue.get("aurCount") + ")");
			} else {
				bidCountText.setVisibility(View.GONE);
			}
			// Loads the owner's photo asynchronously and reports progress to imageLoadingListener.
			imageLoader.displayImage((String) auctionValue.get("headUrl"), headPhoto, imageLoadingListener);
		} else {
			// Without a map there is nothing to bid on, so the button is shown as ended and
			// disabled.
			auctionButton.setText("竞拍已结束");
			auctionButton.setClickable(false);
			auctionButton.setBackgroundResource(R.drawable.auction_but_bg_noenabled);
		}
		// The adapter shares this items list and receives loadDataTask, which is why onCreate must
		// create that task before initViews.
		items = new ArrayList();
		adapter = new AuctionBidAdapter(AuctionDetailActivity.this, items, listView, loadDataTask);
		// The footer is added before setAdapter, which older ListView versions require.
		listView.addFooterView(getFooterView());
		listView.setAdapter(adapter);

		
		listView.setOnItemClickListener(new DetailItemClickListener(this));
		pullRefreshListView.setOnRefreshListener(new DetailRefreshListener(this));
	}

	private View getHeadView() {
		// Inflated once and cached, so repeated calls return the same header and bind its widgets
		// only the first time.
		if (headView == null) {
			headView = getLayoutInflater().inflate(R.layout.detail_head, null);
			headPhoto = (ImageView) headView.findViewById(R.detail.head_photo);
			nameText = (TextView) headView.findViewById(R.detail.name);
			ageText = (TextView) headView.findViewById(R.detail.age);
			workText = (TextView) headView.findViewById(R.detail.work);
			currentPriceText = (TextView) headView.findViewById(R.detail.current_price);
			timeLeftText = (TextView) headView.findViewById(R.detail.time_left);
			startPriceText = (TextView) headView.findViewById(R.detail.price);
			depositText = (TextView) headView.findViewById(R.detail.earnest_money);
			timeText = (TextView) headView.findViewById(R.detail.time);
			addressText = (TextView) headView.findViewById(R.detail.address);
			describeText = (TextView) headView.findViewById(R.detail.describe);
			bidCountText = (TextView) headView.findViewById(R.detail.num);
			profileText = (TextView) headView.findViewById(R.detail.profile_info);
			priceStyleText = (TextView) headView.findViewById(R.detail.price_style);
			styleImage = (ImageView) headView.findViewById(R.detail.dinner_style);
			conditionText = (TextView) headView.findViewById(R.detail.describe_2);
			headPhoto.setOnClickListener(this);
		}
		return headView;
	}

	final View getFooterView(){
		// Inflated once; the first call also binds the footer's no-data and loading texts.
		if(footerView == null){
			footerView = getLayoutInflater().inflate(R.layout.mitarel_list_footer, null);
			noDataText = (TextView)footerView.findViewById(R.id.no_data);
			loadingText = (TextView)footerView.findViewById(R.id.loading_text);
		}
		return footerView;
	}
	
	// 当前价的显示
	static SpannableString formatPrice(int num) {
		SpannableString ss;
		// Amounts of 100000 or more are shown in units of 万 by integer division, so 123456 becomes
		// "￥12万". In that case the "万" character and the leading "￥" are both set to 18dip.
		// Smaller and negative amounts such as 99999 become "￥99999", with only the "￥" resized.
		if (num >= 100000) {
			String text = "￥" + num / 10000 + "万";
			ss = new SpannableString(text);
			ss.setSpan(new AbsoluteSizeSpan(18, true), text.indexOf("万"), text.indexOf("万") + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		} else {
			ss = new SpannableString("￥" + num);
		}
		ss.setSpan(new AbsoluteSizeSpan(18, true), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return ss;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a successful login a non-owner who already appears in bidList is put into raise
		// mode and the method returns. Any other non-owner goes straight to the charge screen
		// under REQUEST_CHARGE.
		if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
			AppConfig.loginStateChanged = true;
			if(AppConfig.currentUser.getUserId() != auction.getUserId()){
				// 检测加价记录中登录用户是否已加价
				Iterator iterator = bidList.iterator();
				while(iterator.hasNext()){
					Bid bid = (Bid) iterator.next();
					if(AppConfig.currentUser.getUserId() == bid.getUserId()){
						hasBid = true;
						auctionButton.setText("我要加价");
						auctionButton.setBackgroundResource(R.drawable.auction_but_bg);
						return;
					}
				}
				intent = new Intent(AuctionDetailActivity.this,AuctionChargeActivity.class);
				intent.putExtra("itemId", itemId);
				// "isBeTaken" is added only when someone has already bid; prices and the increment
				// are truncated to int.
				if(bidList != null && bidList.size() > 0){
					intent.putExtra("isBeTaken", true);
				}
				intent.putExtra("itemId", itemId);
				intent.putExtra("increase", (int)auction.getPriceIncrement());
				intent.putExtra("current_price", (int)auction.getCurrentPrice());
				intent.putExtra("time", auction.getTime());
				intent.putExtra("dinnerName", auction.getDinnerName());
				startActivityForResult(intent, REQUEST_CHARGE);
			}else{
				// The logged-in user turned out to be the owner, so bidding is disabled and the
				// private-letter button hidden.
				auctionButton.setText("我的竞拍");
				auctionButton.setClickable(false);
				auctionButton.setBackgroundResource(R.drawable.auction_but_bg_noenabled);
				privateLetterButton.setVisibility(View.GONE);
			}
		} else if (requestCode == REQUEST_CHARGE && resultCode == RESULT_OK) {
			// A completed charge marks auction data as changed, switches the button to raise mode
			// and reloads the page data.
			AppConfig.auctionDataChanged = true;
			hasBid = true;
			auctionButton.setBackgroundResource(R.drawable.auction_but_bg);
			auctionButton.setText("我要加价");
			// 加载竞拍数据
			new DetailReloadTask(this).execute();
		} else if(requestCode == REQUEST_PAYMENT && resultCode == RESULT_OK){
			// A completed fixed-price payment ends bidding for this user: the button is disabled
			// with the success text and the data is reloaded.
			AppConfig.auctionDataChanged = true;
			// 一口价付款成功
			hasBid = true;
			auctionButton.setBackgroundResource(R.drawable.auction_but_bg_noenabled);
			auctionButton.setClickable(false);
			auctionButton.setText("竞拍成功");
			new DetailReloadTask(this).execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_but:
			finish();
			break;
		case R.id.funtion_but:
			// The share dialog is created on first use and reused, then given the current
			// description, head URL, thumbnail and share API each time.
			if(shareDialog == null){
				shareDialog = new ShareDialog(AuctionDetailActivity.this,R.style.myDialogTheme2);
			}
			shareDialog.show();
			shareDialog.setContent(description);
			shareDialog.setImageUrl(headUrl);
			shareDialog.setThumbnail(thumbnail);
			shareDialog.setWeiboShareApi(weiboShareApi);
			break;
		case R.detail.head_photo: {
			Intent profileIntent = new Intent(AuctionDetailActivity.this,OtherProfileActivity.class);
			profileIntent.putExtra("userId", userId);
			profileIntent.putExtra("userName", ownerName);
			startActivity(profileIntent);
			break;
		}
		case R.detail.auction_but:
			// Nothing happens until auction is set. A login status of 200 with a profile goes to
			// bidding, 200 without a profile goes to registration with "toPerfect", 153 goes to
			// profile completion, and any other status goes to login.
			if (auction != null) {

				if (AppConfig.currentUser.getLoginStatus() == 200 && AppConfig.currentUser.getProfile() != null) {
					// A user who has bid on a normal auction gets a confirm dialog instead of the
					// charge screen.
					if (hasBid && !isFixedPrice) {
						BidConfirmDialog bidDialog = new AuctionConfirmDialog(this,this, 
								R.style.myDialogTheme2);
						bidDialog.show();
						bidDialog.setTitleText("确认加价");
						String current_price = "" + (int)auction.getCurrentPrice();
						String increase = "" + (int)auction.getPriceIncrement();

						// Takes the price of the first bid by the current user in bidList, as an
						// int string, and leaves it empty when there is none.
						String user_price = "";
						Iterator iterator = bidList.iterator();
						while(iterator.hasNext()){
							Bid bid = (Bid) iterator.next();
							if(AppConfig.currentUser.getUserId() == bid.getUserId()){
								user_price = "" + (int)bid.getPrice();
								break;
							}
						}

						if (!user_price.equals("")) {
							// The amount still needed is the current price minus the user's own
							// bid plus one increment; for example 500 - 400 + 50 = 150.
							String text = "" + ((int)auction.getCurrentPrice() - Integer.valueOf(user_price) + (int)auction.getPriceIncrement());					
							String bidText = getResources().getText(R.string.info_15) + "￥" + user_price
									+ getResources().getText(R.string.info_16) + "￥" + current_price
									+ getResources().getText(R.string.info_17) + "￥" + text
									+ getResources().getText(R.string.info_12);

							int index_1 = bidText.indexOf("最高出价");
							int index_2 = bidText.indexOf("加价");
							SpannableString ss1 = new SpannableString(bidText);
							// The highlight ranges are fixed offsets from the start and from the
							// "最高出价" and "加价" keywords, each covering "￥" plus the digits.
							// Changing the wording of the info_15, info_16 or info_17 strings
							// shifts them.
							ss1.setSpan(new ForegroundColorSpan(Color.rgb(255, 105, 77)), 10, 10 + 1+ user_price.length(),
									Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
							ss1.setSpan(new ForegroundColorSpan(Color.rgb(255, 105, 77)), index_1 + 4 +1,
									index_1 + 4 +2+ current_price.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
							ss1.setSpan(new ForegroundColorSpan(Color.rgb(255, 105, 77)), index_2 + 1 +1,
									index_2 + 1 +2+ text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
							bidDialog.setMessageText(ss1);
							// Passes both the amount still needed and the single increment to the
							// dialog.
							bidDialog.setRaiseAmounts(Integer.valueOf(text), (int)auction.getPriceIncrement());
						} else {
							// 创建确认加价对话框
							String bidText = getResources().getText(R.string.info_11) + "￥" + current_price
									+ getResources().getText(R.string.info_14) + "￥" + increase
									+ getResources().getText(R.string.info_12);
							int index_2 = bidText.indexOf("加价");
							SpannableString ss1 = new SpannableString(bidText);
							// This branch is reached when hasBid is true but no bid by the current
							// user is in bidList; the first highlight assumes info_11 is 12
							// characters long.
							ss1.setSpan(new ForegroundColorSpan(Color.rgb(255, 105, 77)), 12, 12 + 1 +current_price.length(),
									Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
							ss1.setSpan(new ForegroundColorSpan(Color.rgb(255, 105, 77)), index_2 + 1 +1,
									index_2 + 1 +2+ increase.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

							bidDialog.setMessageText(ss1);
							bidDialog.setRaiseAmount((int)auction.getPriceIncrement());
						}
						
					} else if(isFixedPrice){
						// 一口价，进入支付页面
						intent = new Intent(AuctionDetailActivity.this, PaymentActivity.class);
						intent.putExtra("itemId", itemId);
						intent.putExtra("pay", (int)auction.getPayAmount());
						intent.putExtra("dinnerName", "竞拍：" + auction.getTitle());
						intent.putExtra("price", (int)auction.getCurrentPrice());
						intent.putExtra("from", "fixedprice");
						startActivityForResult(intent, REQUEST_PAYMENT);
					}else {
						// 进入加价页面
						intent = new Intent(AuctionDetailActivity.this,AuctionChargeActivity.class);
						intent.putExtra("itemId", itemId);
						if(bidList != null && bidList.size() > 0){
							intent.putExtra("isBeTaken", true);
						}
						intent.putExtra("current_price", (int)auction.getCurrentPrice());
						intent.putExtra("time", auction.getTime());
						intent.putExtra("increase", (int)auction.getPriceIncrement());
						intent.putExtra("dinnerName", auction.getDinnerName());
						startActivityForResult(intent, REQUEST_CHARGE);
					}
				} else if(AppConfig.currentUser.getLoginStatus() == 200 && AppConfig.currentUser.getProfile() == null){
					intent = new Intent(AuctionDetailActivity.this, RegisterActivity.class);
					intent.putExtra("from", "toPerfect");
					startActivityForResult(intent, REQUEST_LOGIN);
				}
				else if(AppConfig.currentUser.getLoginStatus() == 153){
					intent = new Intent(AuctionDetailActivity.this, PerfectInfoActivity.class);
					startActivityForResult(intent, REQUEST_LOGIN);
				}else{
					intent = new Intent(AuctionDetailActivity.this, LoginInActivity.class);
					startActivityForResult(intent, REQUEST_LOGIN);
				}
			}
			break;
		case R.detail.auction_cancle: {
			// Opens a private-letter screen to the auction owner with message type 2; this reads
			// auction, which must be set.
			Intent letterIntent = new Intent(AuctionDetailActivity.this, PrivateLetterActivity.class);
			letterIntent.putExtra("userId", auction.getUserId());
			letterIntent.putExtra("userName", auction.getUserName());
			letterIntent.putExtra("headUrl", auction.getHeadUrl());
			letterIntent.putExtra("msgtype", 2);
			startActivity(letterIntent);
			break;
		}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auction_detail_list);
		intent = getIntent();
		auctionValue = (HashMap) intent.getSerializableExtra("auctionValue");
		// The map's itemId, when present, overrides this extra; the map also supplies the owner
		// and the share text and image.
		itemId = getIntent().getLongExtra("itemId", 0);
		if (auctionValue != null) {
			itemId = (Long)auctionValue.get("itemId");
			userId = (Long)auctionValue.get("userId");
			ownerName = (String)auctionValue.get("name");
			description = (String)auctionValue.get("description");
			headUrl = (String)auctionValue.get("headUrl");
		}
		// Both tasks are created before initViews because initViews hands loadDataTask to the
		// adapter.
		loadDataTask = new DetailLoadDataTask(this);
		initTask = new DetailInitTask(this);
		// 微博SDK
		this.weiboShareApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		// When the activity is recreated, the share API gets the launching intent so that a
		// pending share response reaches onResponse.
		if (savedInstanceState != null) {
			this.weiboShareApi.handleWeiboResponse(getIntent(), this);
		}
		// 初始化
		initViews();
		// 加载基本信息
		new Thread(initTask).start();
		// 加载加价记录
		new Thread(loadDataTask).start();
	}

	@Override
	protected void onDestroy() {
		// removeCallbacksAndMessages(null) clears every pending post, so none runs after the
		// activity is gone.
		isActive = false;
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}


	// 前置
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// 微博
		this.weiboShareApi.handleWeiboResponse(intent, this);
	}

	// 统计
	@Override
	public void onPause() {
		
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 微博===========================================================
	@Override
	public void onResponse(BaseResponse response) {
		// Codes 0, 1 and 2 show the success, canceled and failed tips, the last with the response
		// message appended; any other code shows nothing.
		switch (response.errCode) {
		case 0:
			MessageTip.makeText(this, R.string.weibosdk_demo_toast_share_success, 1).show();
			break;
		case 1:
			MessageTip.makeText(this, R.string.weibosdk_demo_toast_share_canceled, 1).show();
			break;
		case 2:
			MessageTip.makeText(this,
					getString(R.string.weibosdk_demo_toast_share_failed) + "Error Message: "
							+ response.errMsg, 1).show();
			break;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate, so these saved values replace the ones read from the intent; the
		// keys must match those written in onSaveInstanceState.
		itemId = savedInstanceState.getLong("itemId");
		userId = savedInstanceState.getLong("userId");
		ownerName = savedInstanceState.getString("userName");
		description = savedInstanceState.getString("content");
		headUrl = savedInstanceState.getString("imageUrl");
	}

	// 统计
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	// 保存
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the ids and share fields under the keys that onRestoreInstanceState reads back.
		outState.putLong("itemId", itemId);
		outState.putLong("userId", userId);
		outState.putString("userName", ownerName);
		outState.putString("content", description);
		outState.putString("imageUrl", headUrl);
	}

	// 图片加载频听器
	ImageLoadingListener imageLoadingListener = new ImageLoadListener(this);

}
