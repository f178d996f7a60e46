/*
 * Shows one message's title, publish time and body. The data comes from the launch extras or, in
 * onStart, from a tapped push notification. bindData copies the current fields into the views and
 * sizes the body view explicitly with measureContentHeight. When the body holds the marker
 * "（手机号码：", the 11 characters after it become a separate clickable contact line. An unread message
 * with a nonzero id is marked read on a background thread. A push whose custom JSON carries
 * "msgid" starts a fetch thread. Back navigation reopens HomepageActivity with clear-top when
 * fromSource is set.
 */
package com.mitarel.android.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitarel.android.R;
import com.mitarel.android.config.AppConfig;
import com.mitarel.android.util.FileUtil;
import com.mitarel.android.view.MyTextView;
import com.mitarel.model.MessageDetail;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailActivity extends SuperActivity  implements View.OnClickListener {

	private TextView titleView;
	private TextView timeView;
	private TextView contactView;
	private MyTextView contentView;

	String title;
	long msgId;
	String content;
	MessageDetail messageModel;
	long publishTime;
	String contactPhone;
	private String fromSource;
	
	Handler handler = new NewsDetailHandler(this);
	
	/**
	 * Estimates the body height by simulating line wrapping one character at a time. It uses 16dip
	 * text in the screen width minus 10dip padding on each side.
	 */
	private int measureContentHeight(String content) {
		Paint pFont = new Paint();
		int paddingL = FileUtil.dip2px(this, 10.0F);
		int paddingR = FileUtil.dip2px(this, 10.0F);
		float tsp = FileUtil.dip2px(this, 16.0F);
		pFont.setTextSize(tsp);// 字体大小
		pFont.setAntiAlias(true);
		int width = AppConfig.screenWidth - paddingL - paddingR;
		int lines = 0;
		int height = 0;
		char[] bb = content.toCharArray();
		float fw = 0;
		for (int i = 0; i < bb.length; i++) {
			// Each character is measured before the newline check. A '\n' starts a new line,
			// resets the running width and adds none of its own width.
			float tmp = pFont.measureText(bb, i, 1);
			if (bb[i] == '\n') {
				lines++;
				fw = 0;
				continue;
			}
			// Wraps when the next character no longer fits in the remaining width. That character
			// then becomes the first width on the new line.
			if (width - fw < tmp) {
				lines++;
				fw = 0;
			}
			fw += tmp;
		}
		// lines counts breaks, so one is added for the last line; empty content yields a single
		// line. Worked example: if dip2px gives tsp = 32, each line is (int)44.8 + 5 = 49 px, so
		// two breaks give 3 * 49 = 147.
		height = lines + 1;
		height = height * ((int) (tsp * 1.4) + 5);
		return height;
	}
	
	private void initViews() {
		RelativeLayout backButton = (RelativeLayout)this.findViewById(R.id.back_but);
		backButton.setOnClickListener(this);
		
		TextView titleTv = (TextView)this.findViewById(R.id.title_text);
		titleTv.setText("消息详情");
		
		titleView = (TextView)this.findViewById(R.news_main.title);
		timeView = (TextView)this.findViewById(R.news_main.time);
		contentView = (MyTextView)this.findViewById(R.news_main.content);
		contactView = (TextView)this.findViewById(R.news_main.connection);
		bindData();
	}
	
	final void bindData() {
		
		if ( title != null ) {
			titleView.setText(title);
		} else {
			titleView.setText("");
		}
		
		// A publishTime of 0 is the getLongExtra default and means no time was passed.
		// DateFormat.format accepts the boxed long as epoch milliseconds.
		if (publishTime != 0) {
			try {
				SimpleDateFormat sd = new SimpleDateFormat("yyyy-M-d HH:mm:ss", Locale.CHINA);
				timeView.setText(sd.format(publishTime));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			timeView.setText("");
		}
		
		if ( content != null ) {
			
			LinearLayout.LayoutParams params;
			
			// The marker is 6 characters long, so the number spans prefix+6 to prefix+17. One more
			// character after the number is dropped from the body. Example: with the marker at
			// index 1, the number is taken from 7 to 18 and the body resumes at index 19. The body
			// must hold at least 12 characters after the marker, or substring throws.
			if ( content.contains("（手机号码：") ) {
				int prefix = content.indexOf("（手机号码：");
				contactPhone = content.substring(prefix + 6, prefix + 17);
				String prefixContent = "对方联系方式：" + content.substring(prefix + 6, prefix + 17);
				String suffixContent = content.substring(0, prefix) + content.substring(prefix + 18);
				SpannableStringBuilder builder = new SpannableStringBuilder(prefixContent); 
				//ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色  
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xff0080ff); 
				// "对方联系方式：" is 7 characters, so the range 7 to 18 covers exactly the 11 extracted
				// characters. The colour, 18dip size, underline and click span all share this
				// range.
				builder.setSpan(colorSpan, 7, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
				AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(18, true);
				builder.setSpan(sizeSpan, 7, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				UnderlineSpan underLineSpan = new UnderlineSpan();
				builder.setSpan(underLineSpan, 7, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 

				// The click span only receives taps because LinkMovementMethod is set on
				// contactView below.
				builder.setSpan(new ContactClickSpan(this), 7, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 

				params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
				params.width = LinearLayout.LayoutParams.MATCH_PARENT;
				// Height is measured from the body with the contact text removed, which matches
				// what contentView will display.
				params.height = measureContentHeight(suffixContent);
				contentView.setLayoutParams(params);
				contentView.setText(suffixContent);
				contactView.setMovementMethod(LinkMovementMethod.getInstance());
				contactView.setText(builder);
			} else {
				params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
				params.width = LinearLayout.LayoutParams.MATCH_PARENT;
				params.height = measureContentHeight(content);
				contentView.setLayoutParams(params);
				contentView.setText(content);
			}
		} else {
			// With no content, the previously set layout height is left as it was.
			contentView.setText("");
		}
	}
	

	@Override
	public void onBackPressed() {
		// Same path as the back button: it returns to HomepageActivity with the stored source when
		// one was recorded, and then always finishes.
		if ( this.fromSource != null ) {
			Intent intent = new Intent(this, HomepageActivity.class);
			intent.putExtra("from", fromSource);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_but: 
			if ( this.fromSource != null ) {
				Intent intent = new Intent(this, HomepageActivity.class);
				intent.putExtra("from", fromSource);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			finish();
			break;
		default:
			break;
		}
	}

	private Runnable fetchDetailRunnable = new FetchNewsDetailRunnable(this);
	
	private Runnable markReadRunnable = new MarkNewsReadRunnable(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		// An msgId of 0 means no id was passed, so no mark-read request is made.
		msgId = intent.getLongExtra("msgId", 0);
		content = intent.getStringExtra("content");
		publishTime = intent.getLongExtra("time", 0);
		
		initViews();
		
		// A missing "isread" extra counts as unread.
		if (intent.getIntExtra("isread", 0) == 0) {
			if (msgId != 0) {
				new Thread(markReadRunnable).start();
			}
		}
	}
	
	 @Override
	    public void onPause() {
	    	super.onPause();
	    	MobclickAgent.onPause(this);
	    }
		
		@Override
	    protected void onResume() {
	    	super.onResume();
	    	MobclickAgent.onResume(this);
	    }

	    /**
	     * onStart runs after onCreate, so the views already exist here. A non-null click result is
	     * handled as a notification launch, and it overrides the title and content read from the
	     * intent.
	     */
	    @Override
		protected void onStart() {
			super.onStart();
			XGPushClickedResult click = XGPushManager.onActivityStarted(this);
			if (click != null) { 
				// Only a user with a nonzero id sees the pushed message. Otherwise the screen goes
				// to HomepageActivity and finishes.
				if (AppConfig.currentUser.getUserId() != 0) {
					fromSource = "notify";
					title = click.getTitle(); 
					content = click.getContent();
					titleView.setText(title);
					
					String customes = click.getCustomContent();
					if ( customes != null && customes.length() != 0) {
						JSONObject json;
						try {
							json = new JSONObject(customes);
							if (!json.isNull("msgid")) {
								// The id arrives as a JSON string and is parsed to a long before
								// the fetch thread starts.
								msgId = Long.valueOf(json.getString("msgid"));
								new Thread(fetchDetailRunnable).start();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Binds the pushed title and content right away; the fetch thread runs
					// alongside this.
					this.bindData();
				} else {
					Intent intent = new Intent(this, HomepageActivity.class);
					intent.putExtra("from", fromSource);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			}
		}
}
