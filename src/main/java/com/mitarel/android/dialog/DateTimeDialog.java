/*
 * Seeds a date picker and a 24-hour time picker from a preset date or from now. On confirm it
 * formats the picked moment into the target view and, when setLinkedViews was called first, fills
 * the linked duration and end-time views. The static show helper sets both the text and the
 * font_h13 appearance, so every view written here gets the same look. Either linked view may be
 * left null.
 */
package com.mitarel.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mitarel.android.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 选日期和时间，确定后以"M-d  E H:mm"写入目标栏。传入的时间不带年份：月份早于本月(0起)的算明年，
 * 与各发布页补年份的规则相同。开始时间的关联栏：持续时间(空时填默认60分钟)和竞拍结束时间(开始前6小时)。
 */
public class DateTimeDialog extends Dialog implements View.OnClickListener {

	TextView titleText;
	TextView targetView;
	TextView durationView;
	TextView endTimeView;
	DatePicker datePicker;
	TimePicker timePicker;

	// 无预设时：开始时间为7小时后，结束时间为1小时后
	public DateTimeDialog(Context context, int theme, TextView targetView, Date date, boolean endTime) {
		super(context, theme);
		this.targetView = targetView;
		setContentView(R.layout.date_time_dialog);
		titleText = (TextView) findViewById(R.id.dialog_title);
		datePicker = (DatePicker) findViewById(R.id.date_picker);
		timePicker = (TimePicker) findViewById(R.id.time_picker);
		timePicker.setIs24HourView(true);
		findViewById(R.id.dialog_ok).setOnClickListener(this);
		findViewById(R.id.dialog_cancel).setOnClickListener(this);
		Calendar c = Calendar.getInstance();
		if (date == null) {
			c.add(Calendar.HOUR_OF_DAY, endTime ? 1 : 7);
		} else {
			Calendar now = Calendar.getInstance();
			c.setTime(date);
			// The preset gets the current year, or the next one when its month index is smaller;
			// e.g. now in November (10) and a preset in February (1) gives next year's February.
			c.set(Calendar.YEAR, now.get(Calendar.YEAR) + (c.get(Calendar.MONTH) < now.get(Calendar.MONTH) ? 1 : 0));
		}
		datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		timePicker.setHour(c.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(c.get(Calendar.MINUTE));
	}

	public void setTitleText(String title) {
		titleText.setText(title);
	}

	public void setLinkedViews(TextView durationView, TextView endTimeView) {
		this.durationView = durationView;
		this.endTimeView = endTimeView;
	}

	static void show(TextView view, String text) {
		view.setText(text);
		view.setTextAppearance(view.getContext(), R.style.font_h13);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() != R.id.dialog_ok) {
			return;
		}
		Calendar c = Calendar.getInstance();
		// Seconds are zeroed; the minute-level format hides any leftover milliseconds.
		c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getHour(),
				timePicker.getMinute(), 0);
		// Locale.CHINA fixes the weekday name's language whatever the device locale is.
		SimpleDateFormat format = new SimpleDateFormat("M-d  E H:mm", Locale.CHINA);
		show(targetView, format.format(c.getTime()));
		if (durationView != null) {
			String duration = durationView.getText().toString();
			// Only an empty or placeholder duration is replaced, so a duration the user already
			// chose is kept.
			if (duration.length() == 0 || duration.equals("请选择")) {
				show(durationView, "60  分钟");
			}
		}
		if (endTimeView != null) {
			// The end time is six hours before the start, e.g. a start of 3-10 19:00 gives 3-10
			// 13:00, shown in the same format.
			show(endTimeView, format.format(new Date(c.getTimeInMillis() - 6 * 60 * 60 * 1000L)));
		}
	}
}
