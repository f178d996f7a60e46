package com.mitarel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitarel.model.Restaurant;
import com.mitarel.android.R;
import com.mitarel.android.config.AppConfig;
import com.mitarel.android.dialog.DateTimeDialog;
import com.mitarel.android.dialog.ListPickerDialog;
import com.mitarel.android.share.weibo.WeiboPoster;
import com.mitarel.android.share.weibo.WeiboTokenStore;
import com.mitarel.android.view.LoadingDialog;
import com.mitarel.android.view.MessageTip;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.net.RequestListener;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Form to publish a dinner auction: topic, start time, duration, place, auction end time and a
 * starting price of at least 10, with optional Weibo sharing after publishing succeeds.
 */
public class UploadActivity extends SuperActivity implements OnClickListener {
	
	EditText titleEdit;
	EditText priceEdit;
	EditText instructionEdit;
	private TextView uploadButton;
	
	private LinearLayout startTimeLayout;
	private LinearLayout lastTimeLayout;
	private LinearLayout addressLayout;
	private LinearLayout endTimeLayout;
	private TextView startTimeText;
	TextView lastTimeText;
	private TextView addressText;
	private TextView endTimeText;
	
	String topic;
	private String startTimeStr;
	private String lastTimeStr;
	private String addressStr;
	private String endTimeStr;
	String priceStr;
	String description;
	
	long startTimeMillis;
	/**
	 * Duration in milliseconds; the default 3600000 is one hour.
	 */
	long duration = 3600000;
	long endTimeMillis;
	WeiboAuth weiboAuth;
	CheckBox shareWeiboCheck;
	Restaurant restaurant;
	LoadingDialog loadingDialog;
	
	Intent resultIntent;
	
	public static final int REQUEST_RESTAURANT = 1;
	public static final int REQUEST_PUBLISH = 2;
	
	private HashMap editValues;
	
	Boolean shareToWeibo = true;
	private WeiboPoster weiboPoster;
	
	IWeiboShareAPI weiboShareApi = null;
	Oauth2AccessToken accessToken;
	SsoHandler ssoHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.upload);
		
		weiboShareApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		
		accessToken = WeiboTokenStore.readAccessToken(this);
		
		// When present, this map prefills the form for editing; without it the form starts empty.
		editValues = (HashMap) getIntent().getSerializableExtra("auctionValue");

		initViews();
		
		if (editValues != null) {
			titleEdit.setText((String) editValues.get("topic"));
			priceEdit.setText("" + editValues.get("price"));
			instructionEdit.setText((String) editValues.get("description"));
			restaurant = (Restaurant) editValues.get("restaurant");
			// Assumes the map always contains a restaurant; a missing one throws here.
			addressText.setText(restaurant.getAddress());
			
			String text = "";
			
			try {
				duration = (Long) editValues.get("duration");
				// Millisecond duration formatted as hours and minutes, e.g. 5400000 ms -> 90 min
				// -> "1小时30分钟", 7200000 -> "2小时", 1800000 -> "30分钟".
				long du = duration / 1000 / 60;
				if (du / 60 == 0) {
					text = "" + du + "分钟";
				} else if (du % 60 == 0) {
					text = "" + du / 60 + "小时";
				} else {
					text = "" + du / 60 + "小时" + du % 60 + "分钟";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			lastTimeText.setText(text);
		}
		
	}
	
	private void initViews() {
		RelativeLayout backButton = (RelativeLayout) findViewById(R.id.back_but);
		backButton.setOnClickListener(this);
		
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText("发布饭局");
		
		titleEdit = (EditText) findViewById(R.upload.title_edt);
		priceEdit = (EditText) findViewById(R.upload.auction_price_edt);
		instructionEdit = (EditText) findViewById(R.upload.instruction_edt);
		
		startTimeLayout = (LinearLayout) findViewById(R.upload.start_time_lay);
		startTimeLayout.setOnClickListener(this);
		lastTimeLayout = (LinearLayout) findViewById(R.upload.last_time_lay);
		lastTimeLayout.setOnClickListener(this);
		addressLayout = (LinearLayout) findViewById(R.upload.address_lay);
		addressLayout.setOnClickListener(this);
		endTimeLayout = (LinearLayout) findViewById(R.upload.end_time_lay);
		endTimeLayout.setOnClickListener(this);
		
		startTimeText = (TextView) findViewById(R.upload.start_time_textview);
		lastTimeText = (TextView) findViewById(R.upload.last_time_textview);
		addressText = (TextView) findViewById(R.upload.address_textview);
		endTimeText = (TextView) findViewById(R.upload.end_time_textview);
		
		uploadButton = (TextView) findViewById(R.upload.upload_but);
		uploadButton.setOnClickListener(this);
		
		shareWeiboCheck = (CheckBox) findViewById(R.upload.share_weibo);
		
		// Without a usable token the share box starts unchecked, and a WeiboAuth is prepared so
		// that checking it can start authorization.
		if (accessToken == null || accessToken.getUid() == null || accessToken.getExpiresTime() < System.currentTimeMillis()) {
			
			shareWeiboCheck.setChecked(false);
			
			weiboAuth = new WeiboAuth(UploadActivity.this, 
					"YOUR_WEIBO_APP_KEY", "http://www.sina.com", 
					"email,direct_messages_read,direct_messages_write,"
							+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
							+ "follow_app_official_microblog,"
							+ "invitation_write");
			
		}
		
		shareWeiboCheck.setOnCheckedChangeListener(new ShareCheckListener(this));
		titleEdit.setOnKeyListener(new TitleKeyListener(this));
		priceEdit.setOnKeyListener(new PriceKeyListener(this));
		instructionEdit.setOnKeyListener(new InstructionKeyListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		
		if (requestCode == REQUEST_RESTAURANT && resultCode == RESULT_OK) {
			restaurant = (Restaurant) result.getSerializableExtra("restaurant");
			addressText.setText(restaurant.getAddress());
		} else if (requestCode == REQUEST_PUBLISH && resultCode == RESULT_OK) {
			
			if (shareToWeibo) {
				// Posting is skipped without notice when the token is missing or expired, even if
				// sharing was chosen.
				if (accessToken != null && accessToken.getUid() != null && accessToken.getExpiresTime() > System.currentTimeMillis()) {

					weiboPoster = new WeiboPoster(accessToken);
					
					// Posts text only when the user has no avatar URL, otherwise text with that
					// image; coordinates are sent as 0.0.
					if (AppConfig.currentUser.getImageUrl() == null) {
						weiboPoster.update("#拍饭#" + topic + "  欢迎到拍饭来围观  来自于http://www.dinner.example", "0.0", "0.0", weiboRequestListener);
					} else {
						weiboPoster.uploadUrlText("#拍饭#" + topic + "  欢迎到拍饭来围观  来自于http://www.dinner.example", AppConfig.currentUser.getImageUrl(), null, "0.0", "0.0", weiboRequestListener);
					}
				}
			}
			
			AppConfig.needRefresh = true;
			resultIntent = new Intent();
			setResult(RESULT_OK, resultIntent);
			
			finish();
		} else {
			// Any other result is passed to the SSO handler so Weibo authorization can complete.
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, result);
				
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		Date d = null;
		switch(view.getId()) {
			case R.id.back_but:
				finish();
				break;
			case R.upload.address_lay:
				startActivityForResult(new Intent(this, RestaurantListActivity.class), REQUEST_RESTAURANT);
				break;
			case R.upload.upload_but:
				int year = Calendar.getInstance().get(Calendar.YEAR);
				int month = Calendar.getInstance().get(Calendar.MONTH);
				topic = titleEdit.getText().toString().trim();
				startTimeStr = startTimeText.getText().toString();
				lastTimeStr = lastTimeText.getText().toString();
				addressStr = addressText.getText().toString();
				endTimeStr = endTimeText.getText().toString();
				priceStr = priceEdit.getText().toString();
				description = instructionEdit.getText().toString();
				if (topic.length() == 0) {
					MessageTip.makeText(this, "请填写主题", 0).show();
				} else if (startTimeStr.length() == 0) {
					MessageTip.makeText(this, "请选择饭局开始时间", 0).show();
				} else if (lastTimeStr.length() == 0) {
					MessageTip.makeText(this, "请选择饭局持续时间", 0).show();
				} else if (addressStr.length() == 0) {
					MessageTip.makeText(this, "请选择饭局地点", 0).show();
				} else if (endTimeStr.length() == 0) {
					MessageTip.makeText(this, "请选择竞拍结束时间", 0).show();
				} else if (priceStr.length() == 0) {
					MessageTip.makeText(this, "请填写竞拍价格", 0).show();
				} else if (Long.valueOf(priceStr) < 10) {
					MessageTip.makeText(this, "竞拍价格最少为10元，请重新填写", 0).show();
				} else {
					//判断饭局时间格式是否正确
					
					long timeSub;
					long endTimeSub;
					
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d  E H:mm", Locale.CHINA);
					try {
						// Displayed times lack a year ("M-d  E H:mm"); a month before the current
						// one is taken as next year. Calendar.MONTH is 0-based while the displayed
						// month is 1-based, hence month + 1.
						String[] times = startTimeStr.split("-");
						int startYear = year;
						if (Integer.valueOf(times[0]) < month + 1) {
							startYear = year + 1;
						}
						// Both strings are overwritten with the year prefix; the later parses
						// below depend on that.
						startTimeStr = startYear + "-" + startTimeStr;
						String[] endTimes = endTimeStr.split("-");
						int endYear = year;
						if (Integer.valueOf(endTimes[0]) < month + 1) {
							endYear = year + 1;
						}
						endTimeStr = endYear + "-" + endTimeStr;
						timeSub = sdf.parse(startTimeStr).getTime();
						endTimeSub = sdf.parse(endTimeStr).getTime();
					} catch (Exception e) {
						e.printStackTrace();
						MessageTip.makeText(this, "时间格式有误，请重新尝试", 0).show();
						break;
					}
					// The auction must close at least 6 hours (21600000 ms) before the dinner
					// starts.
					if (timeSub - endTimeSub - 6*60*60*1000 < 0) {
						MessageTip.makeText(this, "竞拍结束时间请至少提前饭局时间6小时", 0).show();
						break;
					}
					
					try {
						SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-M-d  E H:mm", Locale.CHINA);
						startTimeMillis = sdf1.parse(startTimeStr).getTime();
						endTimeMillis = sdf1.parse(endTimeStr).getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
					// Parsing happens twice, so if the second attempt failed these fields would
					// keep earlier values; the checks require the end time to be still ahead and
					// the start at least 6 hours away.
					if (endTimeMillis - System.currentTimeMillis() < 0) {
						MessageTip.makeText(this, "当前竞拍时间已结束，请重新选择", 0).show();
					} else if (startTimeMillis - System.currentTimeMillis() - 6*60*60*1000 < 0) {
						MessageTip.makeText(this, "请发布至少6个小时以后的饭局", 0).show();
					} else {
						// Publishing is handed to the handler rather than done inline here.
						handler.sendEmptyMessage(REQUEST_PUBLISH);
					}
				}
				break;
			case R.upload.start_time_lay:
				startTimeStr = startTimeText.getText().toString();
				if (startTimeStr.length() > 0) {
					
					startTimeStr = startTimeText.getText().toString();
					
					// The year is absent, so the parsed Date falls in 1970; it only seeds the
					// picker's month, day and time.
					SimpleDateFormat df = new SimpleDateFormat("M-d  E H:mm", Locale.CHINA);
					try {
						d = df.parse(startTimeStr);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				final DateTimeDialog start = new DateTimeDialog(this, R.style.myDialogTheme2, startTimeText, d, false);
				start.show();
				start.setTitleText("选择饭局开始时间");
				start.setLinkedViews(lastTimeText, endTimeText);
				break;
			case R.upload.end_time_lay:
				startTimeStr = startTimeText.getText().toString();
				endTimeStr = endTimeText.getText().toString();
				if (startTimeStr.length() > 0) {
					if (endTimeStr.length() > 0) {
						endTimeStr = endTimeText.getText().toString();
					} else {
						// With no end time yet, the picker starts 6 hours before the dinner start,
						// the earliest allowed gap.
						endTimeStr = startTimeText.getText().toString();
					}
					SimpleDateFormat sdf = new SimpleDateFormat("M-d  E H:mm", Locale.CHINA);
					try {
						if (endTimeText.getText().toString().length() > 0) {
							d = sdf.parse(endTimeStr);
						} else {
							d = sdf.parse(endTimeStr);
							d = new Date(d.getTime() - (long)6*60*60*1000);
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					final DateTimeDialog end = new DateTimeDialog(this, R.style.myDialogTheme2, endTimeText, d, true);
					end.show();
					end.setTitleText("选择竞拍结束时间");
				} else {
					MessageTip.makeText(this, "请先选择饭局开始时间", 0).show();
				}
				break;
			case R.upload.last_time_lay:
				// Durations offered in minutes; their parsing is up to DurationPickerDialog.
				ArrayList list = new ArrayList();
				list.add(" 30  分钟");
				list.add(" 45  分钟");
				list.add(" 60  分钟");
				list.add(" 75  分钟");
				list.add(" 90  分钟");
				list.add("120  分钟");
				list.add("150  分钟");
				list.add("180  分钟");
				list.add("210  分钟");
				final ListPickerDialog last = new DurationPickerDialog(this, this, R.style.myDialogTheme2, list, true);
				last.show();
				last.setTitleText("选择持续时间");
				break;
		}
		
	}
	
	Handler handler = new UploadHandler(this);
    
	private RequestListener weiboRequestListener = new WeiboRequestListener(this);

}
