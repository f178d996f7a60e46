/*
 * Shows the comments a user has received, for the user id passed in the launching intent, with
 * four filter tabs. onCreate allocates the comment list, and initViews starts loadTask on a worker
 * thread. Each tab click highlights that tab, resets the other three, stores a rating code in
 * ratingFilter and sends message 2 to the handler built with this activity. The codes match
 * ConmmentActivity, where 3 is good, 2 common and 1 bad; here 0 stands for the unfiltered tab. Row
 * clicks go to CommentItemClickListener.
 */
package com.mitarel.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitarel.android.R;
import com.mitarel.android.adapter.CommentAdapter;
import com.mitarel.android.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**收到评论列表页面
 * 
 *
 */
public class CommentListActivity extends SuperActivity implements View.OnClickListener {
	
	private RelativeLayout allEvaluationLayout;
	
	private RelativeLayout goodEvaluationLayout;
	
	private RelativeLayout commonEvaluationLayout;
	
	private RelativeLayout badEvaluationLayout;
	
	private TextView allEvaluationText;
	
	TextView goodEvaluationText;
	
	TextView commonEvaluationText;
	
	TextView badEvaluationText;
	
	LoadingDialog progressDialog;
	
	ListView commentListView;
	
	HashMap filterParams;
	
	ArrayList commentData;
	
	ArrayList commentItems;
	
	CommentAdapter commentAdapter;
	
	/**
	 * 0 is the code the all tab sets; the other tabs set 3, 2 or 1.
	 */
	int ratingFilter=0;

	int currentPage;
	
	int pageIndex;
	
	int totalPages;
	
	/**
	 * Read from the intent, and 0 when the extra is missing.
	 */
	long userId;
	
	Handler handler=new CommentListHandler(this);
	private Runnable loadTask=new CommentListLoadTask(this);
	
	private void initViews(){
		RelativeLayout back_but=(RelativeLayout) findViewById(R.id.back_but);
		back_but.setOnClickListener(this);
		TextView title_text=(TextView) findViewById(R.id.title_text);
		title_text.setText("收到的评价");
		
		allEvaluationLayout=(RelativeLayout) findViewById(R.comment.all_evaluation);
		allEvaluationText=(TextView) findViewById(R.comment.all_evaluation_text);
		goodEvaluationLayout=(RelativeLayout) findViewById(R.comment.good_evaluation);
		goodEvaluationText=(TextView) findViewById(R.comment.good_evaluation_text);
		commonEvaluationLayout=(RelativeLayout) findViewById(R.comment.common_evaluation);
		commonEvaluationText=(TextView) findViewById(R.comment.common_evaluation_text);
		badEvaluationLayout=(RelativeLayout) findViewById(R.comment.bad_evaluation);
		badEvaluationText=(TextView) findViewById(R.comment.bad_evaluation_text);
		allEvaluationLayout.setOnClickListener(this);
		goodEvaluationLayout.setOnClickListener(this);
		commonEvaluationLayout.setOnClickListener(this);
		badEvaluationLayout.setOnClickListener(this);
		commentListView=(ListView) findViewById(R.comment.comment_list);
		// A divider height of 0 removes the lines between rows.
		commentListView.setDividerHeight(0);
		commentListView.setOnItemClickListener(new CommentItemClickListener(this));
		// The first load starts as soon as the views exist, on its own thread rather than the UI
		// thread.
		new Thread(loadTask).start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_but:
			finish();
			break;
		// Every tab case follows the same pattern: pressed background and white text on the chosen
		// tab, normal background and R.color.text_color on the other three, then the new code and
		// message 2. Adding a tab means updating all four cases so that exactly one tab stays
		// highlighted.
		case R.comment.all_evaluation:
			commonEvaluationLayout.setBackgroundResource(R.drawable.comment_rank_bg);
			badEvaluationLayout.setBackgroundResource(R.drawable.comment_rank_bg);
			goodEvaluationLayout.setBackgroundResource(R.drawable.comment_rank_bg);
			allEvaluationLayout.setBackgroundResource(R.drawable.comment_rank_pressed_bg);
			allEvaluationText.setTextColor(0xffffffff);
			commonEvaluationText.setTextColor(getResources().getColor(R.color.text_color));
			badEvaluationText.setTextColor(getResources().getColor(R.color.text_color));
			goodEvaluationText.setTextColor(getResources().getColor(R.color.text_color));
			ratingFilter=0;
			// The tab click only sets ratingFilter and sends message 2; any reload or re-filter
			// that follows is left to the handler.
			handler.sendEmptyMessage(2);
			break;
		case R.comment.good_evaluation:
			commonEvaluationLayout.setBackgroundResource(R.drawable.comment_rank_bg);
			badEvaluationLayout.setBackgroundResource(R.drawable.comment_rank_bg);
			allEvaluationLayout.setBackgroundResource(R.drawable.comment_rank_bg);
			allEvaluationText.setTextColor(getResources().getColor(R.color.text_color));
			goodEvaluationLayout.setBackgroundResource(R.drawable.comment_rank_pressed_bg);
			goodEvaluationText.setTextColor(0xffffffff);
			commonEvaluationText.setTextColor(getResources().getColor(R.color.text_color));
			badEvaluationText.setTextColor(getResources().getColor(R.color.text_color));
			ratingFilter=3;
			handler.sendEmptyMessage(2);
			break;
		case R.comment.common_evaluation:
			goodEvaluationLayout.setBackgroundResource(R.drawable.comment_rank_bg);
			badEvaluationLayout.setBackgroundResource(R.drawable.comment_rank_bg);
			allEvaluationLayout.setBackgroundResource(R.drawable.comment_rank_bg);
			allEvaluationText.setTextColor(getResources().getColor(R.color.text_color));
			commonEvaluationLayout.setBackgroundResource(R.drawable.comment_rank_pressed_bg);
			commonEvaluationText.setTextColor(0xffffffff);
			goodEvaluationText.setTextColor(getResources().getColor(R.color.text_color));
			badEvaluationText.setTextColor(getResources().getColor(R.color.text_color));
			ratingFilter=2;
			handler.sendEmptyMessage(2);
			break;
		case R.comment.bad_evaluation:
			goodEvaluationLayout.setBackgroundResource(R.drawable.comment_rank_bg);
			commonEvaluationLayout.setBackgroundResource(R.drawable.comment_rank_bg);
			allEvaluationLayout.setBackgroundResource(R.drawable.comment_rank_bg);
			allEvaluationText.setTextColor(getResources().getColor(R.color.text_color));
			badEvaluationLayout.setBackgroundResource(R.drawable.comment_rank_pressed_bg);
			badEvaluationText.setTextColor(0xffffffff);
			commonEvaluationText.setTextColor(getResources().getColor(R.color.text_color));
			goodEvaluationText.setTextColor(getResources().getColor(R.color.text_color));
			ratingFilter=1;
			handler.sendEmptyMessage(2);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_list);
		userId=getIntent().getLongExtra("userId", 0);
		// Allocated before initViews, which starts the load thread, so the list already exists
		// when that thread begins.
		commentData=new ArrayList();
		initViews();
	}

	@Override
    public void onPause() {
       super.onPause();
       MobclickAgent.onPause(this);
     }

    @Override
    public void onResume() {
       super.onResume();
       MobclickAgent.onResume(this);
    }
    
}
