/*
 * One object plays three roles: the long-press listener stores the pressed notice, the dialog's
 * positive button starts a thread on this same object, and run posts the delete. Success sends
 * message 6 with the map so the handler removes that row; any other code or an exception sends
 * message 0.
 */
package com.mitarel.android.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.mitarel.android.config.AppConfig;
import com.mitarel.android.util.HttpUtil;

import java.util.HashMap;

/**
 * 长按消息，确认后在服务器删除
 */
public class NoticesItemLongClickListener implements AdapterView.OnItemLongClickListener, DialogInterface.OnClickListener, Runnable {

	NoticesListFragment fragment;
	/**
	 * Set by each long press and read by run, so it holds the last notice pressed.
	 */
	HashMap notice;

	public NoticesItemLongClickListener(NoticesListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (!(item instanceof HashMap)) {
			return false;
		}
		notice = (HashMap) item;
		new AlertDialog.Builder(fragment.getActivity()).setMessage("确定删除这条消息吗？")
				.setPositiveButton("确定", this).setNegativeButton("取消", null).show();
		// Returning true consumes the press, so no normal click follows it.
		return true;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		new Thread(this).start();
	}

	@Override
	public void run() {
		// Copied to a local so a later long press that changes the field cannot swap the notice
		// between the request and the message.
		HashMap item = notice;
		HashMap params = new HashMap();
		params.put("userId", AppConfig.currentUser.getUserId());
		params.put("id", item.get("id"));
		try {
			if (HttpUtil.post("deleteNotice", params).getInt("code") == 200) {
				fragment.handler.obtainMessage(6, item).sendToTarget();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		fragment.handler.sendEmptyMessage(0);
	}
}
