/*
 * Shows the given list as single-choice rows with an optional tap-outside cancel; a tap dismisses
 * the dialog and passes the row position and trimmed text to the onItemSelected hook that
 * subclasses override. setSelectedIndex pre-checks and scrolls to a row.
 */
package com.mitarel.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mitarel.android.R;

import java.util.ArrayList;

/**
 * 单选列表对话框：点一项即关闭并交给onItemSelected(序号, 去空格的文字)
 */
public class ListPickerDialog extends Dialog implements AdapterView.OnItemClickListener {

	TextView titleText;
	ListView listView;
	/**
	 * Shared with the adapter and read back in onItemClick, which casts each element to String.
	 */
	ArrayList items;

	public ListPickerDialog(Context context, int theme, ArrayList items, boolean cancelOnOutside) {
		super(context, theme);
		this.items = items;
		setContentView(R.layout.list_picker_dialog);
		setCanceledOnTouchOutside(cancelOnOutside);
		titleText = (TextView) findViewById(R.id.dialog_title);
		listView = (ListView) findViewById(R.id.picker_list);
		listView.setAdapter(new ArrayAdapter(context, android.R.layout.simple_list_item_single_choice, items));
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(this);
	}

	public void setTitleText(String title) {
		titleText.setText(title);
	}

	public void setSelectedIndex(int index) {
		// Checking marks the radio row; setSelection scrolls it into view.
		listView.setItemChecked(index, true);
		listView.setSelection(index);
	}

	protected void onItemSelected(int index, String text) {
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		dismiss();
		// Padding spaces in a label do not reach the hook, e.g. "  A  " arrives as "A".
		onItemSelected(position, ((String) items.get(position)).trim());
	}
}
