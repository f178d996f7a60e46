/*
 * Loads one user's comments for the current rating filter on a worker thread. It posts them as
 * message 1, or message 3 on any exception.
 */
package com.mitarel.android.activity;

import com.mitarel.android.util.FileUtil;
import com.mitarel.android.util.HttpUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

/**
 * 按当前筛选(0 全部，3 好评，2 中评，1 差评)加载用户收到的评价
 */
public class CommentListLoadTask implements Runnable {

	CommentListActivity activity;

	public CommentListLoadTask(CommentListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The filter is read once and returned in arg1, so the handler can drop the result if the
		// filter changed in the meantime.
		int rank = activity.ratingFilter;
		HashMap params = new HashMap();
		params.put("userId", activity.userId);
		params.put("rank", rank);
		try {
			JSONObject reply = HttpUtil.post("commentList", params);
			List list = FileUtil.jsonToList(reply.getJSONArray("data").toString());
			activity.handler.obtainMessage(1, rank, 0, list).sendToTarget();
		} catch (Exception e) {
			activity.handler.obtainMessage(3, "评价加载失败").sendToTarget();
		}
	}
}
