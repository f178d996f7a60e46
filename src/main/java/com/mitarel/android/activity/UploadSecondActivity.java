/*
 * Second step of publishing an item. It takes an AuctionItem from the launching intent and fills
 * the starting price, the deposit, the auction style and one of four fee options from it. It also
 * lets the user pick an auction end time. When the upload button is pressed, the inputs are
 * checked in order, and only if every check passes does message 2 go to uploadHandler. The end
 * time travels as display text in the pattern "M-d  E H:mm": initViews writes it and onClick reads
 * it back, so both depend on that exact pattern. A RESULT_OK answer for request code 2 marks the
 * item as published and closes this screen with RESULT_OK.
 */
package com.mitarel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitarel.model.AuctionItem;
import com.mitarel.android.R;
import com.mitarel.android.config.AppConfig;
import com.mitarel.android.dialog.DateTimeDialog;
import com.mitarel.android.view.LoadingDialog;
import com.mitarel.android.view.MessageTip;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class UploadSecondActivity extends SuperActivity implements View.OnClickListener {

	private TextView uploadButton;
	private LinearLayout endTimeLayout;
	private RadioButton rightRadio;

	private ImageView priceRemoveButton;
	private ImageView priceAddButton;

	EditText auctionPriceEdit;
	EditText cautionPriceEdit;

	TextView auctionPriceText; // 起拍价文本按钮

	TextView endTimeText; // 竞拍结束时间

	// 四个价格
	TextView[] priceOptions = new TextView[4];

	// 自定义dialog
	LoadingDialog loadingDialog;

	// 数据
	AuctionItem item;
	Boolean hasChanged = false;
	
	String auctionPrice, cautionPrice; // 起拍价、保证金

	private long oneHourMillis = 60 * 60 * 1000;

	private String endTimeString; // 截止时间串
	private long lastTime;
	/**
	 * Absolute end time in epoch milliseconds, set in the upload branch of onClick after the year
	 * has been prepended; it keeps its previous value if that parse throws.
	 */
	long endTimeMillis;
	
	/**
	 * Fee chosen among the four options; it starts at 10, and onCreate replaces it with the
	 * numeric label of the option matching the item's fee.
	 */
	Double selectedPrice = 10d;
	
	// 竞拍方式自定义单选框
	LinearLayout auctionStyleLayout;
	RadioButton leftRadio;

	// 返回实现
	Intent resultIntent;


	private void initViews() {
		RelativeLayout back = (RelativeLayout) findViewById(R.id.back_but);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText("发布饭局");
		RadioGroup rbGroup = (RadioGroup) findViewById(R.upload.rb_group);
		leftRadio = (RadioButton) findViewById(R.upload.left);
		rightRadio = (RadioButton) findViewById(R.upload.right);
		auctionPriceText = (TextView) findViewById(R.upload.auction_price_tv);

		endTimeText = (TextView) findViewById(R.upload.end_time_textview);
		
		// 价格选择
		priceOptions[0] = (TextView) findViewById(R.upload.add_10_tv);
		priceOptions[1] = (TextView) findViewById(R.upload.add_50_tv);
		priceOptions[2] = (TextView) findViewById(R.upload.add_100_tv);
		priceOptions[3] = (TextView) findViewById(R.upload.add_500_tv);
		for (int i = 0; i < 4; i++) {
			// Each option carries its index 0 to 3 as its tag.
			priceOptions[i].setTag(i);
			priceOptions[i]
					.setOnClickListener(new OnPriceOptionSelectedListener(this));
		}

		// 竞拍结束时间
		endTimeLayout = (LinearLayout) findViewById(R.upload.end_time_lay);
		endTimeLayout.setOnClickListener(this);

		// 竞拍方式
		auctionStyleLayout = (LinearLayout) findViewById(R.upload.acution_style_lay);
		priceRemoveButton = (ImageView) findViewById(R.upload.price_remove_but);
		priceAddButton = (ImageView) findViewById(R.upload.price_add_but);
		priceRemoveButton.setOnClickListener(this);
		priceAddButton.setOnClickListener(this);
		auctionPriceEdit = (EditText) findViewById(R.upload.auction_price_edt);
		cautionPriceEdit = (EditText) findViewById(R.upload.caution_price_edt);

		auctionPriceEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// A Delete key press clears the whole field, not one character; returning false
				// lets the normal key handling run afterwards.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (KeyEvent.KEYCODE_DEL == keyCode) {
						auctionPriceEdit.setText("");
					}
				}
				return false;
			}
		});

		auctionPriceEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 手动输入起价时取消价格选项的选中样式
				for (int i = 0; i < 4; i++) {
					 // Every option, the first and last included, gets the center frame and normal
					 // text style here. This fires for programmatic setText too, which is why
					 // onCreate applies the fee selection only after filling the price field.
					 priceOptions[i]
					.setBackgroundResource(R.drawable.frame_center_bg);
					priceOptions[i].setTextAppearance(
							UploadSecondActivity.this, R.style.font_h14);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Same clear-on-Delete rule as the starting-price field.
		cautionPriceEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (KeyEvent.KEYCODE_DEL == keyCode) {
						cautionPriceEdit.setText("");
					}
				}
				return false;
			}
		});

		// 上传
		uploadButton = (TextView) findViewById(R.upload.upload_but);
		uploadButton.setOnClickListener(this);

		// 切换竞拍方式
		rbGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The left button hides the style layout with INVISIBLE, so it keeps its space;
				// any other id shows it. rightRadio.setChecked in onCreate also goes through this
				// listener, so a stored auction style makes the layout visible from the start.
				if (checkedId == R.upload.left) {
					auctionStyleLayout
							.setVisibility(android.view.View.INVISIBLE);
				} else {
					auctionStyleLayout.setVisibility(android.view.View.VISIBLE);
				}

			}
		});

		// 结束时间默认显示饭局开始前6小时
		SimpleDateFormat formatter = new SimpleDateFormat(
				"M-d  E H:mm", Locale.CHINA);
		// 21600000 ms is 6 × 60 × 60 × 1000, i.e. six hours before the item's begin time, so a
		// begin time of 3-10 18:00 shows as 3-10 12:00 with the weekday in between. item must
		// already be set, which is why onCreate reads the intent extra before calling initViews.
		Date date = new Date(item.getBeginTime()
				- 21600000L);
		String dateString = formatter.format(date);
		endTimeText.setText(dateString);
		endTimeText.setTextAppearance(UploadSecondActivity.this,
				R.style.font_h13);
	}

	public static final int uploadRequestCode = 2;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 2 with RESULT_OK is handled; any other code or result leaves the
		// screen open. The global itemPublished flag is set before RESULT_OK is passed back to the
		// caller.
		switch (requestCode) {
		case uploadRequestCode:
			if (resultCode == RESULT_OK) {
				AppConfig.itemPublished = true;
				resultIntent = new Intent();
				setResult(RESULT_OK, resultIntent);
				this.finish();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_but:
			finish();
			break;
		case R.upload.end_time_lay: {
			endTimeString = endTimeText.getText().toString();
			if (endTimeString.length() > 0) {
				endTimeString = endTimeText.getText().toString();
			}
			SimpleDateFormat formatter = new SimpleDateFormat(
					"M-d  E H:mm", Locale.CHINA);
			Date date = null;
			try {
				date = formatter.parse(endTimeString);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// If the displayed text did not parse, date is still null when handed to the dialog,
			// which also receives endTimeText itself.
			DateTimeDialog dateTimeDialog = new DateTimeDialog(this,
					R.style.myDialogTheme2, endTimeText, date, true);
			dateTimeDialog.show();
			dateTimeDialog.setTitleText("选择竞拍结束时间");

			break;
		}

		case R.upload.upload_but: {

			// Calendar.MONTH is zero-based, so the year check below compares against currentMonth
			// + 1.
			int currentYear = Calendar.getInstance().get(Calendar.YEAR);
			int currentMonth = Calendar.getInstance().get(Calendar.MONTH);

			endTimeString = endTimeText.getText().toString();
			auctionPrice = auctionPriceEdit.getText().toString();
			cautionPrice = cautionPriceEdit.getText().toString();

			// Checks run in order and only the first failure is shown. The fields take at most
			// nine digits, so Integer.valueOf gets a number.
			if (auctionPrice.trim().length() == 0) {
				MessageTip.makeText(UploadSecondActivity.this, "请填写您的竞拍起价", 0).show();
				break;
			} else if (Integer.valueOf(auctionPrice.trim()) < 10) {
				MessageTip.makeText(UploadSecondActivity.this, "竞拍起价不能小于10元", 0).show();
				break;
			} else if (cautionPrice.trim().length() == 0) {
				MessageTip.makeText(UploadSecondActivity.this, "请填写您的竞拍保证金", 0).show();
				break;
			}

			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-M-d  E H:mm", Locale.CHINA);
			long firstTime;
			long secondTime;
			// The shown end time has no year, so one is prepended: the month before the first dash
			// is compared with the current month, and an earlier month means next year. For
			// example, in November (MONTH 10) the text "1-5 ..." gives month 1 < 11, so next year
			// is used, while a November text stays in this year. A month that cannot be parsed
			// lands in the catch below.
			try {
				// 补全年份
				if (Integer.valueOf(endTimeString.split("-")[0]) >= currentMonth + 1) {
					endTimeString = currentYear + "-" + endTimeString;
				} else {
					endTimeString = (currentYear + 1) + "-" + endTimeString;
				}

				// 判断竞拍时间
				firstTime = item.getBeginTime();
				secondTime = formatter.parse(endTimeString).getTime();
			} catch (Exception e1) {
				e1.printStackTrace();
				MessageTip.makeText(UploadSecondActivity.this, "时间格式有误，请重新尝试", 0).show();
				break;
			}
			// The end must be at least six hours before the begin time. Begin 20:00 and end 15:00
			// give 5 h − 6 h = −1 h, which is rejected; end 14:00 gives exactly 0 and passes.
			long timeLong = firstTime - secondTime
					- 21600000L;
			if (timeLong < 0) {
				MessageTip.makeText(UploadSecondActivity.this, "竞拍结束时间请至少提前饭局时间6小时", 0).show();
				break;
			}
			try {
				endTimeMillis = new SimpleDateFormat("yyyy-M-d  E H:mm",
						Locale.CHINA).parse(endTimeString).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// A last check rejects an end time that is already in the past by the device clock.
			timeLong = endTimeMillis - System.currentTimeMillis();
			if (timeLong < 0) {
				MessageTip.makeText(UploadSecondActivity.this, "当前竞拍时间已结束，请重新选择", 0)
						.show();
				break;
			}

			// Reached only when every check above has passed.
			uploadHandler.sendEmptyMessage(2);
			break;
		}

		// The minus and plus buttons step the deposit by 10 and clamp at 0, so 5 − 10 gives −5,
		// which is shown as 0. Empty or non-numeric text throws in Integer.valueOf and is only
		// logged, leaving the field unchanged.
		case R.upload.price_remove_but:
			try {
				int price = Integer.valueOf(cautionPriceEdit.getText()
						.toString().trim());
				price = price - 10;
				if (price > 0) {
					cautionPriceEdit.setText(price + "");
				} else {
					cautionPriceEdit.setText("0");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.upload.price_add_but:
			try {
				int price = Integer.valueOf(cautionPriceEdit.getText()
						.toString().trim());
				price = price + 10;
				if (price > 0) {
					cautionPriceEdit.setText(price + "");
				} else {
					cautionPriceEdit.setText("0");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		}
	}

	// 上传模块
	Handler uploadHandler = new UploadHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_second);

		// The item must arrive as a Serializable extra named itemInfo, and initViews reads its
		// begin time, so this line has to run first.
		item = (AuctionItem) getIntent().getSerializableExtra("itemInfo");
		initViews();

		// Zero counts as unset and leaves the field empty. Filling the price field here also fires
		// its text watcher, which resets the option styles before the fee block below sets them.
		if ((int) item.getAuctionPrice() != 0) {
			auctionPriceEdit.setText((int) item.getAuctionPrice() + "");
		}

		if ((int) item.getCaution() != 0) {
			cautionPriceEdit.setText((int) item.getCaution() + "");
		}

		if (item.isAuctionStyle() && item.isAuctionStyle()) {
			rightRadio.setChecked(true);
		}

		if ((int) item.getFee() != 0) {
			int itemPrice = (int) item.getFee();
			// Maps the fee to an option index: 10→0, 50→1, 100→2, 500→3; any other non-zero fee
			// falls back to index 0.
			itemPrice = itemPrice == 10 ? 0 : itemPrice == 50 ? 1 : itemPrice == 100 ? 2 : itemPrice == 500 ? 3
					: 0;
			for (int i = 0; i < 4; i++) {
				if (itemPrice == i) {
					priceOptions[i]
							.setBackgroundResource(R.drawable.frame_selected_bg);
					// selectedPrice is parsed from the option's label text, so that label must be
					// a plain number.
					selectedPrice = Double.valueOf(priceOptions[i].getText()
							.toString().trim());
					priceOptions[i].setTextAppearance(UploadSecondActivity.this,
							R.style.font_h13);
				} else {
					// Unselected options get frames by position: left for the first, center for
					// the two middle ones, right for the last.
					switch (i) {
					case 0:
						priceOptions[i]
								.setBackgroundResource(R.drawable.frame_left_bg);
						break;
					case 1:
					case 2:
						priceOptions[i]
								.setBackgroundResource(R.drawable.frame_center_bg);
						break;
					case 3:
						priceOptions[i]
								.setBackgroundResource(R.drawable.frame_right_bg);
						break;
					}
					priceOptions[i].setTextAppearance(UploadSecondActivity.this,
							R.style.font_h14);
				}
			}
		}
	}

}
